/*
 * Connects GroupCardActivity's view fields and click handlers to its layout, and later releases
 * them. The one-argument constructor uses the window's decor view as the root. The other looks up
 * each view by id, stores it in the activity, and wires the two buttons to joinGroup and
 * enterGroup. unbind clears everything and throws if it is called a second time.
 */
package com.dorratia.im.ui.message.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talvetra.custom.widget.RoundImageView;
import com.dorratia.im.R;

public class GroupCardActivity_ViewBinding implements Unbinder {
  private GroupCardActivity target;

  /**
   * The button views are kept so unbind can detach their listeners.
   */
  private View joinGroupView;

  private View enterGroupView;

  public GroupCardActivity_ViewBinding(GroupCardActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public GroupCardActivity_ViewBinding(final GroupCardActivity target, View source) {
    this.target = target;

    View view;
    // A missing or mistyped view raises an error naming the field given in this text.
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", RoundImageView.class);
    target.tvGroupName = Utils.findRequiredViewAsType(source, R.id.tv_group_name, "field 'tvGroupName'", TextView.class);
    target.tvGroupMembers = Utils.findRequiredViewAsType(source, R.id.tv_group_members, "field 'tvGroupMembers'", TextView.class);
    // The view is found once, then cast for the field, so the same reference also receives the
    // click listener.
    view = Utils.findRequiredView(source, R.id.btn_join_group, "field 'btnJoinGroup' and method 'joinGroup'");
    target.btnJoinGroup = Utils.castView(view, R.id.btn_join_group, "field 'btnJoinGroup'", Button.class);
    joinGroupView = view;
    // The debouncing listener drops rapid repeat taps, so a double tap does not send two join
    // requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.joinGroup();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_enter_group, "field 'btnEnterGroup' and method 'enterGroup'");
    target.btnEnterGroup = Utils.castView(view, R.id.btn_enter_group, "field 'btnEnterGroup'", Button.class);
    enterGroupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.enterGroup();
      }
    });
  }

  @Override
  public void unbind() {
    GroupCardActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAvatar = null;
    target.tvGroupName = null;
    target.tvGroupMembers = null;
    target.btnJoinGroup = null;
    target.btnEnterGroup = null;

    // Removing the listeners releases the anonymous handlers that hold the activity.
    joinGroupView.setOnClickListener(null);
    joinGroupView = null;
    enterGroupView.setOnClickListener(null);
    enterGroupView = null;
  }
}
