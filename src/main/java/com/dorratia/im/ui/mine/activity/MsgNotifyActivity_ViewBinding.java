/*
 * Wires MsgNotifyActivity's bound fields and its reset click handler to the views of its layout,
 * in ButterKnife's binder form. The constructor looks up each view by id and stores it in the
 * activity's fields. It also attaches a click listener to the reset row that calls
 * resetAllNotifySet. unbind undoes all of this by clearing the fields and the listener, and it may
 * run only once per binder.
 */
package com.dorratia.im.ui.mine.activity;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorratia.im.R;
import com.kyleduo.switchbutton.SwitchButton;

public class MsgNotifyActivity_ViewBinding implements Unbinder {
    /**
     * Becomes null in unbind; a null value is how a second unbind call is detected.
     */
    private MsgNotifyActivity target;

    /**
     * Kept so that unbind can remove the listener it set.
     */
    private View resetAllNotifyView;

    public MsgNotifyActivity_ViewBinding(MsgNotifyActivity target) {
        // Uses the window's decor view as the search root, so the content view must already be set
        // for the ids to resolve.
        this(target, target.getWindow().getDecorView());
    }

    public MsgNotifyActivity_ViewBinding(final MsgNotifyActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another class. The
        // quoted string names the field in that error.
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewGroup.class);
        target.switchAllowReceiveNotify = Utils.findRequiredViewAsType(source, R.id.switch_allow_receive_notify, "field 'switchAllowReceiveNotify'", SwitchButton.class);
        target.switchPrivateChat = Utils.findRequiredViewAsType(source, R.id.switch_private_chat, "field 'switchPrivateChat'", SwitchButton.class);
        target.switchGroupChat = Utils.findRequiredViewAsType(source, R.id.switch_group_chat, "field 'switchGroupChat'", SwitchButton.class);
        target.switchInAppNotifyTone = Utils.findRequiredViewAsType(source, R.id.switch_in_app_notify_tone, "field 'switchInAppNotifyTone'", SwitchButton.class);
        target.switchInAppShockNotify = Utils.findRequiredViewAsType(source, R.id.switch_in_app_shock_notify, "field 'switchInAppShockNotify'", SwitchButton.class);
        target.switchInAppMsgPreview = Utils.findRequiredViewAsType(source, R.id.switch_in_app_msg_preview, "field 'switchInAppMsgPreview'", SwitchButton.class);
        target.switchFriendApply = Utils.findRequiredViewAsType(source, R.id.switch_friend_apply, "field 'switchFriendApply'", SwitchButton.class);
        target.switchSystemNotice = Utils.findRequiredViewAsType(source, R.id.switch_system_notice, "field 'switchSystemNotice'", SwitchButton.class);
        target.switchReceiveCallInviteNotify = Utils.findRequiredViewAsType(source, R.id.switch_receive_call_invite_notify, "field 'switchReceiveCallInviteNotify'", SwitchButton.class);
        target.switchCallInviteTone = Utils.findRequiredViewAsType(source, R.id.switch_call_invite_tone, "field 'switchCallInviteTone'", SwitchButton.class);

        resetAllNotifyView = Utils.findRequiredView(source, R.id.reset_all_notify_set, "method 'resetAllNotifySet'");
        // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap starts only one
        // reset.
        resetAllNotifyView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.resetAllNotifySet();
            }
        });
    }

    @Override
    public void unbind() {
        MsgNotifyActivity target = this.target;
        // A second unbind throws instead of clearing fields again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.container = null;
        target.switchAllowReceiveNotify = null;
        target.switchPrivateChat = null;
        target.switchGroupChat = null;
        target.switchInAppNotifyTone = null;
        target.switchInAppShockNotify = null;
        target.switchInAppMsgPreview = null;
        target.switchFriendApply = null;
        target.switchSystemNotice = null;
        target.switchReceiveCallInviteNotify = null;
        target.switchCallInviteTone = null;

        // Removing the listener drops its reference to the activity, so the view no longer keeps
        // the activity alive.
        resetAllNotifyView.setOnClickListener(null);
        resetAllNotifyView = null;
    }
}
