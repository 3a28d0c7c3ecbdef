/*
 * Settings screen for a one-to-one chat. It shows the friend's avatar, name, online status and
 * burn-after-reading time, and offers switches for message notifications and pinning plus actions
 * to delete the chat, add a desktop shortcut, open the security code and search records. The
 * intent supplies userId and an initial userInfo. initView sets the switches and binds the
 * profile, and initData asks the presenter for a fresh profile that is bound again on arrival.
 * Each server action first calls showLoading, and the presenter's success or failure callback
 * later dismisses that shared loadingDialog and updates userInfo and the switches.
 */
package com.dorratia.im.ui.message.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.talvetra.base.alioss.ObjectKeyUtils;
import com.talvetra.base.event.ChatEvent;
import com.talvetra.base.event.SessionSilenceEvent;
import com.talvetra.base.helper.ClearRecordsHelper;
import com.talvetra.base.livedata.UpdateUserInfoLiveData;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.base.utils.ImageLoaderUtil;
import com.talvetra.base.utils.ShortCutUtils;
import com.talvetra.custom.utils.CTimeUtil;
import com.talvetra.custom.utils.TimeAgoUtils;
import com.talvetra.custom.widget.PickerScrollView;
import com.talvetra.custom.widget.RoundImageView;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.response.SnapConfigResponse;
import com.talvetra.net.http.response.UserInfoResponse;
import com.dorratia.im.R;
import com.dorratia.im.ui.main.activity.LaunchActivity;
import com.dorratia.im.ui.message.contract.SingleChatMoreContract;
import com.dorratia.im.ui.message.presenter.SingleChatMorePresenter;
import com.dorratia.im.widget.BottomShowPopup;
import com.dorratia.im.widget.dialog.DeleteDialog;
import com.dorratia.im.widget.dialog.LoadingDialog;
import com.hjq.toast.ToastUtils;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 单聊更多设置
 */
public class SingleChatMoreActivity extends BaseUIActivity<SingleChatMorePresenter> implements SingleChatMoreContract.View {

    /**
     * Views are injected by ButterKnife from activity_single_chat_more.
     */
    @BindView(R.id.iv_avatar)
    RoundImageView ivAvatar;
    @BindView(R.id.tv_nickname)
    TextView tvNickname;
    @BindView(R.id.rl_message_notify)
    RelativeLayout rlMessageNotify;
    @BindView(R.id.tv_last_online_time)
    TextView tvLastOnlineTime;
    @BindView(R.id.switch_info_notify)
    SwitchButton switchInfoNotify;
    @BindView(R.id.tv_burning_time)
    TextView tvBurningTime;
    @BindView(R.id.switch_session_top)
    SwitchButton switchSessionTop;
    /**
     * Identifies the friend in every presenter call and in the session id built by
     * IMUtils.getSessionId.
     */
    private String userId;
    /**
     * Starts as the intent's parcelable, which may be null, and is replaced only by a non-null
     * fetched profile; callbacks also change its top and snapchatSecond fields in place.
     */
    private UserInfoResponse userInfo;
    /**
     * Created lazily on first use and then reused; the second dialog confirms clearing all
     * records.
     */
    private DeleteDialog deleteDialog;
    private DeleteDialog deleteAllDialog;
    /**
     * One loading dialog, created by showLoading and shared by every request; the callbacks
     * dismiss it.
     */
    private LoadingDialog loadingDialog;
    /**
     * Set each time the burn-time popup is built, and released in onDestroy.
     */
    private PickerScrollView burningTimePicker;

    @Override
    public SingleChatMorePresenter ProvidePresent() {
        return new SingleChatMorePresenter(this, this);
    }


    @Override
    public int getContentViewId() {
        return R.layout.activity_single_chat_more;
    }

    @Override
    public CharSequence getBarTitle() {
        return null;
    }

    @Override
    public void onDestroy() {
        // Cancels and drops each lazily built dialog, then destroys the popup through
        // BottomShowPopup's static method, because its state is held by the class and not by this
        // activity.
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        if (deleteDialog != null) {
            deleteDialog.cancel();
            deleteDialog = null;
        }
        if (deleteAllDialog != null) {
            deleteAllDialog.cancel();
            deleteAllDialog = null;

        }
        if (burningTimePicker != null) {
            burningTimePicker.destroy();
            burningTimePicker = null;
        }
        BottomShowPopup.destroy();
    }

    @Override
    public void initIntentData() {
        // initView and initData both read these two fields.
        userId = getIntent().getStringExtra("userId");
        userInfo = getIntent().getParcelableExtra("userInfo");
    }

    @Override
    public void initView() {
        // setCheckedNoEvent sets the start state without firing a listener, and the listeners are
        // attached afterwards, so opening the screen sends no request; messageFlag 0 shows the
        // switch off.
        switchInfoNotify.setCheckedNoEvent(userInfo != null && userInfo.messageFlag == 1);
        switchInfoNotify.setOnCheckedChangeListener(this::onMessageFlagChanged);
        switchSessionTop.setCheckedNoEvent(userInfo != null && userInfo.top);
        switchSessionTop.setOnCheckedChangeListener(this::onSessionTopChanged);

        bindUserInfo();
    }

    /**
     * isChecked is ignored because the request carries only userId; the resulting flag comes back
     * in userMessageFlagSuccess.
     */
    private void onMessageFlagChanged(CompoundButton buttonView, boolean isChecked) {
        updateMessageFlag();
    }

    /**
     * The request is chosen from userInfo.top, not from the new switch position.
     */
    private void onSessionTopChanged(CompoundButton buttonView, boolean isChecked) {
        toggleSessionTop();
    }

    @Override
    public void initData() {
        // The fetched profile arrives in getFriendUserInfoSuccess.
        getPresent().getFrienInfo(userId);
    }

    private void bindUserInfo() {
        if (userInfo != null) {
            // The avatar uses a thumbnail key derived from the original portrait key.
            ImageLoaderUtil.loadIMHeader(userInfo.userId, userInfo.getDisplayName(), ObjectKeyUtils.getThumbnailByOriginal(userInfo.portrait), ivAvatar);

            tvNickname.setText(userInfo.getDisplayName());

            tvBurningTime.setText(CTimeUtil.snapTimeFormat(userInfo.snapchatSecond));
            //最后上线时间
            if (!userInfo.onlineFlag) {
                if (!TextUtils.isEmpty(userInfo.lastLiveTime)) {
                    tvLastOnlineTime.setText(TimeAgoUtils.getFriendlyTimeSpanByNow2(TimeUtils.string2Millis(userInfo.lastLiveTime)) + " " + getString(R.string.online));
                }
            } else {
                tvLastOnlineTime.setText(getString(R.string.current_online));
            }
            // bindUserInfo runs again when the fresh profile arrives, so the switches are re-synced
            // without events to avoid a server round trip.
            switchInfoNotify.setCheckedNoEvent(userInfo.messageFlag == 1);
            switchSessionTop.setCheckedNoEvent(userInfo.top);
        }
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        titleBar.setBackgroundResource(R.color.colorGray);
    }

    /**
     * 删除聊天
     */
    private void showDeleteChatDialog() {
        // The listener reads the deleteDialog field, which is already set by the time a button can
        // fire.
        if (deleteDialog == null) {
            deleteDialog = new DeleteDialog(this, R.layout.dialog_delete_chat, R.style.DeleteDialogTheme);
            deleteDialog.setActionListener(new DeleteDialog.IOnActionListener() {
                @Override
                public void onDelete() {
                    // If the checkbox is ticked, a second confirmation follows before records are
                    // cleared; otherwise only the session is deleted.
                    if (deleteDialog.mCheckBox.isChecked()) {//删除所有
                        showDeleteAllDialog();
                    } else {
                        deleteSessionAndExit();
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }
        // Resets the checkbox on every open so an earlier choice does not carry over.
        deleteDialog.mCheckBox.setChecked(false);
        deleteDialog.show();
    }

    /**
     * 删除所有二次确认
     */
    private void showDeleteAllDialog() {
        if (deleteAllDialog == null) {
            deleteAllDialog = new DeleteDialog(this, R.layout.dialog_delete_layout, R.style.DeleteDialogTheme);
            deleteAllDialog.setTitle(getString(R.string.warning));

            // delete_chat_tips must hold at least three entries; the middle one is shown bold.
            String[] delTips = getResources().getStringArray(R.array.delete_chat_tips);
            SpanUtils.with(deleteAllDialog.mTvContent)
                    .append(delTips[0])
                    .append(delTips[1]).setBold()
                    .append(delTips[2])
                    .create();
            deleteAllDialog.setBtnDelete(getString(R.string.del_all));
            deleteAllDialog.setActionListener(new DeleteDialog.IOnActionListener() {
                @Override
                public void onDelete() {
                    // Clears the friend's records first, then deletes the session and leaves.
                    ClearRecordsHelper.getInstance().clearFriendRecords(SingleChatMoreActivity.this, userId);
                    deleteSessionAndExit();
                }

                @Override
                public void onCancel() {
                    // Cancel returns to the first dialog without resetting it, so its checkbox
                    // stays ticked.
                    if (deleteDialog != null) {
                        deleteDialog.show();
                    }
                }
            });
        }
        deleteAllDialog.show();
    }

    private void deleteSessionAndExit() {
        ClearRecordsHelper.getInstance().delSingleSession(this, userId, true);

        // Opens the main route and finishes, instead of only finishing back to the previous
        // screen.
        ARouter.getInstance().build("/app/activity/main").navigation();
        finish();
    }

    private void addDesktopShortcut() {
        // The loading dialog is dismissed by addShortcutsSuccess or addShortcutsFail.
        showLoading(getString(R.string.generating_shortcuts));
        getPresent().addDesktopShortcuts(userInfo);
    }

    @OnClick({R.id.rl_safety_code, R.id.delete_chat, R.id.add_desktop_shortcuts, R.id.search_chat_records})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.add_desktop_shortcuts:
                addDesktopShortcut();
                break;
            case R.id.delete_chat:
                showDeleteChatDialog();
                break;
            case R.id.rl_safety_code:
                // The security code route needs the profile's userId, so the tap does nothing
                // until a profile exists.
                if (userInfo == null) return;
                ARouter.getInstance()
                        .build("/app/activity/securityCode")
                        .withString("userId", userInfo.userId)
                        .navigation();
                break;
            case R.id.search_chat_records:
                // sessionType 2 is the same value that toggleSessionTop sends for this chat.
                ARouter.getInstance()
                        .build("/app/activity/searchMessageRecord")
                        .withParcelable("userInfo", userInfo)
                        .withInt("sessionType", 2)
                        .navigation();
                break;
        }
    }

    @OnClick(R.id.rl_burning)
    public void burning(View view) {
        // The config is fetched on every tap, and the popup opens in getSnapConfigSuccess.
        getPresent().getSnapConfig();
    }

    @Override
    public void getFriendUserInfoSuccess(UserInfoResponse userInfoResponse) {

        // A null response keeps the current userInfo, but the views are still rebound.
        if (userInfoResponse!=null){
            userInfo=userInfoResponse;
        }
        bindUserInfo();
    }

    @Override
    public void userMessageFlagSuccess(boolean userMessageFlag) {
        // The event's first value is the inverse of the returned flag; for example, false gives
        // SessionSilenceEvent(true, sessionId) and turns the switch off.
        EventBus.getDefault().post(new SessionSilenceEvent(!userMessageFlag, IMUtils.getSessionId(userId)));
        switchInfoNotify.setCheckedNoEvent(userMessageFlag);
        loadingDialog.dismiss();
    }

    @Override
    public void userMessageFlagFail() {
        // The user has already flipped the switch, so inverting it restores the old state; for
        // example, a failed turn-on changes checked from true back to false.
        boolean checked = switchInfoNotify.isChecked();
        switchInfoNotify.setCheckedNoEvent(!checked);
        loadingDialog.dismiss();
        ToastUtils.show(getString(R.string.operation_fail));
    }

    @Override
    public void addShortcutsSuccess(Bitmap bitmap, SessionListResponse sessionInfo) {
        loadingDialog.dismiss();
        // The shortcut label uses nickName, not getDisplayName.
        ShortCutUtils.addShortcut(this, LaunchActivity.class.getName(), userInfo.nickName, bitmap, sessionInfo);
    }

    @Override
    public void addShortcutsFail() {
        loadingDialog.dismiss();
        ToastUtils.show(getString(R.string.add_desktop_shortcut_fail));
    }

    @Override
    public void getSnapConfigSuccess(List<SnapConfigResponse> snapConfigResponses) {
        // build stores the inflated layout in the static BottomShowPopup.mContentView, which the
        // lines below read straight after the popup is shown over flContainer.
        BottomShowPopup.newBuilder()
                .setView(R.layout.popup_select_burning_time)
                .setAnimationStyle(R.style.bottom_popup)
                .setOutsideTouchable(true)
                .setFocusable(true)
                .setBackgroundDrawable(new BitmapDrawable())
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setViewOnClickListener(new BottomShowPopup.ViewClickListener() {
                    @Override
                    public void getChildView(PopupWindow contentPopup, View contentView, int layoutResId) {
                    }
                })
                .setBackgroundDarkEnable(true)
                .setBackgroundAlpha(0.7f)
                .setBackgroundDrawable(new ColorDrawable(999999))
                .build(this)
                .showAsBottom(flContainer);
        burningTimePicker = BottomShowPopup.mContentView.findViewById(R.id.picker_burning_time);
        // The names keep the order of snapConfigResponses, so a picker index maps to the same
        // position in that list.
        List<String> burningTimeList = new ArrayList<>();
        for (SnapConfigResponse snapConfigResponse : snapConfigResponses) {
            burningTimeList.add(snapConfigResponse.name);
        }
        burningTimePicker.setData(burningTimeList);
        // Preselects the option whose time equals snapchatSecond and refreshes the label with its
        // name; if none match, both keep their current state.
        for (SnapConfigResponse snapConfigResponse : snapConfigResponses) {
            if (snapConfigResponse.time == userInfo.snapchatSecond) {
                burningTimePicker.setSelected(snapConfigResponse.name);
                tvBurningTime.setText(snapConfigResponse.name);
                break;
            }
        }
        BottomShowPopup.mContentView.findViewById(R.id.tv_assure).setOnClickListener(view -> {
            showLoading(getString(R.string.please_wait));
            // Maps the selected index to a name and then to the first config with that name; for
            // example, index 2 gives burningTimeList.get(2), and a duplicate name resolves to its
            // earliest entry.
            String timeName = burningTimeList.get(burningTimePicker.getCurrentSelected());
            SnapConfigResponse snapConfigResponse = null;
            for (SnapConfigResponse item: snapConfigResponses) {
                if (timeName.equals(item.name)) {
                    snapConfigResponse = item;
                    break;
                }
            }
            // The popup stays open until setSnapChatSuccess closes it, so after a failure the user
            // can pick again.
            getPresent().setSnapChat(userId, snapConfigResponse);
        });
        BottomShowPopup.mContentView.findViewById(R.id.tv_cancel).setOnClickListener(view -> BottomShowPopup.dismiss());
    }

    @Override
    public void setSnapChatSuccess(SnapConfigResponse snapConfigResponse) {
        // On success, stores the new time in userInfo and posts the changed profile through
        // UpdateUserInfoLiveData so its observers see it.
        tvBurningTime.setText(snapConfigResponse.name);
        BottomShowPopup.dismiss();
        loadingDialog.dismiss();
        ToastUtils.show(getString(R.string.set_success));
        userInfo.snapchatSecond = snapConfigResponse.time;
        UpdateUserInfoLiveData.getInstance().postValue(userInfo);
    }

    @Override
    public void setSnapChatFail() {
        loadingDialog.dismiss();
        ToastUtils.show(getString(R.string.set_fail));
    }

    @Override
    public void setTopChatResult(boolean result) {
        if (result) {
            // The "notify_message_list" event asks listeners to refresh the message list after
            // pinning.
            EventBus.getDefault().post(new ChatEvent("notify_message_list", null));
            userInfo.top = true;
            switchSessionTop.setCheckedNoEvent(true);
            loadingDialog.dismiss();
        } else {
            // On failure, reverts both the switch and userInfo.top; for example, if a pin attempt
            // left checked true, both become false.
            boolean checked = switchSessionTop.isChecked();
            userInfo.top = !checked;
            switchSessionTop.setCheckedNoEvent(!checked);
            loadingDialog.dismiss();
            ToastUtils.show(getString(R.string.operation_fail));
        }
    }

    @Override
    public void cancelTopChatResult(boolean result) {
        if (result) {
            userInfo.top = false;
            // After a successful unpin, userInfo.top is cleared before the list refresh is posted.
            EventBus.getDefault().post(new ChatEvent("notify_message_list", null));
            switchSessionTop.setCheckedNoEvent(false);
            loadingDialog.dismiss();
        } else {
            // Same revert as for a failed pin: the inverted switch state becomes the stored top
            // value.
            boolean checked = switchSessionTop.isChecked();
            userInfo.top = !checked;
            switchSessionTop.setCheckedNoEvent(!checked);
            loadingDialog.dismiss();
            ToastUtils.show(getString(R.string.operation_fail));
        }
    }

    private void updateMessageFlag() {
        showLoading(getString(R.string.in_operation));
        getPresent().userMessageFlag(userId);
    }

    private void toggleSessionTop() {
        // With no profile, no request is sent and no loading is shown.
        if (userInfo == null) return;
        showLoading(getString(R.string.in_operation));
        if (userInfo.top) {
            // 2 is passed as the session type for this one-to-one chat.
            getPresent().cancelTopChat(userId, 2);
        } else {
            getPresent().setTopChat(userId, 2);
        }
    }

    private void showLoading(String tip) {
        // A single dialog is reused, and only its text changes per request.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setLoadingText(tip);
        loadingDialog.show();
    }
}
