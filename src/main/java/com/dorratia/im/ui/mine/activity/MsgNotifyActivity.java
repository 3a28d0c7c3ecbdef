/*
 * Shows and edits the user's message notification settings as ten switches. On start, initData
 * shows a loading dialog and asks the presenter for the current settings. The result callbacks
 * copy them onto the switches through bindNotice, which does not fire onCheckedChanged. When the
 * user flips a switch, onCheckedChanged maps its id to a type code and passes the code and the new
 * state to the presenter's noticeModify while a "setting" dialog shows. On success the switches
 * are rebound from the returned object; on failure they are rebound from the copy stored in
 * UserInfoUtil. The allow switch (type "1") and reset (type "9") enable or grey out the other nine
 * switches.
 */
package com.dorratia.im.ui.mine.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.response.Usermessagenotice;
import com.dorratia.im.R;
import com.dorratia.im.ui.mine.contract.MsgNotifyContract;
import com.dorratia.im.ui.mine.presenter.MsgNotifyPresenter;
import com.dorratia.im.widget.dialog.LoadingDialog;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class MsgNotifyActivity extends BaseUIActivity<MsgNotifyPresenter>
        implements CompoundButton.OnCheckedChangeListener, MsgNotifyContract.View {
    @BindView(R.id.container)
    ViewGroup container;
    @BindView(R.id.switch_allow_receive_notify)
    SwitchButton switchAllowReceiveNotify;
    @BindView(R.id.switch_private_chat)
    SwitchButton switchPrivateChat;
    @BindView(R.id.switch_group_chat)
    SwitchButton switchGroupChat;
    @BindView(R.id.switch_in_app_notify_tone)
    SwitchButton switchInAppNotifyTone;
    @BindView(R.id.switch_in_app_shock_notify)
    SwitchButton switchInAppShockNotify;
    @BindView(R.id.switch_in_app_msg_preview)
    SwitchButton switchInAppMsgPreview;
    @BindView(R.id.switch_friend_apply)
    SwitchButton switchFriendApply;
    @BindView(R.id.switch_system_notice)
    SwitchButton switchSystemNotice;
    @BindView(R.id.switch_receive_call_invite_notify)
    SwitchButton switchReceiveCallInviteNotify;
    @BindView(R.id.switch_call_invite_tone)
    SwitchButton switchCallInviteTone;
    private LoadingDialog loadingDialog;

    /**
     * Cancels and drops both dialogs, so neither stays open after the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        if (settingDialog != null) {
            settingDialog.cancel();
            settingDialog = null;
        }
    }

    @Override
    public MsgNotifyPresenter ProvidePresent() {
        return new MsgNotifyPresenter(this, this);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_msg_notify;
    }

    @Override
    public void initView() {
        // All ten switches share this one listener, and onCheckedChanged tells them apart by view
        // id.
        switchAllowReceiveNotify.setOnCheckedChangeListener(this);
        switchPrivateChat.setOnCheckedChangeListener(this);
        switchGroupChat.setOnCheckedChangeListener(this);
        switchInAppNotifyTone.setOnCheckedChangeListener(this);
        switchInAppShockNotify.setOnCheckedChangeListener(this);
        switchInAppMsgPreview.setOnCheckedChangeListener(this);
        switchFriendApply.setOnCheckedChangeListener(this);
        switchSystemNotice.setOnCheckedChangeListener(this);
        switchReceiveCallInviteNotify.setOnCheckedChangeListener(this);
        switchCallInviteTone.setOnCheckedChangeListener(this);
    }

    @Override
    public void initData() {
        // showLoadingDialog must run before getNoticeInfo, because both result callbacks dismiss
        // loadingDialog and it would still be null otherwise.
        showLoadingDialog();
        getPresent().getNoticeInfo();
    }

    @Override
    public CharSequence getBarTitle() {
        return getString(R.string.msg_notify);
    }

    @OnClick(R.id.reset_all_notify_set)
    public void resetAllNotifySet() {
        // Reset uses type "9" with a fixed true flag; its success branch shows a toast and enables
        // every switch again.
        showSettingDialog();
        getPresent().noticeModify("9", true);
    }

    @Override
    public void getNoticeInfoSuccess(Usermessagenotice usermessagenotice) {
        bindNotice(usermessagenotice);
        // The nine other switches are usable only when allnotice is 1; for example, allnotice 0
        // greys them out. The failure path binds values but leaves their enabled state as it is.
        setSwitchesEnabled(usermessagenotice.allnotice ==1);
        loadingDialog.dismiss();
    }

    @Override
    public void getNoticeInfoFail() {
        loadingDialog.dismiss();
        // Falls back to the stored copy. If that copy is null, bindNotice leaves every switch as
        // it was.
        bindNotice(UserInfoUtil.getUsermessagenotice());
    }

    @Override
    public void noticeModifySuccess(String type, boolean isChecked, Usermessagenotice usermessagenotice) {
        // settingDialog is never null here, because showSettingDialog runs before every
        // noticeModify call.
        settingDialog.dismiss();
        // Every switch is rebound from the returned object, so the screen shows the returned
        // values even where they differ from what the user chose.
        bindNotice(usermessagenotice);
        switch (type) {
            case "9"://重置
                ToastUtils.showShort(getString(R.string.reset));
                setSwitchesEnabled(true);
                break;
            case "1"://允许接收通知
                // Only type "1" changes the enabled state, which then follows the new value of the
                // allow switch; other types leave it alone.
                if (!isChecked) {
                    setSwitchesEnabled(false);
                } else {
                    setSwitchesEnabled(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void noticeModifyFail(String type, boolean isChecked) {
        settingDialog.dismiss();
        // The flipped switch already changed on screen before the request, so rebinding from a
        // non-null stored copy sets it back to the stored value.
        bindNotice(UserInfoUtil.getUsermessagenotice());
    }

    /**
     * 显示页面加载对话框
     */
    private void showLoadingDialog() {
        // Created once on first use, then reused on later calls.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    private LoadingDialog settingDialog;

    /**
     * 显示"设置中"对话框
     */
    private void showSettingDialog() {
        // Created once with its own text, then reused for every modify request.
        if (settingDialog == null) {
            settingDialog = new LoadingDialog(this);
            settingDialog.setLoadingText("设置中...");
        }
        settingDialog.show();
    }

    private void bindNotice(Usermessagenotice usermessagenotice) {
        if (usermessagenotice == null) {
            return;
        }
        // setCheckedNoEvent changes the checked state without calling the listener, so binding
        // never sends a modify request. A field value of 1 turns its switch on, and any other
        // value turns it off.
        switchAllowReceiveNotify.setCheckedNoEvent(usermessagenotice.allnotice ==1);
        switchPrivateChat.setCheckedNoEvent(usermessagenotice.singletalk==1);
        switchGroupChat.setCheckedNoEvent(usermessagenotice.grouptalk==1);
        switchInAppNotifyTone.setCheckedNoEvent(usermessagenotice.noticevoice==1);
        switchInAppShockNotify.setCheckedNoEvent(usermessagenotice.noticeshake==1);
        switchInAppMsgPreview.setCheckedNoEvent(usermessagenotice.messagepreview==1);
        switchFriendApply.setCheckedNoEvent(usermessagenotice.friendapply==1);
        switchSystemNotice.setCheckedNoEvent(usermessagenotice.systemnotice==1);
        switchReceiveCallInviteNotify.setCheckedNoEvent(usermessagenotice.talkinvitenotice==1);
        switchCallInviteTone.setCheckedNoEvent(usermessagenotice.talkinvitevoice==1);
    }

    //根据switchAllowReceiveNotify的选中，来控制整个页面是否enabled
    private void setSwitchesEnabled(boolean enabled) {
        // The allow switch is left out on purpose, so it stays usable and can turn notifications
        // back on.
        switchPrivateChat.setEnabled(enabled);
        switchGroupChat.setEnabled(enabled);
        switchInAppNotifyTone.setEnabled(enabled);
        switchInAppShockNotify.setEnabled(enabled);
        switchInAppMsgPreview.setEnabled(enabled);
        switchFriendApply.setEnabled(enabled);
        switchSystemNotice.setEnabled(enabled);
        switchReceiveCallInviteNotify.setEnabled(enabled);
        switchCallInviteTone.setEnabled(enabled);

        List<TextView> textViewList = new ArrayList<>();
        // Skips the first two children of container. For each later RelativeLayout row, its first
        // child is cast to TextView and used as the row's label, so the layout must put a TextView
        // first in every such row.
        for (int i = 2; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof RelativeLayout) {
                textViewList.add((TextView) ((ViewGroup) child).getChildAt(0));
            }
        }
        if (enabled) {
            for (TextView textView : textViewList) {
                textView.setTextColor(getResources().getColor(R.color.black));
            }
        } else {
            for (TextView textView : textViewList) {
                textView.setTextColor(getResources().getColor(R.color.color_999));
            }
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String type;
        // Maps each switch to its request type. Call invite notify sends "11" and call invite tone
        // sends "10", and any other id sends "".
        switch (buttonView.getId()) {
            case R.id.switch_allow_receive_notify:
                type = "1";
                break;
            case R.id.switch_private_chat:
                type = "2";
                break;
            case R.id.switch_group_chat:
                type = "3";
                break;
            case R.id.switch_in_app_notify_tone:
                type = "4";
                break;
            case R.id.switch_in_app_shock_notify:
                type = "5";
                break;
            case R.id.switch_in_app_msg_preview:
                type = "6";
                break;
            case R.id.switch_friend_apply:
                type = "7";
                break;
            case R.id.switch_system_notice:
                type = "8";
                break;
            case R.id.switch_receive_call_invite_notify:
                type = "11";
                break;
            case R.id.switch_call_invite_tone:
                type = "10";
                break;
            default:
                type = "";
                break;
        }
        // The dialog is shown before the request, and both the success and failure callbacks
        // dismiss it.
        showSettingDialog();
        getPresent().noticeModify(type, isChecked);
    }
}
