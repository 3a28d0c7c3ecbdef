/*
 * Shows another user's profile and lets the viewer chat, call, add, accept, remark, recommend or
 * delete that user. initData asks the presenter for the profile of the intent's userId, and
 * setUserInfoData stores it, fills the views, derives isFriend and picks which buttons show. Until
 * that first result userInfo is null, so the more popup and send button do nothing. The title-bar
 * more action opens a popup whose entries route through onClick to dialogs that call the
 * presenter, and presenter callbacks update views, the local contact store and LiveData. An
 * EventBus event for this user reloads the profile and drops the cached popup so it is rebuilt
 * with the new friendship state.
 */
package com.dorratia.im.ui.contacts.activity;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talvetra.base.alioss.ObjectKeyUtils;
import com.talvetra.base.event.FriendRelation;
import com.talvetra.base.livedata.UpdateContactsLiveData;
import com.talvetra.base.livedata.UpdateUserInfoLiveData;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.base.utils.ImageLoaderUtil;
import com.talvetra.base.utils.SensitiveWordsUtils;
import com.talvetra.custom.widget.RoundImageView;
import com.talvetra.custom.widget.TitleBarLayout;
import com.talvetra.lib_im.dbhelper.ContactsHelper;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.response.FriendPassResponse;
import com.talvetra.net.http.response.FriendUserInfoResponse;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.response.UserInfoResponse;
import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.im.R;
import com.dorratia.im.helper.CallHelper;
import com.dorratia.im.ui.message.contract.UserInfoContract;
import com.dorratia.im.ui.message.presenter.UserInfoPresenter;
import com.dorratia.im.widget.dialog.DeleteDialog;
import com.dorratia.im.widget.dialog.DeleteDialogBuilder;
import com.dorratia.im.widget.dialog.EditNicknameDialog;
import com.dorratia.im.widget.dialog.LoadingDialog;
import com.hjq.toast.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: 好友信息
 */
public class ContactInfoActivity extends BaseUIActivity<UserInfoPresenter> implements View.OnClickListener, UserInfoContract.View {
    @BindView(R.id.avatar)
    RoundImageView mAvatar;
    @BindView(R.id.tv_nickname)
    TextView tvNickname;
    @BindView(R.id.tv_location)
    TextView tvLocation;
    @BindView(R.id.tv_username)
    TextView tvUserName;
    @BindView(R.id.tv_signature)
    TextView tvSignature;
    @BindView(R.id.tv_nickname2)
    TextView tvNickname2;
    @BindView(R.id.btn_send_msg)
    Button btnSendMsg;
    @BindView(R.id.btn_call)
    Button btnCall;

    private View moreActionView;
    private PopupWindow contactMorePopup;
    private View recommendFriendView;
    private View deleteFriendView;
    private TextView remarkNameView;
    private DeleteDialog deleteDialog;
    private EditNicknameDialog editNicknameDialog;
    private LoadingDialog loadingDialog;
    private String userId;//好友的聊天id
    private String requestId;//添加好友列表的好友id
    /**
     * Optional chat topic from the intent; sendMsg uses it when non-empty, otherwise derives one
     * from the user id.
     */
    private String topic;
    private UserInfoResponse userInfo;
    /**
     * Set only in setUserInfoData: true when relationStatus is 2, blacked is 0 and state is 0;
     * false before the first load.
     */
    private boolean isFriend;
    /**
     * How the viewer reached this profile; picks the apply flag canApplyFriend checks and the
     * source string sent with a friend request.
     */
    private int friendFromWay;

    @Override
    public UserInfoPresenter ProvidePresent() {
        return new UserInfoPresenter(this, this);
    }


    @Override
    public void initIntentData() {
        // Missing string extras stay null; a missing way defaults to 0, which falls into the
        // default branches of canApplyFriend (allowed) and getRequestSource ("1").
        userId = getIntent().getStringExtra("userId");
        requestId = getIntent().getStringExtra("requestId");
        topic = getIntent().getStringExtra("topic");
        friendFromWay = getIntent().getIntExtra("friend_from_way", 0);

    }

    @Override
    public void initView() {
    }

    @Override
    public CharSequence getBarTitle() {
        return null;
    }

    @Override
    public void initData() {
        super.initData();
        // The result comes back through setUserInfoData, and again after addFriendSuccess triggers
        // a reload.
        getPresent().getUserInfo(userId);
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        titleBar.setBackgroundColor(getResources().getColor(R.color.colorGray));
        TitleBarLayout.ImageAction moreAction = new TitleBarLayout.ImageAction(R.drawable.icon_contact_more) {
            @Override
            public void performAction(View view) {
                showMorePopup();
            }
        };
        titleBar.addAction(moreAction);
        // Kept so the popup can anchor below it and setUserInfoData can hide it; setUserInfoData
        // dereferences it, so it must be set before the first profile result arrives.
        moreActionView = titleBar.getViewByAction(moreAction);
    }

    private void showMorePopup() {
        // No menu before the profile is loaded, so the handlers behind it can read userInfo.
        if (userInfo == null)
            return;
        // Built once and cached, so entry visibility is fixed by isFriend and accountType at first
        // open; addFriendSuccess nulls it to force a rebuild.
        if (contactMorePopup == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.popup_contact_more, null);
            recommendFriendView = view.findViewById(R.id.recomment_friend);
            deleteFriendView = view.findViewById(R.id.delete_friend);
            remarkNameView = view.findViewById(R.id.tv_remark_name);
            remarkNameView.setOnClickListener(this);
            recommendFriendView.setOnClickListener(this);
            deleteFriendView.setOnClickListener(this);
            //非好友或者官方帐号则不能删除好友
            if (!isFriend || userInfo.accountType == 1) {
                // The remark entry and both separator lines are hidden together with delete,
                // leaving only recommend.
                deleteFriendView.setVisibility(View.GONE);
                view.findViewById(R.id.split_line).setVisibility(View.GONE);
                remarkNameView.setVisibility(View.GONE);
                view.findViewById(R.id.line1).setVisibility(View.GONE);
            }
            // Focusable, so it takes touches and closes on outside taps together with
            // setOutsideTouchable.
            contactMorePopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            contactMorePopup.setAnimationStyle(R.style.pop_anim_right_top);
            contactMorePopup.setClippingEnabled(true);
            contactMorePopup.setOutsideTouchable(true);
        }
        contactMorePopup.showAsDropDown(moreActionView);
    }


    @Override
    public void onClick(View v) {
        // Only the three popup entries register this listener, in showMorePopup.
        switch (v.getId()) {
            case R.id.recomment_friend://去选择聊天并推荐
                recommendToChat();
                break;
            case R.id.delete_friend:
                showDeleteDialog();
                break;
            case R.id.tv_remark_name:
                showRemarkDialog();
                break;
        }
    }

    private void showRemarkDialog() {
        dismissMorePopup();
        if (editNicknameDialog == null) {
            // Created once; the same confirm callback is reused for every later open.
            editNicknameDialog = new EditNicknameDialog(this, "设置备注", true);
            editNicknameDialog.setClickListener(this::onRemarkConfirmed);
        }
        // Prefilled with whatever tvNickname shows, which is the remark when one is set, else the
        // nickname.
        editNicknameDialog.setNickname(tvNickname.getText().toString());
        editNicknameDialog.showWithInput();
    }

    private void onRemarkConfirmed(String remark) {
        saveRemarkName(remark);
    }

    private void saveRemarkName(String remark) {
        if (userInfo != null) {
            showLoading(getString(R.string.in_operation));
            // The remark is passed through the sensitive-word replacer before sending; the loading
            // dialog stays up until setUpdateFriendInfoResult dismisses it.
            getPresent().updateFriendInfo(userInfo, SensitiveWordsUtils.getInstance().replaceSensitiveWordWithDefault(remark, userInfo.userId, "2"));
        }
    }

    private void showLoading(String message) {
        // One loading dialog is reused; only its text changes per call.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setLoadingText(message);
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void recommendToChat() {
        dismissMorePopup();
        // The whole loaded profile is passed to the chat picker as a parcelable.
        ARouter.getInstance().build("/app/activity/selectChat").withParcelable("userInfo", userInfo).navigation();
    }

    private void showDeleteDialog() {
        dismissMorePopup();
        if (deleteDialog == null) {
            // The content text is formatted with the display name only when the dialog is first
            // built; later opens reuse that text. userInfo is non-null here because the popup only
            // opens after a load.
            deleteDialog = new DeleteDialogBuilder().setContentText(String.format(getString(R.string.content_delete_contact), userInfo.getDisplayName())).build(this);
            deleteDialog.setActionListener(new DeleteDialog.IOnActionListener() {
                @Override
                public void onDelete() {
                    // The outcome arrives in delFriendSuccess or delFriendFail.
                    getPresent().delFriend(userInfo.userId);
                }

                @Override
                public void onCancel() {

                }
            });
        }
        deleteDialog.show();
    }


    @OnClick(R.id.btn_send_msg)
    public void sendMsg() {
        // Ignored until the profile has loaded.
        if (userInfo == null) return;
        if (isFriend) {
            SessionListResponse sessionListResponse = new SessionListResponse();
            sessionListResponse.sessionName = userInfo.nickName;
            // The id "999999" gets session type 5; every other user gets 2.
            sessionListResponse.sessionType = userInfo.userId.equals("999999") ? 5 : 2;
            // A topic passed in the intent takes precedence over the one built from the user id.
            sessionListResponse.topic = TextUtils.isEmpty(topic) ? IMUtils.getSingleMsgTopic(userInfo.userId) : topic;
            sessionListResponse.sessionKey = IMUtils.getSessionId(userInfo.userId);
            sessionListResponse.receiveId = userInfo.userId;
            ARouter.getInstance().build("/app/activity/chat").withParcelable("parcelableData", sessionListResponse).navigation();
            // The profile screen closes once the chat is opened.
            finish();
        } else {
            String source;
            // A pending request (relationStatus 1 with a known requestId, from the intent or from
            // setUserInfoData) is accepted; otherwise a new request is sent, e.g. friendFromWay 3
            // sends source "3".
            if (!TextUtils.isEmpty(requestId) && userInfo.relationStatus == 1) {
                getPresent().passNewFriend(requestId, userInfo.userId);
            } else {
                source = getRequestSource(friendFromWay);
                getPresent().requestNewFriend(userInfo.userId, source);
            }
        }
    }

    @OnClick(R.id.btn_call)
    public void call() {
        // Built from the intent userId rather than userInfo, so the ids do not depend on the
        // profile having loaded.
        SessionListResponse response = new SessionListResponse();
        response.sessionType = 2;
        response.sessionKey = IMUtils.getSessionId(userId);
        response.topic = IMUtils.getSingleMsgTopic(userId);
        response.receiveId = userId;
        // flContainer comes from the base activity and is handed to CallHelper together with the
        // possibly null userInfo.
        CallHelper.call(this, response, userInfo, flContainer);
    }

    private void dismissMorePopup() {
        if (contactMorePopup != null && contactMorePopup.isShowing())
            contactMorePopup.dismiss();
    }


    @Override
    public void setPassNewFriendResult(boolean result, FriendPassResponse friendPassResponse) {
        if (result) {
            ToastUtils.show("添加好友成功！");
            // With no response body the toast, LiveData signal and navigation still happen, but no
            // local contact row is written.
            if (friendPassResponse != null) {
                //添加好友数据库
                FriendUserInfoResponse friendUserInfoResponse = new FriendUserInfoResponse();
                FriendUserInfoResponse.FriendUserInfoEntity friendUserInfo = new FriendUserInfoResponse.FriendUserInfoEntity();
                friendUserInfo.nickName = friendPassResponse.nickName;
                friendUserInfo.portrait = friendPassResponse.portrait;
                friendUserInfo.sex = friendPassResponse.sex;
                friendUserInfo.userId = friendPassResponse.userId;
                if (friendPassResponse.userPublicKeyVo != null) {
                    friendUserInfo.userPublicKeyVo = friendPassResponse.userPublicKeyVo;
                }
                friendUserInfoResponse.friendUserInfo = friendUserInfo;
                if (!TextUtils.isEmpty(friendPassResponse.userId)) {
                    friendUserInfoResponse.topic = IMUtils.getSingleMsgTopic(friendPassResponse.userId);
                }
                LogUtils.i("zjz", "topic=" + friendUserInfoResponse.topic);
                // state 0 and blacked 0 match the conditions setUserInfoData uses for isFriend.
                friendUserInfoResponse.qos = 1;
                friendUserInfoResponse.state = 0;
                friendUserInfoResponse.blacked = 0;
                ContactsHelper.getInstance().addContact(this, friendUserInfoResponse);
            }
            // The current time works as a changing value so every contacts observer sees an
            // update.
            UpdateContactsLiveData.getInstance().setValue(System.currentTimeMillis());
            // Opens the main screen at position 0; this activity is not finished here.
            ARouter.getInstance().build("/app/activity/main").withInt("position", 0).navigation();
        }
    }

    @Override
    public void setRequestNewFriendResult(boolean result) {
        if (result) {
            // Disabled to stop repeat requests; the next setUserInfoData re-enables the button.
            btnSendMsg.setText("等待对方通过");
            btnSendMsg.setEnabled(false);
            ToastUtils.show("好友请求已经发送！");
        }
    }

    @Override
    public void setUserInfoData(UserInfoResponse userInfo) {
        // A null result keeps whatever was shown before.
        if (userInfo == null) {
            return;
        }
        this.userInfo = userInfo;
        // The avatar uses a thumbnail key derived from the portrait key, with id and display name
        // also passed to the loader.
        ImageLoaderUtil.loadIMHeader(userInfo.userId, userInfo.getDisplayName(), ObjectKeyUtils.getThumbnailByOriginal(userInfo.portrait), mAvatar);
        tvUserName.setText(String.format(getString(R.string.text_dorratia_im), userInfo.getDisplayAccount()));
        // With an empty nickname both name views keep their current text.
        if (!TextUtils.isEmpty(userInfo.nickName)) {
            // Example: remark "Bob" and nickname "Robert" show "Bob" as the main name, with the
            // second line formatted from "Robert".
            if (!TextUtils.isEmpty(userInfo.remarkname)) {
                tvNickname.setText(userInfo.remarkname);
                tvNickname2.setVisibility(View.VISIBLE);
                tvNickname2.setText(String.format(getString(R.string.text_nickname), userInfo.nickName));
            } else {
                tvNickname.setText(userInfo.nickName);
                tvNickname2.setVisibility(View.GONE);
            }
        }
        tvLocation.setText(userInfo.address);
        if (!TextUtils.isEmpty(userInfo.signature)) {
            tvSignature.setText(userInfo.signature);
        } else {
            tvSignature.setText("对方没有个性签名，快去让Ta编一个吧~");
        }
        // Only "MALE" and "FEMALE" set an icon; any other value leaves the drawable as it was.
        if (!TextUtils.isEmpty(userInfo.sex)) {
            Drawable topIcon = null;
            switch (userInfo.sex) {
                case "MALE":
                    topIcon = getResources().getDrawable(R.drawable.icon_male);
                    break;
                case "FEMALE":
                    topIcon = getResources().getDrawable(R.drawable.icon_female);
                    break;
            }
            if (null != topIcon) {
                tvNickname.setCompoundDrawablesWithIntrinsicBounds(null, null, topIcon, null);
            }
        }
        isFriend = userInfo.relationStatus == 2 && userInfo.blacked == 0 && userInfo.state == 0;
        if (userInfo.relationStatus == 1) {
            // A requestId from the server replaces the intent's, so a pending request can be
            // accepted even when none was passed in.
            requestId = userInfo.requestId;
        }
        // Account types 1 and 2 both get the same badge, which replaces any gender icon, and lose
        // the more action, so the popup cannot open.
        if (userInfo.accountType == 1) {
            tvNickname.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_offical), null);
            moreActionView.setVisibility(View.GONE);
        } else if (userInfo.accountType == 2){
            tvNickname.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_offical), null);
            moreActionView.setVisibility(View.GONE);
        }
        btnSendMsg.setText(getString(isFriend ? R.string.send_msg : R.string.add_to_contact));
        // Must run after isFriend is set, because canApplyFriend returns true early for friends.
        boolean canApply = canApplyFriend(userInfo);
        btnSendMsg.setVisibility(canApply ? View.VISIBLE : View.GONE);
        btnSendMsg.setEnabled(true);
        // Calls are offered only to friends other than the two special ids "777777" and "999999".
        btnCall.setVisibility(isFriend && !userInfo.userId.equals("777777") && !userInfo.userId.equals("999999") ? View.VISIBLE : View.GONE);
    }

    /**
     * Example: opened with friendFromWay 2, not a friend, applyByGroupFlag 0 gives false and the
     * send button is hidden. The viewer's own id always gives false.
     */
    private boolean canApplyFriend(UserInfoResponse userInfo) {
        String accountNo = UserInfoUtil.getUserId();
        if (accountNo.equals(userId)) return false;
        if (isFriend) return true;
        switch (friendFromWay) {
            case 2:
                return userInfo.applyByGroupFlag == 1;
            case 3:
                return userInfo.applyByQrFlag == 1;
            case 4:
                return userInfo.applyByCardFlag == 1;
            default:
                return true;
        }
    }

    @Override
    public void delFriendSuccess() {
        ToastUtils.show("删除好友成功");
        UpdateContactsLiveData.getInstance().setValue(System.currentTimeMillis());
        // Returns to the main screen without a position and closes this profile.
        ARouter.getInstance().build("/app/activity/main").navigation();
        finish();
    }

    @Override
    public void delFriendFail(String errorStr) {
        ToastUtils.show("删除好友失败");
    }

    @Override
    public void setUpdateFriendInfoResult(boolean result, String text) {
        dismissLoading();
        // On failure the loading dialog is closed and the shown names stay unchanged.
        if (!result) {
            ToastUtils.show("设置别名失败");
        } else {
            UpdateContactsLiveData.getInstance().setValue(System.currentTimeMillis());
            // The local copy is updated before it is posted so observers receive the new remark.
            userInfo.remarkname = text;
            userInfo.isModifyAlias = true;
            UpdateUserInfoLiveData.getInstance().postValue(userInfo);
            // Reloaded because the display name passed to the loader changes with the remark.
            ImageLoaderUtil.loadIMHeader(userInfo.userId, userInfo.getDisplayName(), ObjectKeyUtils.getThumbnailByOriginal(userInfo.portrait), mAvatar);
            // An empty remark clears the alias: the nickname returns as the main name and the
            // second line hides.
            if (!TextUtils.isEmpty(text)) {
                tvNickname2.setVisibility(View.VISIBLE);
                tvNickname2.setText(String.format(getString(R.string.text_nickname), userInfo.nickName));
                tvNickname.setText(text);
            } else {
                tvNickname2.setVisibility(View.GONE);
                tvNickname.setText(userInfo.nickName);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Popup and dialogs are closed and released so none stays attached to the destroyed
        // window.
        dismissMorePopup();
        if (editNicknameDialog != null) {
            editNicknameDialog.cancel();
            editNicknameDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
    }

    @Override
    public boolean useEventBus() {
        // Opts in to EventBus delivery, which addFriendSuccess relies on.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addFriendSuccess(FriendRelation friendRelation) {
        // Only events for the user this screen was opened for are handled.
        if (!TextUtils.isEmpty(friendRelation.friendUid) && TextUtils.equals(friendRelation.friendUid, userId)) {
            // Dropping the popup makes showMorePopup rebuild it with the delete and remark entries
            // matching the reloaded state.
            contactMorePopup = null;
            getPresent().getUserInfo(friendRelation.friendUid);
        }
    }

    /**
     * Ways 2, 3 and 4 map to the same digit as a string; anything else, including the default 0,
     * maps to "1".
     */
    private String getRequestSource(int way) {
        String source;
        switch (way) {
            case 4:
                source = "4";
                break;
            case 2:
                source = "2";
                break;
            case 3:
                source = "3";
                break;
            default:
                source = "1";
                break;
        }
        return source;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_contact_info;
    }
}
