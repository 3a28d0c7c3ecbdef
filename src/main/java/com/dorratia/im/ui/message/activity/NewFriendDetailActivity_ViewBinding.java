/*
 * Butter Knife binding that finds the four views of the new-friend detail screen in the source
 * view and stores them in the activity's fields. unbind clears those fields and drops the activity
 * reference, so it can run only once. It wires no listeners.
 */
package com.dorratia.im.ui.message.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorratia.im.R;
import com.talvetra.custom.widget.RoundImageView;

public class NewFriendDetailActivity_ViewBinding implements Unbinder {
  private NewFriendDetailActivity target;

  public NewFriendDetailActivity_ViewBinding(NewFriendDetailActivity target) {
    // Searches the window's decor view, so it must run after the activity's content view is set.
    this(target, target.getWindow().getDecorView());
  }

  public NewFriendDetailActivity_ViewBinding(NewFriendDetailActivity target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing from the layout or has a different view type.
    target.ivHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'ivHead'", RoundImageView.class);
    target.tvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickname'", TextView.class);
    target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'tvAccount'", TextView.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tvLocation'", TextView.class);
  }

  @Override
  public void unbind() {
    NewFriendDetailActivity target = this.target;
    // Unbinding works once. A second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so any later call fails at the guard above.
    this.target = null;

    target.ivHead = null;
    target.tvNickname = null;
    target.tvAccount = null;
    target.tvLocation = null;
  }
}
