/*
 * Connects GroupInfoActivity's single RecyclerView field to the rv_group_info view, using the
 * decor view as root when only the activity is given. unbind clears the field and throws if called
 * twice.
 */
package com.dorratia.im.ui.message.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorratia.im.R;

public class GroupInfoActivity_ViewBinding implements Unbinder {
  private GroupInfoActivity target;

  public GroupInfoActivity_ViewBinding(GroupInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public GroupInfoActivity_ViewBinding(GroupInfoActivity target, View source) {
    this.target = target;

    target.mRvGroupInfo = Utils.findRequiredViewAsType(source, R.id.rv_group_info, "field 'mRvGroupInfo'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    GroupInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvGroupInfo = null;
  }
}
