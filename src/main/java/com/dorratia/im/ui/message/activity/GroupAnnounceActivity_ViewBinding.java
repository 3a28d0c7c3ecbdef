/*
 * Fills seven view fields of a GroupAnnounceActivity from its layout, looking each one up by
 * resource id and failing with an exception naming the field if the view is missing or has the
 * wrong type. No click listeners are attached, so unbind() only nulls those fields. A second call
 * to unbind() throws IllegalStateException.
 */
package com.dorratia.im.ui.message.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talvetra.custom.widget.RoundImageView;
import com.dorratia.im.R;

public class GroupAnnounceActivity_ViewBinding implements Unbinder {
  private GroupAnnounceActivity target;

  public GroupAnnounceActivity_ViewBinding(GroupAnnounceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public GroupAnnounceActivity_ViewBinding(GroupAnnounceActivity target, View source) {
    this.target = target;

    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", ConstraintLayout.class);
    // Although the field is named like a text view, it is bound as an EditText, so the layout's
    // tvAnnounceContent must be an EditText or a subclass of it or binding fails.
    target.tvAnnounceContent = Utils.findRequiredViewAsType(source, R.id.tvAnnounceContent, "field 'tvAnnounceContent'", EditText.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", RoundImageView.class);
    target.tvNoAnnounce = Utils.findRequiredViewAsType(source, R.id.tvNoAnnounce, "field 'tvNoAnnounce'", TextView.class);
    target.tvNickName = Utils.findRequiredViewAsType(source, R.id.tvNickName, "field 'tvNickName'", TextView.class);
    target.tvCreateTime = Utils.findRequiredViewAsType(source, R.id.tvCreateTime, "field 'tvCreateTime'", TextView.class);
    target.top = Utils.findRequiredViewAsType(source, R.id.top, "field 'top'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    GroupAnnounceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means any later unbind() call fails at the null check instead of
    // touching the activity again.
    this.target = null;

    target.root = null;
    target.tvAnnounceContent = null;
    target.avatar = null;
    target.tvNoAnnounce = null;
    target.tvNickName = null;
    target.tvCreateTime = null;
    target.top = null;
  }
}
