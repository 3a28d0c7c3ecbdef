/*
 * Shows one conversation (session types 2, 3 and 5), loads its local history through
 * ChatPresenter, appends live traffic from the IMManager receive and send listeners, and builds
 * outgoing text, quote, voice, media, file and card messages. The session, userInfo and groupInfo
 * fields are shared by nearly every method: initView reads the arguments and wires listeners,
 * lazyInit loads the peer or group, and later header drawing, send gating and snap-chat settings
 * all read those fields. A changed safe code sets safeCodeWarningShown, which makes every send
 * path show a confirmation dialog first. Read receipts and session-read reports are sent at once,
 * kept until reconnect or resume, or sent on stop, depending on connection and pause state.
 * EventBus subscribers and LiveData observers keep group status, sensitive words, upload progress
 * and the title bar current.
 */
package com.dorratia.im.ui.message.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.Utils;
import com.talvetra.base.alioss.ObjectKeyUtils;
import com.talvetra.base.bean.UIMessage;
import com.talvetra.base.chat.ChatInputPanel;
import com.talvetra.base.chat.audio.AudioPlayManager;
import com.talvetra.base.chat.ext.CallExt;
import com.talvetra.base.chat.ext.DeleteExt;
import com.talvetra.base.chat.ext.core.ConversationExtManager;
import com.talvetra.base.chat.widget.InputAwareLayout;
import com.talvetra.base.chat.widget.KeyboardAwareLinearLayout;
import com.talvetra.base.constants.AppConstant;
import com.talvetra.base.event.ChatEvent;
import com.talvetra.base.event.DeleteMsgRecordEvent;
import com.talvetra.base.event.GroupSensitiveEvent;
import com.talvetra.base.event.GroupStatusEvent;
import com.talvetra.base.event.MessageUserInfoEvent;
import com.talvetra.base.event.NoTopMsgEvent;
import com.talvetra.base.event.SessionSilenceEvent;
import com.talvetra.base.event.SetManagerEvent;
import com.talvetra.base.event.ShareMessageEvent;
import com.talvetra.base.event.UploadImageProgressEvent;
import com.talvetra.base.event.UserStatusEvent;
import com.talvetra.base.helper.ClearRecordsHelper;
import com.talvetra.base.livedata.UpdateGroupLiveData;
import com.talvetra.base.livedata.UpdateSafeCodeStatusLiveData;
import com.talvetra.base.livedata.UpdateUserInfoLiveData;
import com.talvetra.base.mvp.activity.BaseActivity;
import com.talvetra.base.mvp.fragment.BaseLazyFragment;
import com.talvetra.base.utils.ConvertMessageUtils;
import com.talvetra.base.utils.ImageLoaderUtil;
import com.talvetra.base.utils.SensitiveWordsUtils;
import com.talvetra.custom.widget.FileUploadProgressView;
import com.talvetra.custom.widget.LodingCircleView;
import com.talvetra.custom.widget.RoundImageView;
import com.talvetra.custom.widget.SmartPopupWindow;
import com.talvetra.custom.widget.TitleBarLayout;
import com.talvetra.custom.widget.UploadLoadingView;
import com.talvetra.lib_im.bean.Contacts;
import com.talvetra.lib_im.dbhelper.ConversationsHelper;
import com.talvetra.lib_im.dbhelper.GroupHelper;
import com.talvetra.lib_im.dbhelper.MessageHelper;
import com.talvetra.lib_im.dbhelper.UserInfoHelper;
import com.talvetra.lib_im.listener.OnReceiveSessionMessageListener;
import com.talvetra.lib_im.listener.OnSendMessageListener;
import com.talvetra.lib_im.livedata.MqttStatusLiveData;
import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.message.MessageBuilder;
import com.talvetra.lib_im.model.AnnounceMessageContent;
import com.talvetra.lib_im.model.CardMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.MessageStatus;
import com.talvetra.lib_im.model.ReadMessageContent;
import com.talvetra.lib_im.model.SessionReadExtraContent;
import com.talvetra.lib_im.model.SnapChatStatus;
import com.talvetra.lib_im.model.TextMessageContent;
import com.talvetra.lib_im.model.TipGroupManager;
import com.talvetra.lib_im.model.TipMessageContent;
import com.talvetra.lib_im.model.TipSnapChat;
import com.talvetra.lib_im.select.SelectConfig;
import com.talvetra.lib_im.select.SelectViewListener;
import com.talvetra.lib_im.utils.AndroidUtils;
import com.talvetra.lib_im.utils.CallNotificationUtils;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.lib_im.utils.MessageIdUtils;
import com.talvetra.lib_im.utils.NotificationUtil;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.response.GroupInfoResponse;
import com.talvetra.net.http.response.GroupManagerResponse;
import com.talvetra.net.http.response.GroupNotice;
import com.talvetra.net.http.response.ReportMsgResponse;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.response.UserInfoResponse;
import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.im.R;
import com.dorratia.im.helper.CallHelper;
import com.dorratia.im.ui.main.activity.LockActivity;
import com.dorratia.im.ui.message.contract.ChatContract;
import com.dorratia.im.ui.message.dialog.TopMsgDialog;
import com.dorratia.im.ui.message.presenter.ChatPresenter;
import com.dorratia.im.widget.BottomShowPopup;
import com.dorratia.im.widget.dialog.AssureDialog;
import com.dorratia.im.widget.dialog.DeleteDialog;
import com.dorratia.im.widget.dialog.DeleteDialogBuilder;
import com.dorratia.im.widget.dialog.LoadingDialog;
import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.transfer.Transferee;
import com.hjq.toast.ToastUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.tools.DoubleUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the View of ChatContract and as the callback target for the input panel, keyboard
 * layout, popup positioning, IM receive and send events and multi-select. The presenter owns the
 * message adapter, so most list work goes through getPresent().getChatMsgAdapter().
 */
public class ChatFragment extends BaseLazyFragment<ChatPresenter> implements ChatInputPanel.ISendMessage,
        ChatInputPanel.OnConversationInputPanelStateChangeListener, KeyboardAwareLinearLayout.OnKeyboardHiddenListener,
        KeyboardAwareLinearLayout.OnKeyboardShownListener, SmartPopupWindow.IDownEvent, OnReceiveSessionMessageListener,
        OnSendMessageListener, SelectViewListener, ChatContract.View {

    private static final String logTag = ChatFragment.class.getSimpleName();

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_more)
    ImageView ivMore;
    @BindView(R.id.iv_avatar)
    RoundImageView ivAvatar;
    @BindView(R.id.iv_online)
    ImageView ivOnline;
    @BindView(R.id.tag)
    ImageView tag;
    @BindView(R.id.tv_session_name)
    TextView tvSessionName;
    @BindView(R.id.iv_silence)
    ImageView ivSilence;
    @BindView(R.id.status_bar)
    View statusBar;
    @BindView(R.id.announce)
    TextView announce;
    @BindView(R.id.swipeRefreshLayout)
    SmartRefreshLayout swipeRefreshLayout;
    @BindView(R.id.msgRecyclerView)
    RecyclerView msgRecyclerView;
    @BindView(R.id.inputAware)
    InputAwareLayout inputAware;
    @BindView(R.id.contentLayout)
    LinearLayout contentLayout;
    @BindView(R.id.inputPanel)
    ChatInputPanel inputPanel;

    /**
     * Warning banner, shown by refreshSessionInfo when the peer's safe code changed and has not
     * yet been verified.
     */
    @BindView(R.id.tv_safety_warning)
    TextView tvSafetyWarning;
    @BindView(R.id.iv_safety_warning_close)
    ImageView ivSafetyWarningClose;
    @BindView(R.id.ll_safety_warning)
    LinearLayout llSafetyWarning;

    /**
     * Row showing the formatted security code. ivSafetyTrue inside it is visible only when the
     * peer is marked verifySafeCode.
     */
    @BindView(R.id.tv_safety_code)
    TextView tvSafetyCode;
    @BindView(R.id.iv_safety_true)
    ImageView ivSafetyTrue;
    @BindView(R.id.ll_safety_info)
    LinearLayout llSafetyInfo;

    /**
     * Pinned-message bar filled by newTopMsg and hidden by a null message, by tip type 15, or by
     * NoTopMsgEvent.
     */
    @BindView(R.id.llTopMsg)
    ConstraintLayout llTopMsg;
    @BindView(R.id.tvTopContent)
    TextView tvTopContent;

    /**
     * Copy of the last ACTION_DOWN seen in onTouch. The getDownEventRawX and getDownEventRawY
     * popup anchors use it and fall back to the host activity's values while it is null.
     */
    public MotionEvent downEvent;
    /**
     * History batch loaded while disconnected. Only the latest batch is held because each
     * assignment replaces the last one, and onMqttStatusChanged sends it and clears it on
     * CONNECT_SUCCESS.
     */
    List<Message> pendingReadMessages;
    /**
     * Set when another party's message arrives or a send succeeds. It forces a session-read report
     * on reconnect and on stop even when the stored unread counters are already zero.
     */
    private boolean hasIncomingMessage;
    private boolean inputPanelInitialized;
    /**
     * True between onPause and onResume. While it is set, sendReadReceipt puts receipts into
     * deferredReadMessages instead of handling them at once.
     */
    private boolean paused;

    @BindView(R.id.cancelMulti)
    TextView cancelMulti;
    private LoadingDialog loadingDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * The hosting activity must be a BaseActivity, because this cast and the downEvent fallbacks
     * both depend on it.
     */
    @Override
    protected ChatPresenter createPresenter() {
        return new ChatPresenter((BaseActivity) getActivity(), this);
    }

    /**
     * Comes from the "parcelableData" argument. When it is null, initView returns before any
     * wiring and lazyInit finishes the activity. onDestroy sets it to null.
     */
    private SessionListResponse session;
    /**
     * Used for session types 2 and 5 and set to null by lazyInit for those types. groupInfo below
     * is the one used for type 3. Send gating, snap-chat settings and the header all check which
     * of the two is present.
     */
    private UserInfoResponse userInfo;
    private GroupInfoResponse groupInfo;

    /**
     * One-shot flag read in setMessageList. When history comes back empty, it adds a single tip
     * message to a still-empty list and is then cleared.
     */
    private boolean isAfterAdd;
    /**
     * Pixel width the title may use. It stays 0 until updateMaxNameWidth runs after layout, and
     * ellipsize returns an empty string while it is 0 or less.
     */
    private int maxNameWidth;
    private String groupSensitiveWords;
    private Transferee transferee;
    /**
     * Receipts held while the app is in the background or paused. onResume sends them in one call
     * and clears the list, but only when IMManager reports a connection.
     */
    private List<Message> deferredReadMessages = new ArrayList<>();
    private AssureDialog assureDialog = null;
    /**
     * When true and an app lock password is set, checkLockScreen opens the unlock screen over the
     * chat.
     */
    private boolean fromScheme = false;
    /**
     * Defaults to true. getFriendUserInfoSuccess sets it from the stored security check, and
     * refreshSessionInfo shows the warning only while it is false.
     */
    private boolean safeCodeVerified = true;
    /**
     * While true, each send entry point shows safeCodeChangeDialog before sending. Either dialog
     * button clears it, and so does a verified update from UpdateSafeCodeStatusLiveData.
     */
    private boolean safeCodeWarningShown = false;
    private DeleteDialog safeCodeChangeDialog;
    private DeleteDialog clearRecordsDialog;
    /**
     * Set by the avatar long-click callbacks so that the touch ending the long click does not
     * collapse the input panel. onTouch clears it on ACTION_UP.
     */
    private boolean longClickActive;
    /**
     * A non-null value puts the fragment in search mode (isSearchMode). In that mode no receive or
     * send listeners are registered, history is loaded around this message, and live messages are
     * not appended to the list.
     */
    private Message recordMessage;

    @Override
    public void initTitleBar() {
        // Sizes the spacer view to the system status bar height so the custom title bar sits below
        // it.
        ViewGroup.LayoutParams params = statusBar.getLayoutParams();
        params.height = TitleBarLayout.getStatusBarHeight();
        statusBar.setLayoutParams(params);
    }

    @Override
    public void initView() {
        // Arguments must be read before the session null check that follows, because session comes
        // from them.
        readArguments(getArguments());
        CallNotificationUtils.cancelNotification(getActivity(), 0x102);
        if (session == null) {
            return;
        }
        // The presenter needs the session before the recycler view and message loading are set up
        // below.
        getPresent().setSession(session);
        setAnnounceVisible(false);
        // Posted so the width is computed after the first layout pass. refreshHeader, which
        // updateMaxNameWidth calls, then has bound views and a non-zero maxNameWidth.
        tvSessionName.post(() -> updateMaxNameWidth());
        setupRecyclerView();
        initRefresh();
        // In search mode the fragment shows a fixed slice of history, so it does not subscribe to
        // live receive or send events.
        if (recordMessage == null) {
            IMManager.getInstance().addOnReceiveSessionMessageListener(session.sessionKey, this);
            IMManager.getInstance().addOnSendMessageListener(this);
        }
        initInputPanel();
        observeMessageUpdates();
        checkLockScreen();
    }

    /**
     * Non-group sessions reserve more width because refreshHeader shows the avatar and online icon
     * beside the name for them. For example, on a 1080 px wide screen at density 3, types 2 and 5
     * get 1080 − 459 = 621 px, and other types get 1080 − 333 = 747 px.
     */
    private void updateMaxNameWidth() {
        if (session.sessionType == 2 || session.sessionType == 5) {
            maxNameWidth = ScreenUtils.getAppScreenWidth() - SizeUtils.dp2px(153);
        } else {
            maxNameWidth = ScreenUtils.getAppScreenWidth() - SizeUtils.dp2px(111);
        }
        refreshHeader();
    }


    /**
     * A null bundle leaves every field at its default, so session stays null and the later guards
     * stop setup.
     */
    private void readArguments(Bundle args) {
        if (args == null) return;
        session = args.getParcelable("parcelableData");
        isAfterAdd = args.getBoolean("isAfterAdd", false);
        fromScheme = args.getBoolean("key_from_scheme", false);
        recordMessage = args.getParcelable("recordMessage");
    }

    @Override
    public void lazyInit() {
        // Only session types 2, 3 and 5 are supported here. Any other type, or no session, shows a
        // toast and closes the host activity before the session is published.
        if (session == null ||
                (!(session.sessionType == 2 || session.sessionType == 3 || session.sessionType == 5))) {
            ToastUtils.show(getString(R.string.unknown_session));
            getActivity().finish();
            return;
        }

        // Publishes the open session key app-wide. onDestroy resets it to an empty string.
        AppConstant.CURRENT_SESSIONID = session.sessionKey;
        // receiveId must parse as an int, because it is used directly as the id of the
        // notification cancelled here.
        new NotificationUtil(getActivity()).cancelNotification(Integer.parseInt(session.receiveId));

        // Types 2 and 5 fetch the peer's user info and type 3 fetches the group info, both from
        // the id part of the topic. The results arrive later in getFriendUserInfoSuccess and
        // onGroupInfoSuccess.
        if (session.sessionType == 2 || session.sessionType == 5) {
            groupInfo = null;
            getPresent().getFriendUserInfo(IMUtils.getIdFromTopic(session.topic));
        } else if (session.sessionType == 3) {
            userInfo = null;
            getPresent().groupInfo(IMUtils.getIdFromTopic(session.topic));
        }

        // Fills userInfo or groupInfo from the local database right away. loadChatHistory on the
        // next line then sees groupInfo and can request the manager and pinned lists before the
        // network replies.
        refreshSessionInfo(null, false);
        loadChatHistory();
        observeLiveData();

        // For type 5 with this specific user id, the presenter puts its cloud empty view on the
        // list. It depends on userInfo already having been loaded from the database by
        // refreshSessionInfo above.
        if (session.sessionType == 5) {
            if (userInfo!=null && userInfo.userId.equals("999999")) {
                getPresent().setCloudEmptyView(msgRecyclerView);
            }
        }

    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public int getContentLayoutID() {
        return R.layout.fragment_chat;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Sends the receipts held while paused, then clears them. When there is no connection they
        // stay held until a later resume.
        if (deferredReadMessages.size() != 0 && IMManager.getInstance().isConnected()) {
            getPresent().sendMsgReadMessage(deferredReadMessages, false);
            deferredReadMessages.clear();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // Lets the input panel react to the pause, and stops any voice message that is playing.
        inputPanel.onActivityPause();
        getPresent().stopPlayAudio();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Reports the session as read on each stop, so unread counters are cleared whenever the
        // chat leaves the foreground.
        markSessionRead();
    }

    @Override
    public void onDestroy() {
        // Listeners and observers are removed here before the session is set to null.
        // messageUpdateObserver uses observeForever, so it is not tied to the lifecycle and has to
        // be removed by hand.
        AppConstant.CURRENT_SESSIONID = "";
        IMManager.getInstance().removeOnReceiveSessionMessageListener(this);
        IMManager.getInstance().removeSendMessageListener(this);
        getPresent().messageUpdateLiveData().removeObserver(messageUpdateObserver);
        UpdateSafeCodeStatusLiveData.getInstance().removeObservers(this);
        UpdateGroupLiveData.getInstance().removeObservers(this);
        UpdateUserInfoLiveData.getInstance().removeObservers(this);
        MqttStatusLiveData.getInstance().removeObservers(this);
        recordMessage = null;

        if (transferee != null) {
            transferee.destroy();
        }
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }

        if (inputPanel != null) {
            inputPanel.onDestroy();
        }

        if (assureDialog != null) {
            assureDialog.cancel();
            assureDialog = null;
        }
        session = null;
        ConversationExtManager.getInstance().destroy();
        AudioPlayManager.getInstance().stopPlay();
        BottomShowPopup.destroy();
        SelectConfig.getInstance().unRegisterSelectViewListener();
        super.onDestroy();
    }

    private void setupRecyclerView() {
        // The presenter creates and owns the adapter. Every later getChatMsgAdapter() call depends
        // on this having run.
        getPresent().initRecyclerView(msgRecyclerView);
    }

    /**
     * The keyboard listeners, panel callbacks and select-view listener are registered only on the
     * first call. Later calls only bind the panel to the current session again.
     */
    private void initInputPanel() {
        ConversationExtManager.getInstance().setSession(session);
        if (!inputPanelInitialized) {
            inputAware.addOnKeyboardShownListener(this);
            inputAware.addOnKeyboardHiddenListener(this);
            inputPanel.init(getActivity(), inputAware);
            inputPanel.setOnConversationInputPanelStateChangeListener(this);
            inputPanel.setSendMessage(this);
            inputPanel.setupConversation(session);
            inputPanelInitialized = true;
            SelectConfig.getInstance().registerSelectViewListener(this);
        } else {
            inputPanel.setupConversation(session);
            inputPanelInitialized = true;
        }
    }

    private void initRefresh() {
        swipeRefreshLayout.setEnableRefresh(true);
        // Pull-to-refresh pages backwards: it asks for local messages older than the first item in
        // the adapter, and those arrive in setMessageList with refresh set to true. With an empty
        // list it just stops the spinner after 1000 ms.
        swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (getPresent().getChatMsgAdapter() != null && getPresent().getChatMsgAdapter().getData().size() != 0) {
                    UIMessage uiMessage = (UIMessage) getPresent().getChatMsgAdapter().getItem(0);
                    getPresent().getLocalMessageList(session.sessionType, uiMessage.message, session.receiveId, true, false);
                } else {
                    swipeRefreshLayout.finishRefresh(1000);
                }
            }
        });
    }

    /**
     * With no receiveId, no history is requested. Search mode loads by time around recordMessage,
     * and normal mode loads the newest page without the refresh flag, so the batch is appended and
     * the list scrolls down.
     */
    private void loadChatHistory() {
        if (!TextUtils.isEmpty(session.receiveId)) {
            if (recordMessage != null) {
                getPresent().getAllLocalMessageListByTime(session.sessionType, recordMessage, session.receiveId);
            } else {
                getPresent().getLocalMessageList(session.sessionType, null, session.receiveId, false, true);
            }
        }

        // Group sessions request the manager list and the pinned list. Every other session clears
        // the manager list and hides the pinned bar through newTopMsg(null).
        if (groupInfo != null) {
            getPresent().getManageList(groupInfo.gid);
            getPresent().groupTopList(groupInfo.gid, false);
        } else {
            getPresent().clearManagerList();
            newTopMsg(null);
        }
    }

    private void checkLockScreen() {
        if (fromScheme && UserInfoUtil.getApplyLockPwd()) {
            LogUtils.e(logTag, "initLiveData");
            ARouter.getInstance().build("/app/activity/lock")
                    .withInt("lock_screen_psw_type", LockActivity.ILockScreenType.UNLOCK_SCREEN).navigation();
        }
    }

    /**
     * The first three observers and the safe-code observer below are bound to this fragment's
     * lifecycle. onDestroy also removes them explicitly.
     */
    private void observeLiveData() {
        UpdateGroupLiveData.getInstance().observe(this, groupInfo -> onGroupInfoChanged(groupInfo));
        UpdateUserInfoLiveData.getInstance().observe(this, userInfo -> onUserInfoChanged(userInfo));
        MqttStatusLiveData.getInstance().observe(this, mqttStatus -> onMqttStatusChanged(mqttStatus));
        UpdateSafeCodeStatusLiveData.getInstance().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleSafeCodeStatus((UserInfoResponse) o);
            }

            // Ignores updates for any user other than the current peer. A verified update hides
            // the warning banner and clears the send-time confirmation.
            private void handleSafeCodeStatus(UserInfoResponse user) {
                if (user == null) return;
                if (userInfo == null) return;
                if (!user.userId.equals(userInfo.userId)) return;
                llSafetyWarning.setVisibility(View.GONE);
                llSafetyInfo.setVisibility(View.VISIBLE);
                ivSafetyTrue.setVisibility(user.verifySafeCode ? View.VISIBLE : View.GONE);
                if (user.verifySafeCode) {
                    safeCodeWarningShown = false;
                }
            }
        });
    }

    /**
     * Only group sessions react, and only to the group with the same gid. The title is rebuilt
     * from the new name.
     */
    private void onGroupInfoChanged(GroupInfoResponse groupInfo) {
        if (session.sessionType != 3) return;
        if (!this.groupInfo.gid.equals(groupInfo.gid)) {
            return;
        }
        this.groupInfo = groupInfo;
        session.sessionName = this.groupInfo.name;
        refreshHeader();
    }

    /**
     * For non-friend sessions, the whole list is redrawn only when the alias changed. For friend
     * sessions, updates about other users are dropped.
     */
    private void onUserInfoChanged(UserInfoResponse userInfo) {
        if (userInfo == null) {
            return;
        }
        if (session.sessionType != 2) {
            if (userInfo.isModifyAlias) {
                getPresent().getChatMsgAdapter().notifyDataSetChanged();
            }
            return;
        }
        if (this.userInfo != null && !this.userInfo.userId.equals(userInfo.userId)) {
            return;
        }

        // When the alias changed while the current portrait is a '#'-prefixed value or one of the
        // two default image URLs, the whole list is redrawn.
        if (this.userInfo != null && userInfo.isModifyAlias) {
            boolean changeIdentityIcon = !TextUtils.isEmpty(this.userInfo.portrait) && (this.userInfo.portrait.startsWith("#")
                    || this.userInfo.portrait.contains("http://male.jpg") || this.userInfo.portrait.contains("http://female.jpg"));
            if (changeIdentityIcon) {
                getPresent().getChatMsgAdapter().notifyDataSetChanged();
            }
        }
        this.userInfo = userInfo;
        session.sessionName = this.userInfo.getDisplayName();
        refreshHeader();
    }

    /**
     * The title shows the receiving text while disconnected, so the header is redrawn on every
     * status change.
     */
    private void onMqttStatusChanged(IMManager.MqttStatus mqttStatus) {
        refreshHeader();
        if (mqttStatus == IMManager.MqttStatus.CONNECT_SUCCESS) {
            // Reads the stored session again to get current unread counters. The local variable
            // shadows the field, which is still reached as this.session.
            SessionListResponse session = ConversationsHelper.getInstance().querySessionBySessionId(getActivity(), this.session.sessionKey);
            // A session-read report is sent only when something is unread or new traffic arrived,
            // and only once IMUtils reports both MQTT and the message list are ready.
            if (session != null && (hasIncomingMessage || session.unReadNum > 0 || session.unCommandReadNum > 0) && IMUtils.isMqttAndMessageListSuccess()) {
                sendSessionRead(session, "enterChat");
            }

            // 连接恢复后补发离线期间的已读
            if (pendingReadMessages != null) {
                getPresent().sendMsgReadMessage(pendingReadMessages, false);
                pendingReadMessages = null;
            }
        }
    }

    /**
     * Raw Observer, cast to UIMessage in onChanged. It ignores null values and updates that arrive
     * before the presenter has an adapter.
     */
    private Observer<UIMessage> messageUpdateObserver = new Observer() {
        @Override
        public void onChanged(Object o) {
            handleMessageUpdate((UIMessage) o);
        }

        private void handleMessageUpdate(UIMessage uiMessage) {
            if (uiMessage == null) {
                return;
            }
            if (getPresent().getChatMsgAdapter() == null) {
                return;
            }
            LogUtils.i("chat_debug", "收到通知messageUpdate=" + GsonUtils.toJson(uiMessage));
            getPresent().getChatMsgAdapter().updateMessage(uiMessage);
        }
    };

    private void observeMessageUpdates() {
        getPresent().messageUpdateLiveData().observeForever(messageUpdateObserver);
    }

    /**
     * Returns when views are not bound, so it is safe to call before onViewCreated or after the
     * view is gone. While disconnected, every branch shows the receiving text instead of the name.
     */
    private void refreshHeader() {
        if (ivMore == null) return;
        ivMore.setVisibility(View.VISIBLE);
        // Groups hide the avatar and online icons and show the name with the member count, for
        // example "Team(12)".
        if (session.sessionType == 3) {
            ivAvatar.setVisibility(View.GONE);
            ivOnline.setVisibility(View.GONE);
            if (groupInfo != null) {
                String sessionName = ellipsize(groupInfo.name, groupInfo.membercount);
                tvSessionName.setText(IMManager.getInstance().isConnected() ? sessionName : getString(R.string.receiving));
            }
        } else {
            ivAvatar.setVisibility(View.VISIBLE);
            ivOnline.setVisibility(View.VISIBLE);
            if (userInfo != null) {
                String sessionName = ellipsize(userInfo.getDisplayName(), 0);
                tvSessionName.setText(IMManager.getInstance().isConnected() ? sessionName : getString(R.string.receiving));
                ImageLoaderUtil.loadIMHeader(userInfo.userId, userInfo.getDisplayName(), ObjectKeyUtils.getThumbnailByOriginal(userInfo.portrait), ivAvatar);
                // Account type 1 shows the tag and hides the more and online icons. Type 2 shows
                // the tag and turns more into a search icon. Any other type hides the tag.
                if (userInfo.accountType == 1) {
                    tag.setVisibility(View.VISIBLE);
                    ivMore.setVisibility(View.GONE);
                    ivOnline.setVisibility(View.GONE);
                } else if (userInfo.accountType == 2) {
                    tag.setVisibility(View.VISIBLE);
                    ivMore.setVisibility(View.VISIBLE);
                    ivOnline.setVisibility(View.GONE);
                    ivMore.setImageResource(R.drawable.icon_search);
                } else {
                    tag.setVisibility(View.GONE);
                }
            }
        }
        // Fallback for when no user or group info has loaded yet: the stored session name is used,
        // without a count.
        if (TextUtils.isEmpty(tvSessionName.getText())) {
            if (session != null && !TextUtils.isEmpty(session.sessionName)) {
                String sessionName = ellipsize(session.sessionName, 0);
                tvSessionName.setText(IMManager.getInstance().isConnected() ? sessionName : getString(R.string.receiving));
            }
        }
        // INVISIBLE rather than GONE keeps the button's space, so the title width does not change
        // in search mode.
        if (isSearchMode()) {
            ivMore.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the full name plus count when they fit. Otherwise it drops one character at a time
     * from the end of the name and returns the first "prefix···(count)" strictly narrower than
     * maxNameWidth. For example, "abcdef" with count 3 tries "abcde···(3)", then "abcd···(3)", and
     * so on. If even "···(3)" is too wide, the loop ends and the untrimmed "abcdef(3)" is
     * returned.
     */
    private String ellipsize(String name, int count) {
        if (TextUtils.isEmpty(name)) return "";
        if (maxNameWidth <= 0) return "";
        int textSize = SizeUtils.sp2px(20);

        float nameWidth = measureTextWidth(textSize, name);
        float countWidth = 0;
        String countStr = "";
        if (count > 0) {
            countStr = "(" + count + ")";
            countWidth = measureTextWidth(textSize, countStr);
        }

        if (nameWidth + countWidth > maxNameWidth) {
            for (int len = name.length() - 1; len >= 0; len--) {
                String shortened = name.substring(0, len) + "···" + countStr;
                if (measureTextWidth(textSize, shortened) < maxNameWidth) {
                    return shortened;
                }
            }
        }

        return name + countStr;
    }

    /**
     * Measures with a new Paint that has only the text size set, at 20 sp as passed by ellipsize.
     */
    private float measureTextWidth(int textSize, String text) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return paint.measureText(text);
    }

    @Override
    public void setLocalMessageList(List<Message> messageList, boolean refresh) {
    }

    /**
     * 加载消息列表
     */
    @Override
    public void setMessageList(List<Message> messageList, boolean refresh) {
        // Any load result, including an empty one, ends the pull-to-refresh spinner.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.finishRefresh();
        }

        boolean isMoreMessage = false;
        if (messageList != null) { // 加载消息历史
            // A non-null list is expected to have at least one element. The first one can be a
            // placeholder: when the presenter reports it as empty and it has msgTag 1 and unread
            // messages, the unread ones are fetched from the server.
            Message msg = messageList.get(0);
            boolean isEmptyMsg = msg != null && getPresent().isEmptyMessage(msg);
            isMoreMessage = isEmptyMsg && msg.msgTag == 1
                    && msg.unReadNum > 0;
            if (isMoreMessage) {
                // The request is capped at 20, but the full count is also passed on. For example,
                // 35 unread asks for 20 and passes 35, while 7 unread asks for 7. Type 5 sessions
                // have no server fetch here.
                int unReadNum = 0;
                if (msg.unReadNum < 20) {
                    unReadNum = msg.unReadNum;
                } else {
                    unReadNum = 20;
                }
                if (session.sessionType == 2) {
                    getPresent().getMessageList(msg, UserInfoUtil.getUserId(), session.receiveId, unReadNum, true, msg.unReadNum);
                } else if (session.sessionType == 3) {
                    getPresent().getGroupMessageList(msg, UserInfoUtil.getUserId(), session.receiveId, unReadNum, true, msg.unReadNum);
                }
            }

            List<UIMessage> uiMessageList = ConvertMessageUtils.getUIMessage(session.sessionType, messageList, false);
            if (uiMessageList != null) {
                LogUtils.i("chat_debug", "uiMessageList.size=" + uiMessageList.size());
                // A refresh brings older messages, so they go to the top. A first load is appended
                // and scrolls down only if the list was already at the bottom, and never in search
                // mode.
                if (refresh) {
                    getPresent().getChatMsgAdapter().addData(0, uiMessageList);
                } else {
                    getPresent().getChatMsgAdapter().addData(uiMessageList);
                    if (!msgRecyclerView.canScrollVertically(1) && recordMessage == null) {
                        scrollToBottom();
                    }
                }
            }
            // Automatic paging is checked only when no server fetch was just started, and never
            // for type 5.
            if (!isMoreMessage && session.sessionType != 5) {
                getPresent().validateAutoRefreshMore(messageList);
            }

            // Read receipts for the batch go out now, or are kept in pendingReadMessages until the
            // next CONNECT_SUCCESS.
            if (IMManager.getInstance().isConnected()) {
                getPresent().sendMsgReadMessage(messageList, refresh);
            } else {
                pendingReadMessages = messageList;
            }
        } else {
            // A null list on a first load of a type 5 session clears the adapter so its empty view
            // can appear.
            if (session.sessionType == 5 && !refresh) {
                getPresent().getChatMsgAdapter().setNewData(null);
            }
            /** 如果是新建的会话，则加入一条提示 */
            if (isAfterAdd) {
                isAfterAdd = false;
                // The tip is added only when the adapter is still empty, so it cannot land between
                // existing messages. Its session type is fixed at 2.
                if (getPresent().getChatMsgAdapter().getData().size() == 0) {
                    Message message = new MessageBuilder.Builder()
                            .setDeviceId(AndroidUtils.getDeviceId(getActivity()))
                            .setMsgId(MessageIdUtils.getMsgId())
                            .setSenderId(UserInfoUtil.getUserId())
                            .setReceiverId(session.receiveId)
                            .setSessionId(session.sessionKey)
                            .setSessionType(2)
                            .setMsgStatus(MessageStatus.status(MessageStatus.NORMAL.getValue()))
                            .build().createTipsMessage(1, "");
                    UIMessage uiMessage = new UIMessage(message);
                    uiMessage.setMessageStatus(MessageStatus.NORMAL);
                    getPresent().getChatMsgAdapter().addData(uiMessage);
                }
            }
        }

        // Makes the type 5 empty view's root visible when there are no items, if that view and the
        // root exist.
        if (session.sessionType == 5
                && getPresent().getChatMsgAdapter().getData().size() == 0
                && getPresent().getChatMsgAdapter().getEmptyView() != null
                && getPresent().getChatMsgAdapter().getEmptyView().findViewById(R.id.empty_root) != null) {
            getPresent().getChatMsgAdapter().getEmptyView().findViewById(R.id.empty_root).setVisibility(View.VISIBLE);
        }

        // Only the first load, not a pull-to-refresh, syncs the stored conversation, either
        // clearing unread counts or creating the row.
        if (!refresh) {
            syncLocalSession();
        }
    }

    @Override
    public void newTopMsg(Message message) {
        // Null hides the pinned bar. A message type not listed below leaves the previous text in
        // place but still shows the bar.
        if (message == null) {
            llTopMsg.setVisibility(View.GONE);
            return;
        }
        // Type 1001 shows the sender's nickname and text. The other listed types show the nickname
        // with a fixed bracketed label.
        if (message.msgType == 1001) {
            TextMessageContent content = (TextMessageContent) message.content;
            tvTopContent.setText(String.format("%s：%s", content.fromNickName, content.text));
        } else if (message.msgType == 1002) {
            tvTopContent.setText(String.format("%s：%s", message.content.fromNickName, "[图片]"));
        } else if (message.msgType == 1010) {
            tvTopContent.setText(String.format("%s：%s", message.content.fromNickName, "[视频]"));
        } else if (message.msgType == 1004) {
            tvTopContent.setText(String.format("%s：%s", message.content.fromNickName, "[语音]"));
        } else if (message.msgType == 1007) {
            tvTopContent.setText(String.format("%s：%s", message.content.fromNickName, "[文件]"));
        } else if (message.msgType == 1105) {
            tvTopContent.setText(String.format("%s：%s", message.content.fromNickName, "[公告]"));
        }
        llTopMsg.setVisibility(View.VISIBLE);
    }

    @Override
    public void pictureAndVideoViewer(TransferConfig config) {
        // The viewer is created once and reused. onDestroy destroys it.
        if (transferee == null) {
            transferee = Transferee.getDefault(getActivity());
        }
        transferee.apply(config).show();
    }


    @Override
    public void onDealMediaComplete(final Message message) {
        getPresent().updateUploadMsg(message);
    }

    @Override
    public void showCompressLoading() {
        // Built once with the please-wait text and setBackFinishActivity(true), then shown again
        // on later calls.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.setLoadingText(getString(R.string.please_wait));
            loadingDialog.setBackFinishActivity(true);
        }
        loadingDialog.show();
    }

    @Override
    public void dismissCompressLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void reportMsgResult(ReportMsgResponse data) {
    }

    @Override
    public void groupTalkStatusResult(boolean response, int status) {
        // Only a successful response changes local state: a requested status of 1 becomes group
        // status 2, and anything else becomes 0.
        if (response) {
            groupInfo.status = status == 1 ? 2 : 0;
        }
    }

    @Override
    public void getFriendUserInfoSuccess(UserInfoResponse response) {
        // The peer counts as verified only when the stored security check returns 1. The online
        // icon is updated only when the peer's onlineShowFlag is 1.
        safeCodeVerified = UserInfoHelper.getInstance()
                .verifySafeCode(getActivity(), response.userId, response.identityCheck.queriedUserSecurity) == 1;
        if (response.onlineShowFlag == 1) {
            ivOnline.setImageResource(response.onlineFlag ? R.drawable.icon_online : R.drawable.icon_offline);
        }
        // Passing the response lets refreshSessionInfo render the security code from the fresh
        // identity data.
        refreshSessionInfo(response, false);
    }

    @Override
    public void onGroupInfoSuccess(GroupInfoResponse groupInfo) {
        // Group info is already set from the network, so passing true stops refreshSessionInfo
        // from overwriting it with the database copy.
        this.groupInfo = groupInfo;
        refreshSessionInfo(null, true);
    }


    @Override
    public void isSelectMessage(boolean isSelect) {
        // The second flag is true only when selecting outside type 5 sessions.
        inputPanel.setTabDisEnable(isSelect, isSelect && session.sessionType != 5);
    }

    /**
     * Clears the friend's records, deletes the single session, returns to the main screen and
     * closes this activity.
     */
    private void clearAndDeleteChat() {
        ClearRecordsHelper.getInstance().clearFriendRecords(((RxAppCompatActivity) getActivity()), IMUtils.getIdFromTopic(session.topic));
        ClearRecordsHelper.getInstance().delSingleSession(((RxAppCompatActivity) getActivity()), IMUtils.getIdFromTopic(session.topic), true);
        ARouter.getInstance().build("/app/activity/main").navigation();
        getActivity().finish();
    }

    /**
     * Opens the mention picker only in group sessions. Its result comes back as request 102 in
     * onActivityResults and goes to applyAitMember.
     */
    @Override
    public void openSelectView() {
        if (session != null && session.sessionType == 3) {
            ARouter.getInstance().build("/app/activity/selectMentionPerson")
                    .withString("groupId", IMUtils.getIdFromTopic(session.sessionKey))
                    .navigation(getActivity(), 102);
        }
    }

    @Override
    public void onDeleteRecord() {
        showDeleteBothSideDialog();
    }

    @Override
    public int getDownEventRawX() {
        return downEvent != null ? (int) downEvent.getRawX() : ((BaseActivity) getActivity()).getDownEventRawX();
    }

    @Override
    public int getDownEventRawY() {
        return downEvent != null ? (int) downEvent.getRawY() : ((BaseActivity) getActivity()).getDownEventRawY();
    }

    @Override
    public void showFileTooLargeDialog() {
        showAssureDialog(getString(R.string.send_file_too_large), getString(R.string.know));
    }

    @Override
    public void setGroupSensitiveWords(String sensitiveWords) {
        // A non-empty list loads the group filter and an empty or null one resets it. The
        // in-memory group info is updated so the more screen gets the same words.
        groupSensitiveWords = sensitiveWords;
        if (!TextUtils.isEmpty(groupSensitiveWords)) {
            SensitiveWordsUtils.getInstance().initGroup(sensitiveWords);
        } else {
            SensitiveWordsUtils.getInstance().resetGroup();
        }
        if (groupInfo != null) {
            groupInfo.sensitiveWords = groupSensitiveWords;
        }
    }

    @Override
    public void delMemberResult(boolean result) {
        // Lowers the local member count, saves it to the group table and redraws the title so
        // "(count)" matches.
        ToastUtils.show("删除成员成功");
        groupInfo.membercount--;
        ContentValues values = new ContentValues();
        values.put("memberCount", groupInfo.membercount);
        GroupHelper.getInstance().updateGroupByGid(getActivity().getContentResolver(), values, groupInfo.gid);
        refreshHeader();
    }

    @Override
    public void onKeyboardShown() {
        inputPanel.onKeyboardShown();
        // Scrolls down so the newest message stays visible above the keyboard.
        scrollToBottom();
    }

    @Override
    public void onKeyboardHidden() {
    }

    @Override
    public void onInputPanelExpanded() {
        // The 200 ms delay gives the expanded panel time to resize the list before scrolling.
        msgRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToBottom();
            }
        }, 200);
    }

    @Override
    public void onInputPanelCollapsed() {

    }

    /**
     * Returns without sending when data is null or canSendMessage reports a block. When a
     * safe-code warning is pending, the dialog's cancel button sends anyway and its delete button
     * opens the security code screen without sending, and both clear the flag.
     */
    private void sendSelectedFile(Intent data, SnapChatStatus status, int snapChatType, long time) {
        if (data == null) return;
        if (canSendMessage()) return;
        if (safeCodeWarningShown) {
            prepareSafeCodeDialog();
            // The dialog is shared by all send paths, so its listener is replaced here to capture
            // this particular pending send.
            safeCodeChangeDialog.setActionListener(new DeleteDialog.IOnActionListener() {
                @Override
                public void onCancel() {
                    safeCodeWarningShown = false;
                    getPresent().dealSelectedFile(data.getData(), session, status, snapChatType, time);
                }

                @Override
                public void onDelete() {
                    safeCodeWarningShown = false;
                    ARouter.getInstance()
                            .build("/app/activity/securityCode")
                            .withString("userId", userInfo.userId)
                            .navigation();
                }
            });
            safeCodeChangeDialog.show();
        } else {
            getPresent().dealSelectedFile(data.getData(), session, status, snapChatType, time);
        }
    }

    private void applyAitMember(Intent data) {
        if (data != null) {
            // Inserts the picked member as a mention. A null intent, such as a cancelled picker,
            // is ignored.
            String userId = data.getStringExtra("userId");
            String nickName = data.getStringExtra("nickName");
            inputPanel.setAitMember(nickName, userId);
        }
    }

    private void sendMedia(Intent data, SnapChatStatus status, int snapChatType, long time) {
        if (data == null) return;
        // Reads the picked media before the send checks so the dialog callback can use the same
        // list later.
        List medias = PictureSelector.obtainMultipleResult(data);
        if (canSendMessage()) return;
        if (safeCodeWarningShown) {
            prepareSafeCodeDialog();
            safeCodeChangeDialog.setActionListener(new DeleteDialog.IOnActionListener() {
                @Override
                public void onCancel() {
                    safeCodeWarningShown = false;
                    getPresent().dealMedia(medias, session, status, snapChatType, time);
                }

                @Override
                public void onDelete() {
                    safeCodeWarningShown = false;
                    ARouter.getInstance()
                            .build("/app/activity/securityCode")
                            .withString("userId", userInfo.userId)
                            .navigation();
                }
            });
            safeCodeChangeDialog.show();
        } else {
            getPresent().dealMedia(medias, session, status, snapChatType, time);
        }
    }

    /**
     * Same gating and dialog flow as the other send paths. The card is built only after the user
     * confirms or when no warning is pending.
     */
    private void handleContactResult(Intent data, SnapChatStatus status, int snapChatType, long time) {
        if (data != null) {
            if (canSendMessage()) return;
            if (safeCodeWarningShown) {
                prepareSafeCodeDialog();
                safeCodeChangeDialog.setActionListener(new DeleteDialog.IOnActionListener() {
                    @Override
                    public void onCancel() {
                        safeCodeWarningShown = false;
                        sendPersonCard(data, status, snapChatType, time);
                    }

                    @Override
                    public void onDelete() {
                        safeCodeWarningShown = false;
                        ARouter.getInstance()
                                .build("/app/activity/securityCode")
                                .withString("userId", userInfo.userId)
                                .navigation();
                    }
                });
                safeCodeChangeDialog.show();
            } else {
                sendPersonCard(data, status, snapChatType, time);
            }
        }
    }

    private void sendPersonCard(Intent data, SnapChatStatus status, int snapChatType, long time) {
        // Card type is 1. The user fields are copied only when the contact carries userInfo,
        // otherwise they stay unset. The message is published to the session topic and also
        // appended to the list.
        Contacts contact = data.getParcelableExtra("parcelableData");
        if (contact != null) {
            LogUtils.i("chat_debug", "选择的名片=" + GsonUtils.toJson(contact));
            CardMessageContent cardMessageContent = new CardMessageContent();
            cardMessageContent.cardType = 1;
            if (contact.userInfo != null) {
                cardMessageContent.userid = contact.userInfo.userId;
                cardMessageContent.nickName = contact.userInfo.nickName;
                cardMessageContent.portrait = contact.userInfo.portrait;
                cardMessageContent.userAccount = contact.userInfo.getDisplayAccount();
            }

            Message personCardMessage = new MessageBuilder.Builder()
                    .setDeviceId(AndroidUtils.getDeviceId(getActivity()))
                    .setMsgId(MessageIdUtils.getMsgId())
                    .setSenderId(UserInfoUtil.getUserId())
                    .setReceiverId(session.receiveId)
                    .setSessionId(session.sessionKey)
                    .setSessionType(session.sessionType)
                    .setMsgStatus(MessageStatus.status(MessageStatus.NORMAL.getValue()))
                    .setSnapChatStatus(status)
                    .build().createPersonCardMessage(cardMessageContent, snapChatType, time);
            IMManager.getInstance().sendMessage(session.topic, personCardMessage);
            updateMsgList(personCardMessage);
        }
    }

    @Override
    public void deleteSelectMessage() {
        getPresent().deleteSelectMessage();
    }

    @Override
    public void storeSelectMessage() {
        getPresent().storeSelectMessage();
    }

    @Override
    public void shareSelectMessage() {
        getPresent().shareSelectMessage();
    }

    @Override
    public void onSendMessage(Editable editable, List<String> ids) {
        // Entry point for plain text. It runs the shared gate and, when a warning is pending, the
        // shared dialog before sendTextMessage.
        if (canSendMessage()) return;
        if (safeCodeWarningShown) {
            prepareSafeCodeDialog();
            safeCodeChangeDialog.setActionListener(new DeleteDialog.IOnActionListener() {
                @Override
                public void onCancel() {
                    safeCodeWarningShown = false;
                    sendTextMessage(editable, ids);
                }

                @Override
                public void onDelete() {
                    safeCodeWarningShown = false;
                    ARouter.getInstance()
                            .build("/app/activity/securityCode")
                            .withString("userId", userInfo.userId)
                            .navigation();
                }
            });
            safeCodeChangeDialog.show();
        } else {
            sendTextMessage(editable, ids);
        }
    }

    private void sendTextMessage(Editable editable, List<String> ids) {
        // The snap settings come from groupInfo for groups and userInfo for friends. For example,
        // a snapchatSecond of 30 gives Burn, chatType 2 and time 30, and 0 gives Normal, 1 and 0.
        // Type 5, or missing info, leaves status null, chatType 1 and time 0.
        SnapChatStatus status = null;
        long time = 0;
        int chatType = 1;
        int notifyType = 0;
        if (session.sessionType == 3 && groupInfo != null) {
            status = groupInfo.snapchatSecond == 0 ? SnapChatStatus.Normal : SnapChatStatus.Burn;
            chatType = groupInfo.snapchatSecond == 0 ? 1 : 2;
            time = groupInfo.snapchatSecond;
        } else if (session.sessionType == 2 && userInfo != null) {
            status = userInfo.snapchatSecond == 0 ? SnapChatStatus.Normal : SnapChatStatus.Burn;
            chatType = userInfo.snapchatSecond == 0 ? 1 : 2;
            time = userInfo.snapchatSecond;
        }
        // notifyType 2 marks a message that carries mentions. With no ids it is 0.
        notifyType = ids != null && ids.size() > 0 ? 2 : 0;
        Message textMessage = new MessageBuilder.Builder()
                .setDeviceId(AndroidUtils.getDeviceId(getActivity()))
                .setMsgId(MessageIdUtils.getMsgId())
                .setSenderId(UserInfoUtil.getUserId())
                .setReceiverId(session.receiveId)
                .setSessionId(session.sessionKey)
                .setSessionType(session.sessionType)
                .setTopic(session.topic)
                .setNotifyType(notifyType)
                .setNotifyUsers(ids)
                .setMsgStatus(MessageStatus.status(MessageStatus.NORMAL.getValue()))
                .setSnapChatStatus(status)
                .build().createTextMessage(replaceSensitiveWords(editable.toString()), chatType, time);
        // Published first, then shown locally. The own-device echo is skipped in
        // onSessionMessageReceive, so the message is not added twice.
        IMManager.getInstance().sendMessage(session.topic, textMessage);
        updateMsgList(textMessage);
        inputPanel.clearInput();
    }

    @Override
    public UIMessage updateMsgList(Message message) {
        // Always returns a UIMessage wrapper so callers can set its status. In search mode it is
        // not added to the list.
        UIMessage uiMessage = new UIMessage(message);
        if (!isSearchMode()) {
            getPresent().getChatMsgAdapter().addData(uiMessage);
            // Scrolls down only when the list was already at the bottom, so someone reading older
            // messages is not moved.
            if (msgRecyclerView != null && !msgRecyclerView.canScrollVertically(1)) {
                scrollToBottom();
            }
        }
        return uiMessage;
    }

    @Override
    public void onSendQuoteMessage(Editable text, Message quoteMessage, List<String> ids) {
        // Quote replies use the same gate and safe-code dialog as plain text.
        if (canSendMessage()) return;
        if (safeCodeWarningShown) {
            prepareSafeCodeDialog();
            safeCodeChangeDialog.setActionListener(new DeleteDialog.IOnActionListener() {
                @Override
                public void onCancel() {
                    safeCodeWarningShown = false;
                    sendQuoteMessage(text, quoteMessage, ids);
                }

                @Override
                public void onDelete() {
                    safeCodeWarningShown = false;
                    ARouter.getInstance()
                            .build("/app/activity/securityCode")
                            .withString("userId", userInfo.userId)
                            .navigation();
                }
            });
            safeCodeChangeDialog.show();
        } else {
            sendQuoteMessage(text, quoteMessage, ids);
        }
    }

    /**
     * Same snap-chat and mention setup as sendTextMessage. The only difference is that the quoted
     * message is attached through createQuoteMessage.
     */
    private void sendQuoteMessage(Editable text, Message quoteMessage, List<String> ids) {
        SnapChatStatus status = null;
        long time = 0;
        int chatType = 1;
        if (session.sessionType == 3 && groupInfo != null) {
            status = groupInfo.snapchatSecond == 0 ? SnapChatStatus.Normal : SnapChatStatus.Burn;
            chatType = groupInfo.snapchatSecond == 0 ? 1 : 2;
            time = groupInfo.snapchatSecond;
        } else if (session.sessionType == 2 && userInfo != null) {
            status = userInfo.snapchatSecond == 0 ? SnapChatStatus.Normal : SnapChatStatus.Burn;
            chatType = userInfo.snapchatSecond == 0 ? 1 : 2;
            time = userInfo.snapchatSecond;
        }
        int notifyType = ids != null && ids.size() > 0 ? 2 : 0;
        Message textMessage = new MessageBuilder.Builder()
                .setDeviceId(AndroidUtils.getDeviceId(getActivity()))
                .setMsgId(MessageIdUtils.getMsgId())
                .setSenderId(UserInfoUtil.getUserId())
                .setReceiverId(session.receiveId)
                .setSessionId(session.sessionKey)
                .setSessionType(session.sessionType)
                .setTopic(session.topic)
                .setNotifyType(notifyType)
                .setNotifyUsers(ids)
                .setMsgStatus(MessageStatus.status(MessageStatus.NORMAL.getValue()))
                .setSnapChatStatus(status)
                .build().createQuoteMessage(replaceSensitiveWords(text.toString()), chatType, time, quoteMessage);
        IMManager.getInstance().sendMessage(session.topic, textMessage);
        updateMsgList(textMessage);
        inputPanel.clearInput();
    }

    @Override
    public void onSendVoiceMessage(String path, String target, long duration, long sampleRate) {
        // Voice messages use the same gate and safe-code dialog before sendVoiceMessage2.
        if (canSendMessage()) return;
        if (safeCodeWarningShown) {
            prepareSafeCodeDialog();
            safeCodeChangeDialog.setActionListener(new DeleteDialog.IOnActionListener() {
                @Override
                public void onCancel() {
                    safeCodeWarningShown = false;
                    sendVoiceMessage2(path, target, duration, sampleRate);
                }

                @Override
                public void onDelete() {
                    safeCodeWarningShown = false;
                    ARouter.getInstance()
                            .build("/app/activity/securityCode")
                            .withString("userId", userInfo.userId)
                            .navigation();
                }
            });
            safeCodeChangeDialog.show();
        } else {
            sendVoiceMessage2(path, target, duration, sampleRate);
        }
    }

    /**
     * Works out the same snap-chat values as the text paths, then hands building, sending and list
     * insertion to the presenter.
     */
    private void sendVoiceMessage2(String path, String target, long duration, long sampleRate) {
        SnapChatStatus status = null;
        int chatType = 1;
        long time = 0;
        if (session.sessionType == 3 && groupInfo != null) {
            status = groupInfo.snapchatSecond == 0 ? SnapChatStatus.Normal : SnapChatStatus.Burn;
            chatType = groupInfo.snapchatSecond == 0 ? 1 : 2;
            time = groupInfo.snapchatSecond;
        } else if (session.sessionType == 2 && userInfo != null) {
            status = userInfo.snapchatSecond == 0 ? SnapChatStatus.Normal : SnapChatStatus.Burn;
            chatType = userInfo.snapchatSecond == 0 ? 1 : 2;
            time = userInfo.snapchatSecond;
        }
        getPresent().sendVoiceMessage(session, path, target, duration, sampleRate, status, chatType, time);
    }

    /**
     * 上报会话已读，同步到自己的其他设备，并清空本地未读数
     */
    private void sendSessionRead(SessionListResponse localSession, String span) {
        LogUtils.i("chat_debug", "clearSession=" + GsonUtils.toJson(localSession));
        // The first message returned for receiveId is used as the read position. When there is
        // none, nothing is reported or sent, but the counters below are still reset.
        List<Message> lastMessages = MessageHelper.getInstance()
                .getLastMessageListByUserId(getActivity(), session.receiveId);
        String msgId;
        if (lastMessages != null && lastMessages.size() != 0) {
            msgId = lastMessages.get(0).msgId;
        } else {
            msgId = null;
        }
        if (!TextUtils.isEmpty(msgId)) {
            getPresent().reportLastMsg(msgId, localSession.receiveId, String.valueOf(localSession.sessionType));
            Message sessionReadMessage = new MessageBuilder.Builder()
                    .setSessionId(session.sessionKey)
                    .setMsgId(MessageIdUtils.getMsgId())
                    .setDeviceId(AndroidUtils.getDeviceId(getActivity()))
                    .setSenderId(UserInfoUtil.getUserId())
                    .setReceiverId(session.receiveId)
                    .setSessionType(session.sessionType)
                    .setExtraContent(new SessionReadExtraContent(span, msgId, String.valueOf(localSession.unReadNum),
                            String.valueOf(localSession.unCommandReadNum)))
                    .build().createSessionReadMessage();
            // Published on the user's own all-device topic so their other devices can clear this
            // session too.
            IMManager.getInstance().sendMessage("user/all/device/" + UserInfoUtil.getUserId(), sessionReadMessage);
        }
        // The stored conversation always ends with zero unread, no mention and no group notice,
        // whatever happened above.
        localSession.unReadNum = 0;
        localSession.unCommandReadNum = 0;
        localSession.mention = false;
        localSession.groupNotify = false;
        ConversationsHelper.getInstance().updateConversation(getActivity().getContentResolver(), localSession);
    }

    private void markSessionRead() {
        if (session == null) {
            return;
        }
        // Does nothing until IMUtils reports MQTT and the message list as ready. The release event
        // is posted before the counters are read from storage.
        if (IMUtils.isMqttAndMessageListSuccess()) {
            EventBus.getDefault().post(new ChatEvent("release_unread_num", session.sessionKey));
            SessionListResponse session = ConversationsHelper.getInstance().querySessionBySessionId(getActivity(), this.session.sessionKey);
            if (session != null && (hasIncomingMessage || session.unReadNum > 0 || session.unCommandReadNum > 0)) {
                sendSessionRead(session, "exitChat");
            }
        }
    }

    private void syncLocalSession() {
        // When a row exists and has unread messages, it is reported as read. When no row exists
        // yet, a clone of the session is inserted, so the original field object is not stored as
        // the row.
        SessionListResponse localSession = ConversationsHelper.getInstance().querySessionBySessionId(getActivity(), session.sessionKey);
        if (localSession != null) {
            LogUtils.i("chat_debug", "local_session=" + GsonUtils.toJson(localSession));
            if ((localSession.unReadNum > 0 || localSession.unCommandReadNum > 0) && IMUtils.isMqttAndMessageListSuccess()) {
                sendSessionRead(localSession, "enterChat");
            }
        } else {
            try {
                SessionListResponse conversationList = (SessionListResponse) session.clone();
                ConversationsHelper.getInstance().addOneConversation(getActivity().getContentResolver(), conversationList);
            } catch (CloneNotSupportedException e) {
                LogUtils.e(logTag, "createSession: " + e);
            }
        }
    }

    /**
     * Passing false does not always hide the banner: it stays visible while the session still has
     * groupNotify set.
     */
    private void setAnnounceVisible(boolean visible) {
        if (visible) {
            announce.setVisibility(View.VISIBLE);
        } else {
            announce.setVisibility(session.groupNotify ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onSendSuccess(Message message, boolean success) {
        LogUtils.i("chat_debug", "chat==发送成功message=" + GsonUtils.toJson(message));
        // Filters run in order: keep-alive, recall, hidden, this device's read receipts, ignored
        // types, then announcements. Each returns early, so only ordinary messages reach the list
        // logic below.
        if (IMUtils.isKeepAliveMsg(message)) return;

        if (getPresent().interceptRecallMsg(message, success)) { // 撤回消息
            return;
        }
        if (isHiddenMessage(message)) return;

        if (handleReadReceipt(message)) return;
        if (shouldIgnoreMessage(message)) return;

        // 公告消息
        if (handleAnnounceMessage(message)) return;

        if (success && message != null) {
            hasIncomingMessage = true;
            // A type 5 message sent from a different session type toggles the presenter's loading
            // dialog: hidden on success here and on failure in the else branch.
            if (message.sessionType == 5 && this.session.sessionType != 5) {
                getPresent().loadingDialogStatus(true);
            }

            UIMessage uiMessage = getPresent().getUIMessageByMsgId(message.msgId);
            if (uiMessage != null) {
                // A message already marked READED keeps its status. Otherwise its snap countdown
                // starts from now and it becomes NORMAL.
                if (uiMessage.getMessageStatus() != MessageStatus.READED && uiMessage.message.content != null) {
                    uiMessage.setRemainTime(uiMessage.message.content.snapChatTime, System.currentTimeMillis());
                    uiMessage.setMessageStatus(MessageStatus.NORMAL);
                    getPresent().getChatMsgAdapter().notifyItemChanged(getPresent().getIndexByMsgId(message.msgId, false));
                    scrollToBottom();
                }
            } else {
                // A message with no row yet is added only in normal mode and only when its
                // sessionId equals this session's topic.
                if (isSearchMode()) return;
                if (TextUtils.isEmpty(message.sessionId) || session == null || TextUtils.isEmpty(session.topic)) return;
                if (!TextUtils.equals(session.topic, message.sessionId)) return;
                UIMessage tmpMessage = new UIMessage(message);
                if (tmpMessage.getMessageStatus() != MessageStatus.READED && tmpMessage.message.content != null) {
                    tmpMessage.setRemainTime(tmpMessage.message.content.snapChatTime, System.currentTimeMillis());
                    tmpMessage.setMessageStatus(MessageStatus.NORMAL);
                }
                getPresent().getChatMsgAdapter().addData(tmpMessage);
                scrollToBottom();
            }
        } else {
            if (message.sessionType == 5 && this.session.sessionType != 5) {
                getPresent().loadingDialogStatus(false);
            }
        }
    }

    @Override
    public void onSendFailed(Message message, int reason) {
        LogUtils.i(logTag, "onSendFailed: " + message.msgId + " " + reason);
        if (message == null) return;

        // An existing row becomes FAILED in place. A new failed message is added only if it is
        // visible and belongs to this topic.
        UIMessage uiMessage = getPresent().getUIMessageByMsgId(message.msgId);
        if (uiMessage != null) {
            uiMessage.setMessageStatus(MessageStatus.FAILED);
            getPresent().getChatMsgAdapter().notifyItemChanged(getPresent().getIndexByMsgId(message.msgId, false));
        } else {
            if (isSearchMode()) return;
            if (isHiddenMessage(message)) return;
            if (TextUtils.isEmpty(message.sessionId) || session == null || TextUtils.isEmpty(session.topic)) return;
            if (!TextUtils.equals(session.topic, message.sessionId)) return;
            UIMessage tmpMessage = new UIMessage(message);

            tmpMessage.setMessageStatus(MessageStatus.FAILED);
            getPresent().getChatMsgAdapter().addData(tmpMessage);
            scrollToBottom();
        }
    }

    @Override
    public void onUploadSuccess(Message message) {
        LogUtils.i(logTag, "onUploadSuccess: " + message.msgId);
        if (message == null) return;
        // After the upload, the row holds the returned message object and shows SENDING until
        // onSendSuccess or onSendFailed arrives.
        UIMessage uiMessage = getPresent().getUIMessageByMsgId(message.msgId);
        if (uiMessage != null) {
            uiMessage.setMessageStatus(MessageStatus.SENDING);
            uiMessage.message = message;
            getPresent().getChatMsgAdapter().notifyItemChanged(getPresent().getIndexByMsgId(message.msgId, false));
        } else {
            if (isSearchMode()) return;
            if (TextUtils.isEmpty(message.sessionId) || session == null || TextUtils.isEmpty(session.topic)) return;
            if (!TextUtils.equals(session.topic, message.sessionId)) return;
            UIMessage tmpMessage = new UIMessage(message);
            tmpMessage.setMessageStatus(MessageStatus.SENDING);
            tmpMessage.message = message;
            getPresent().getChatMsgAdapter().addData(tmpMessage);
            scrollToBottom();
        }
    }

    @Override
    public void onSessionMessageReceive(List<Message> list) {
        if (list == null) return;
        LogUtils.e("chat_debug", "onSessionMessageReceive=" + GsonUtils.toJson(list));

        for (Message message : list) {
            // Call messages skip every filter and are inserted or updated by msgId.
            if (IMUtils.isCallMessage(message)) { // 通话消息
                addOrUpdateMessage(message);
            } else {
                // Messages sent from this same account and device were already appended when sent,
                // so they are skipped.
                if (message.senderId.equals(UserInfoUtil.getUserId())
                        && message.deviceId.equals(AndroidUtils.getDeviceId(getActivity()))) { // 自己发送的消息（主动发送或多端发送）
                    continue;
                }

                // Set before the recall and read filters, so a recall or read notice alone still
                // counts as traffic for the session-read report.
                hasIncomingMessage = true;

                if (getPresent().interceptRecallMsg(message, true)) { // 撤回消息
                    continue;
                }

                if (getPresent().interceptReadMsg(message)) continue; // 已读消息

                if (isHiddenMessage(message)) {  // 隐藏消息
                    continue;
                }

                // Tip handlers run before the message is appended so group state, roles and snap
                // settings are already current when the tip row is drawn.
                sendReadReceipt(message);
                handleGroupStatusTip(message);
                handleManagerTip(message);
                handleSnapChatTip(message);
                handleMemberAdded(message);
                handleTipMessage(message);

                // The wrapper returned by updateMsgList is marked NORMAL even in search mode,
                // where it is not added to the list.
                updateMsgList(message).setMessageStatus(MessageStatus.NORMAL);
                if (message.content instanceof AnnounceMessageContent) {
                    setAnnounceVisible(true);
                    saveGroupNotice((AnnounceMessageContent) message.content);
                }
            }
        }
    }

    private void handleTipMessage(Message message) {
        if (message.msgType == 1103 && message.content instanceof TipMessageContent) {
            TipMessageContent content = (TipMessageContent) message.content;
            // Every tip type here except 15 needs groupInfo, because those branches change or read
            // it.
            if (groupInfo == null && content.tipType != 15) return;
            // Types 9 and 10 apply only when the current user is the one named in the tip JSON.
            // They set shutUp to 2 or 1 in memory and in the group table, then apply the talk
            // rules again.
            if (content.tipType == 9) {
                TipGroupManager manager = GsonUtils.fromJson(content.tipJson, TipGroupManager.class);
                if (manager != null && TextUtils.equals(manager.userId, UserInfoUtil.getUserId())) {
                    groupInfo.shutUp = 2;
                    notifyGroupChanged();

                    ContentValues values = new ContentValues();
                    values.put("shutUp", 2);
                    GroupHelper.getInstance().updateGroupByGid(getActivity().getContentResolver(), values, groupInfo.gid);
                }
            } else if (content.tipType == 10) {
                TipGroupManager manager = GsonUtils.fromJson(content.tipJson, TipGroupManager.class);
                if (manager != null && TextUtils.equals(manager.userId, UserInfoUtil.getUserId())) {
                    groupInfo.shutUp = 1;
                    notifyGroupChanged();

                    ContentValues values = new ContentValues();
                    values.put("shutUp", 1);
                    GroupHelper.getInstance().updateGroupByGid(getActivity().getContentResolver(), values, groupInfo.gid);
                }
            } else if (content.tipType == 11 || content.tipType == 12) {
                // Types 11 and 12 reload the pinned list. The second argument is false when the
                // tip text contains the localized unpin string.
                getPresent().groupTopList(groupInfo.gid, content.tipText.contains(getResources().getString(R.string.untop_chat)) ? false : true);
            } else if (content.tipType == 15) {
                if (llTopMsg != null) {
                    llTopMsg.setVisibility(View.GONE);
                }
            } else if (content.tipType == 13) {
                // Types 13 and 14 switch protection mode, which clickAvatar checks before opening
                // ordinary members' profiles.
                groupInfo.protectionMode = 1;
            } else if (content.tipType == 14) {
                groupInfo.protectionMode = 0;
            }
        }
    }

    private void handleMemberAdded(Message message) {
        if (groupInfo == null) {
            return;
        }
        if (message.msgType == 1103 && message.content instanceof TipMessageContent) {
            TipMessageContent content = (TipMessageContent) message.content;
            // Tip type 2 increases the member count by one and redraws the title.
            if (content.tipType == 2) {
                groupInfo.membercount++;
                refreshHeader();
            }
        }
    }

    private void handleSnapChatTip(Message message) {
        if (message.msgType == 1103 && message.content instanceof TipMessageContent) {
            TipMessageContent content = (TipMessageContent) message.content;
            if (content.tipType == 7) {
                // Type 7 sets the burn time from the tip JSON and type 8 clears it. The snap-chat
                // getters, and so later sends, pick up the change.
                TipSnapChat tipSnapChat = GsonUtils.fromJson(content.tipJson, TipSnapChat.class);
                if (session.sessionType == 2 && userInfo != null) {
                    userInfo.snapchatSecond = tipSnapChat.time;
                } else if (session.sessionType == 3 && groupInfo != null) {
                    groupInfo.snapchatSecond = tipSnapChat.time;
                }
            } else if (content.tipType == 8) {
                if (session.sessionType == 2 && userInfo != null) {
                    userInfo.snapchatSecond = 0L;
                } else if (session.sessionType == 3 && groupInfo != null) {
                    groupInfo.snapchatSecond = 0L;
                }
            }
        }
    }

    private void handleManagerTip(Message message) {
        if (message.msgType == 1103 && message.content instanceof TipMessageContent) {
            if (groupInfo == null) {
                return;
            }
            TipMessageContent content = (TipMessageContent) message.content;
            // Type 5 promotes the users named in the tip and type 6 demotes them. The value stored
            // in the group table is 1 or 0.
            if (content.tipType == 5) {
                TipGroupManager tipGroupManager = GsonUtils.fromJson(content.tipJson, TipGroupManager.class);
                String userId = tipGroupManager.userId;
                ContentValues values = new ContentValues();
                values.put("type", 1);
                updateGroupRole(userId, values, true);
            } else if (content.tipType == 6) {
                TipGroupManager tipGroupManager = GsonUtils.fromJson(content.tipJson, TipGroupManager.class);
                String userId = tipGroupManager.userId;
                ContentValues values = new ContentValues();
                values.put("type", 0);
                updateGroupRole(userId, values, false);
            }
        }

    }

    private void updateGroupRole(String userId, ContentValues values, boolean add) {
        if (!TextUtils.isEmpty(userId)) {
            // The userId field holds ids separated by '|'. For example "a|b|me" gives three ids.
            // The current user's own entry also updates groupInfo.role, the stored group, the
            // whole list and a SetManagerEvent.
            String[] userIds = userId.split("[|]");
            List<GroupManagerResponse> managerList = new ArrayList<>();
            for (String id : userIds) {
                if (id.equals(UserInfoUtil.getUserId())) {
                    groupInfo.role = add ? 1 : 0;
                    notifyGroupChanged();
                    GroupHelper.getInstance().updateGroupByGid(getActivity().getContentResolver(), values, IMUtils.getIdFromTopic(session.sessionKey));
                    getPresent().getChatMsgAdapter().notifyDataSetChanged();
                    EventBus.getDefault().post(new SetManagerEvent(add, groupInfo.gid));
                }
                GroupManagerResponse group = new GroupManagerResponse(id, add ? 1 : 0);
                managerList.add(group);
            }
            // Every id, including the current user's, is passed to the adapter with role 1 when
            // adding and 0 when removing.
            getPresent().getChatMsgAdapter().addOrRemoveManage(add, managerList);
        }
    }

    private void handleGroupStatusTip(Message message) {
        if (groupInfo == null) {
            return;
        }
        if (message.msgType == 1103) {
            if (message.content instanceof TipMessageContent) {
                TipMessageContent content = (TipMessageContent) message.content;
                // Tip type 3 sets group status 2 and type 4 sets 0, and the input panel is updated
                // to match.
                if (content.tipType == 3) {
                    groupInfo.status = 2;
                    notifyGroupChanged();
                } else if (content.tipType == 4) {
                    groupInfo.status = 0;
                    notifyGroupChanged();
                }
            }
            // Any group tip redraws the whole list for managers, meaning any role other than 0.
            if (groupInfo.role != 0) {
                getPresent().getChatMsgAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Applies the talk rules to the input panel, then posts the group object itself on EventBus,
     * except in search mode.
     */
    private void notifyGroupChanged() {
        onDisTalk(groupInfo);
        if (!isSearchMode()) {
            EventBus.getDefault().post(groupInfo);
        }
    }

    /**
     * In a status-2 group, role-0 members get the first disabled text. Otherwise shutUp 2 disables
     * input with the second text whatever the status or role, and every remaining case enables
     * input.
     */
    public void onDisTalk(GroupInfoResponse groupInfo) {
        if (groupInfo == null) return;
        if (groupInfo.status == 2) {
            if (groupInfo.role == 0) {
                disableGroupTalk(true);
            } else {
                if (groupInfo.shutUp == 2) {
                    disableGroupTalk(false);
                } else {
                    enableInputPanel();
                }
            }
        } else {
            if (groupInfo.shutUp == 2) {
                disableGroupTalk(false);
            } else {
                enableInputPanel();
            }
        }
    }

    /**
     * true chooses the group_talk_disable text and false chooses group_talk_disable2. Nothing is
     * done while groupInfo is null.
     */
    private void disableGroupTalk(boolean talk) {
        if (groupInfo != null) {
            inputPanel.disableInput(talk ? R.string.group_talk_disable : R.string.group_talk_disable2);
        }
    }

    private void enableInputPanel() {
        inputPanel.enableInput();
    }

    @OnTouch({R.id.contentLayout, R.id.inputPanel})
    boolean onTouch(View view, MotionEvent event) {
        // A touch normally collapses the input panel, but not right after an avatar long click.
        if (!longClickActive) {
            inputPanel.closeConversationInputPanel();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // obtain makes a copy, so the stored event stays valid after the framework reuses
                // the original.
                downEvent = MotionEvent.obtain(event);
                break;
            // ACTION_UP clears the long-click flag and falls through to the empty default case.
            case MotionEvent.ACTION_UP:
                longClickActive = false;
            default:
                break;
        }
        // Returning false lets the list and panel still handle the same touch.
        return false;
    }

    @OnClick(R.id.iv_back)
    public void back() {
        getActivity().finish();
    }

    @OnClick(R.id.llTopMsg)
    public void llTopMsg() {
        // Shows the pinned messages with the presenter's current manager list.
        TopMsgDialog dialog = new TopMsgDialog(getActivity(), groupInfo);
        dialog.setManagerList(getPresent().getManagerList());
        dialog.show();
    }

    @OnClick(R.id.announce)
    public void groupAnnounce() {
        // Ignores fast double taps. After opening the notice screen, the banner is hidden.
        if (DoubleUtils.isFastDoubleClick()) return;
        ARouter.getInstance().build("/app/activity/groupAnnounce")
                .withParcelable("group_info", groupInfo).navigation();
        announce.setVisibility(View.GONE);
    }

    @OnClick(R.id.cancelMulti)
    public void cancelMulti() {
        resetMultiView(false);
    }

    @OnClick(R.id.iv_more)
    public void more() {
        // The destination depends on session type: group settings, friend settings, or a record
        // search for type 5. Nothing happens until the matching info has loaded.
        if (session.sessionType == 3 && groupInfo != null) {
            ARouter.getInstance().build("/app/activity/groupChatMore")
                    .withParcelable("group_info", groupInfo)
                    .withString("sensitiveWords", groupSensitiveWords)
                    .navigation();
        } else if (session.sessionType == 2 && userInfo != null) {
            ARouter.getInstance().build("/app/activity/singleChatMore")
                    .withString("userId", userInfo.userId)
                    .withParcelable("userInfo", userInfo)
                    .navigation();
        } else if (session.sessionType == 5 && userInfo != null) {
            ARouter.getInstance().build("/app/activity/searchMessageRecord").withParcelable("userInfo", userInfo)
                    .withInt("sessionType", 5)
                    .navigation();
        }
    }

    /**
     * Called by the host activity with its results. The snap settings are worked out once and
     * shared by the send handlers. Requests 188, 101 and 100 send media, a contact card or a file,
     * and 102 inserts a mention. Each handler returns when data is null.
     */
    public void onActivityResults(int requestCode, int resultCode, Intent data) {
        SnapChatStatus status = getSnapChatStatus();
        int snapChatType = getSnapChat();
        long time = getSnapChatTime();
        if (requestCode == 188) {
            sendMedia(data, status, snapChatType, time);
            scrollToBottom();
        } else if (requestCode == 101) {
            handleContactResult(data, status, snapChatType, time);
        } else if (requestCode == 102) {
            applyAitMember(data);
        } else if (requestCode == 100) {
            sendSelectedFile(data, status, snapChatType, time);
            scrollToBottom();
        }
    }

    private void sendReadReceipt(Message message) {
        // Receipts are only for other people's non-call messages. The receipt is built with
        // session type 2 and display type 2.
        if (IMUtils.isCallMessage(message)) return;
        if (!message.senderId.equals(UserInfoUtil.getUserId())) {
            Message readReceiptMessage = new MessageBuilder.Builder()
                    .setDeviceId(AndroidUtils.getDeviceId(getActivity()))
                    .setMsgId(MessageIdUtils.getMsgId())
                    .setSenderId(UserInfoUtil.getUserId())
                    .setReceiverId(session.receiveId)
                    .setSessionId(session.sessionKey)
                    .setSessionType(2)
                    .setMsgStatus(MessageStatus.status(MessageStatus.NORMAL.getValue()))
                    .setDisplayType(2)
                    .build().createMsgReadMessage(message.msgId);

            // In friend sessions with read-back enabled, the receipt is sent at once unless the
            // app is in the background or paused, in which case the message is held. With
            // read-back off, it is only recorded locally as NOSENDREAD.
            if (session.sessionType == 2) {
                if (UserInfoUtil.getMessagereadback()) {
                    // 如果app正处于后台状态
                    if (AppConstant.isBackground || paused) {
                        deferredReadMessages.add(message);
                    } else {
                        message.readTimestamp = message.readTimestamp != 0 ? message.readTimestamp : System.currentTimeMillis();
                        IMManager.getInstance().sendMessage(session.topic, readReceiptMessage);
                    }
                } else {
                    message.readTimestamp = message.readTimestamp != 0 ? message.readTimestamp : System.currentTimeMillis();
                    MessageHelper.getInstance().updateReadMsgType(readReceiptMessage, session.receiveId,
                            MessageStatus.NOSENDREAD.getValue());
                }
            } else if (session.sessionType == 3) {
                if (AppConstant.isBackground || paused) {
                    deferredReadMessages.add(message);
                } else {
                    message.readTimestamp = message.readTimestamp != 0 ? message.readTimestamp : System.currentTimeMillis();
                    MessageHelper.getInstance().updateReadMsgType(readReceiptMessage, session.receiveId,
                            MessageStatus.NOSENDREAD.getValue());
                }
            }
        }
    }

    @Override
    public void clickAvatar(int position) {
        if (groupInfo != null) {
            // With protection mode 1, role-0 members get a toast instead of opening the avatar.
            if (groupInfo.protectionMode == 1) {
                if (groupInfo.role == 0) {
                    ToastUtils.show(R.string.open_protect_mode);
                    return;
                }
            }
        }
        getPresent().clickedAvatar(position);
    }

    @Override
    public void setEnableRefresh(boolean enable) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnableRefresh(enable);
        }
    }

    @Override
    public boolean canAitShow() {
        // @ is offered only when groupInfo has shutUp 1.
        return groupInfo != null && groupInfo.shutUp == 1;
    }

    @Override
    public void singleHeadLongClick(String userId) {
        longClickActive = true;
        inputPanel.singleHeadLongClick(userId);
    }

    @Override
    public void showQuotePanel(Message message) {
        if (inputPanel != null) {
            inputPanel.showQuotePanel(message);
        }
    }

    @Override
    public void hideQuotePanel(boolean isDelete, String msgId) {
        // Hides the quote panel only when it quotes the message with this id, so unrelated
        // deletions or recalls leave it open.
        if (inputPanel.hasQuote() && inputPanel.getQuoteMessage().msgId.equals(msgId)) {
            inputPanel.hideQuotePanel(isDelete);
        }
    }

    @Override
    public void resetMultiView(boolean show) {
        // Switches the panel's select-all bar and the cancel label together, and tells the
        // presenter the new mode.
        if (show) {
            inputPanel.showSelectAllPanel();
        } else {
            inputPanel.hideSelectAllPanel();
        }

        cancelMulti.setVisibility(show ? View.VISIBLE : View.GONE);
        getPresent().setShowSelectAll(show);
    }

    @Override
    public void headLongClickAit(String nickName, String userId) {
        if (inputPanel != null) inputPanel.headLongClickAit(nickName, userId);
    }

    /**
     * Returns true when it handled the back press: first by closing an attached input panel, then
     * by leaving multi-select. Otherwise the host handles it.
     */
    public boolean onBackPressed() {
        if (inputAware.getCurrentInput() != null) {
            inputAware.hideAttachedInput(true);
            inputPanel.closeConversationInputPanel();
            return true;
        }
        if (getPresent().getChatMsgAdapter().isShowSelectAll()) {
            // 多选
            resetMultiView(false);
            return true;
        }
        return false;
    }

    private void showDeleteBothSideDialog() {
        // Built once. The listener is set again on each show, and delete clears this friend's
        // records and leaves the chat.
        if (clearRecordsDialog == null) {
            clearRecordsDialog = new DeleteDialogBuilder()
                    .setTitleText(getString(R.string.dialog_delete_both_side_title))
                    .setCancelText(getString(R.string.cancel))
                    .setContentText(getString(R.string.dialog_delete_both_side_content))
                    .setDeleteText(getString(R.string.assure_delete))
                    .setDeleteBackground(R.drawable.shape_btn_delete)
                    .build(getActivity());
        }
        clearRecordsDialog.setActionListener(new DeleteDialog.IOnActionListener() {
            @Override
            public void onCancel() {
                clearRecordsDialog.dismiss();
            }

            @Override
            public void onDelete() {
                clearAndDeleteChat();
            }
        });
        clearRecordsDialog.show();
    }

    @Override
    public boolean isManagerLongClickAvatar() {
        // Sets longClickActive as a side effect. It returns true only for managers, meaning a
        // group with a role other than 0.
        longClickActive = true;
        return groupInfo != null && groupInfo.role != 0;
    }

    @Override
    public boolean isMemberLongClickAvatar() {
        longClickActive = true;
        // Sets longClickActive as well. It returns true only in a group with status 0 and shutUp
        // 1.
        return groupInfo != null
                && groupInfo.status == 0
                && groupInfo.shutUp == 1;
    }

    @Override
    public boolean currentUserIsManager() {
        return session.sessionType == 3 && groupInfo != null && groupInfo.role != 0;
    }

    @OnClick(R.id.tag)
    public void personalCard() {
        // Opens the peer's profile, using the id from the topic and friend_from_way 4.
        ARouter.getInstance()
                .build("/app/activity/userInfo")
                .withString("userId", IMUtils.getIdFromTopic(session.topic))
                .withBoolean("isFriend", true)
                .withInt("friend_from_way", 4)
                .navigation();
    }

    @OnClick(R.id.iv_safety_warning_close)
    public void warningClose() {
        // Closing the warning shows the code row only when the user's safe-code display setting is
        // on.
        llSafetyWarning.setVisibility(View.GONE);
        llSafetyInfo.setVisibility(UserInfoUtil.getUserSafeCodeShow() ? View.VISIBLE : View.GONE);
    }

    @OnClick({R.id.tv_safety_code, R.id.iv_safety_true})
    public void llSafetyInfo() {
        if (userInfo == null) {
            return;
        }
        ARouter.getInstance()
                .build("/app/activity/securityCode")
                .withString("userId", userInfo.userId)
                .navigation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void call(CallExt callExt) {
        // The call helper receives the session, the peer and the content layout.
        CallHelper.call(getActivity(), session, userInfo, contentLayout);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteBothSide(DeleteExt deleteExt) {
        showDeleteBothSideDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTopList(NoTopMsgEvent event) {
        llTopMsg.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateShareMsgList(ShareMessageEvent event) {
        // Adds a shared message only outside search mode, for this topic, and only if no row
        // already has the same msgId.
        if (isSearchMode()) return;
        String curSessionId = event.topic;
        if (TextUtils.isEmpty(curSessionId)) return;
        if (session == null || TextUtils.isEmpty(session.topic)) return;
        if (!curSessionId.equals(session.topic)) return;

        LogUtils.i("chat_debug", "share success ,add to list");
        if (getPresent().getUIMessageByMsgId(event.message.msgId) != null) return;

        UIMessage uiMessage = new UIMessage(event.message);
        uiMessage.setMessageStatus(MessageStatus.NORMAL);
        getPresent().getChatMsgAdapter().addData(uiMessage);
        scrollToBottom();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void groupSensitiveWords(GroupSensitiveEvent event) {
        // Applies the update only to the open group. It loads or resets the filter, saves the
        // words to the group table and updates the in-memory group info.
        if (groupInfo != null && this.groupInfo.gid.equals(event.groupId)) {
            groupSensitiveWords = event.sensitiveWords;
            if (!TextUtils.isEmpty(groupSensitiveWords)) {
                SensitiveWordsUtils.getInstance().initGroup(event.sensitiveWords);
            } else {
                SensitiveWordsUtils.getInstance().resetGroup();
            }
            GroupHelper.getInstance().updateGroupSensitiveWords(getActivity().getContentResolver(), event.groupId, event.sensitiveWords);
            groupInfo.sensitiveWords = groupSensitiveWords;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSessionSilenceEditEventBus(SessionSilenceEvent event) {
        if (ivSilence == null) {
            return;
        }

        // Shows the silence icon when the event is for this session key and says it is silenced.
        if (session.sessionKey.equals(event.sessionKey)) {
            ivSilence.setVisibility(event.isSilence ? View.VISIBLE : View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadImageProgressEventBus(UploadImageProgressEvent event) {
        if (event == null || event.getMessage() == null || getPresent().getChatMsgAdapter() == null) {
            return;
        }
        Message tmpMessage = event.getMessage();
        int index = getPresent().getIndexByMsgId(tmpMessage.msgId, false);
        // Percent is worked out in long arithmetic. For example, 512000 of 2048000 bytes gives
        // 51200000 / 2048000 = 25.
        int progress = (int) ((event.getCurrentSize() * 100L) / event.getTotalSize());
        // Each message type has its own progress view under the same id. getViewByPosition returns
        // null for rows that are not bound, and those are skipped.
        if (tmpMessage.msgType == 1010) {
            LodingCircleView uploadLoadingView = (LodingCircleView) getPresent().getChatMsgAdapter().getViewByPosition(index, R.id.uploading);
            if (uploadLoadingView != null) {
                uploadLoadingView.setVisibility(View.VISIBLE);
                uploadLoadingView.setProgerss(progress);
            }
        } else if (tmpMessage.msgType == 1002) {
            UploadLoadingView uploadLoadingView = (UploadLoadingView) getPresent().getChatMsgAdapter().getViewByPosition(index, R.id.uploading);
            if (uploadLoadingView != null) {
                uploadLoadingView.setVisibility(View.VISIBLE);
                uploadLoadingView.setProgress(progress);
            }
        } else if (tmpMessage.msgType == 1007) {
            FileUploadProgressView uploadProgressView = (FileUploadProgressView) getPresent().getChatMsgAdapter().getViewByPosition(index, R.id.uploading);
            if (uploadProgressView != null) {
                uploadProgressView.setVisibility(View.VISIBLE);
                uploadProgressView.setProgerss(progress);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupStatusEventBus(GroupStatusEvent event) {
        // Records membership for the open group. Losing it opens the main screen but does not
        // close this activity.
        if (groupInfo != null && this.groupInfo.gid.equals(event.groupId)) {
            this.groupInfo.memberflag = event.memberFlag;
            if (!event.memberFlag) {
                ARouter.getInstance().build("/app/activity/main").navigation();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteMsgRecordEventBus(DeleteMsgRecordEvent event) {
        getActivity().finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserStatusEventBus(UserStatusEvent event) {
        if (userInfo == null) return;
        if (userInfo.userId.equals(event.userId)) {
            // Either state 2 or state 1 sets relationStatus to 0 and closes the chat.
            if (event.state == 2) {//被删除状态
                LogUtils.i("chat_debug", "beDeleted");
                userInfo.relationStatus = 0;
                getActivity().finish();
            } else if (event.state == 1) {//已删除对方
                LogUtils.i("chat_debug", "deleteUser");
                userInfo.relationStatus = 0;
                getActivity().finish();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageUserInfoEventBus(MessageUserInfoEvent event) {
        if (session == null) return;
        // A user-info change for a message in this session redraws every row and reloads the
        // header from the database.
        if (event.message.sessionId.equals(session.sessionKey)) {
            if (getPresent().getChatMsgAdapter() != null) {
                getPresent().getChatMsgAdapter().notifyDataSetChanged();
            }
            refreshSessionInfo(null, false);
        }
    }

    private void addOrUpdateMessage(Message message) {
        if (message == null) {
            return;
        }
        // Call messages are matched to this chat by topic. A new msgId is appended as NORMAL and
        // an existing one is replaced in place.
        if (!session.topic.equals(message.topic)) {
            return;
        }
        String msgId = message.msgId;
        int index = getPresent().getIndexByMsgId(msgId, false);
        if (index < 0) {
            UIMessage uiMessage = new UIMessage(message);
            uiMessage.setMessageStatus(MessageStatus.NORMAL);
            getPresent().getChatMsgAdapter().addData(uiMessage);
            scrollToBottom();
        } else {
            UIMessage uiMessage = getPresent().getUIMessageByMsgId(msgId);
            uiMessage.message = message;
            getPresent().getChatMsgAdapter().updateMessage(uiMessage);
        }
    }

    private void scrollToBottom() {
        // Skipped while the presenter reports the long-click popup as showing.
        if (getPresent().isLongClickPopupShow()) return;
        if (msgRecyclerView != null && getPresent().getChatMsgAdapter() != null
                && getPresent().getChatMsgAdapter().getItemCount() > 0) {
            msgRecyclerView.scrollToPosition(getPresent().getChatMsgAdapter().getItemCount() - 1);
        }
    }

    private boolean shouldIgnoreMessage(Message message) {
        // Messages with no id and type 1012 are ignored by onSendSuccess.
        return (message == null || TextUtils.isEmpty(message.msgId) || message.msgType == 1012);
    }

    private boolean handleReadReceipt(Message message) {
        // Returning true also stops onSendSuccess for null messages and messages without an id.
        if (message == null || TextUtils.isEmpty(message.msgId)) return true; // 空消息
        if (message.msgType != 1014) return false; // 非读取回执
        // 只处理本设备以自己身份发出的读取回执
        if (!(message.content instanceof ReadMessageContent)
                || !message.senderId.equals(UserInfoUtil.getUserId())
                || !message.deviceId.equals(AndroidUtils.getDeviceId(Utils.getApp()))) {
            return false;
        }
        ReadMessageContent readMessageContent = (ReadMessageContent) message.content;
        if (readMessageContent == null || TextUtils.isEmpty(readMessageContent.msgids)) return false;
        // The msgids string is passed as it is, and those messages are marked READED in storage.
        MessageHelper.getInstance().updateReadMsgTypeByMsgIds(
                readMessageContent.msgids, session.receiveId, MessageStatus.READED.getValue());
        return true;
    }

    private boolean handleAnnounceMessage(Message message) {
        // Applies only to non-type-5 announcements in an open group session whose topic matches.
        // Such a message gets a receipt, is appended as NORMAL and its notice is saved.
        if (message.sessionType == 5) return false;
        if (session.sessionType != 3) return false;
        if (TextUtils.isEmpty(message.sessionId) || session == null || TextUtils.isEmpty(session.topic)) return false;
        if (!TextUtils.equals(session.topic, message.sessionId)) return false;
        if (message.content instanceof AnnounceMessageContent) {
            sendReadReceipt(message);
            updateMsgList(message).setMessageStatus(MessageStatus.NORMAL);
            saveGroupNotice((AnnounceMessageContent) message.content);
            return true;
        } else {
            return false;
        }
    }

    private boolean isHiddenMessage(Message message) {
        // The read receipts built in sendReadReceipt use display type 2, so they match here.
        return message == null || TextUtils.isEmpty(message.msgId)
                || message.displayType == 2;
    }

    private void saveGroupNotice(AnnounceMessageContent msg) {
        // Stores the notice only in memory, as JSON on groupInfo.groupnotice, timestamped with the
        // local clock.
        if (groupInfo == null || msg == null) return;
        GroupNotice groupNotice = new GroupNotice();
        groupNotice.groupNotice = msg.text;
        groupNotice.nickName = msg.fromNickName;
        groupNotice.portrait = msg.fromPortrait;
        groupNotice.time = System.currentTimeMillis();
        groupInfo.groupnotice = GsonUtils.toJson(groupNotice);
    }

    private void showAssureDialog(String title, String btnContent) {
        // One dialog is reused, and its text and button are set again before each show.
        if (assureDialog == null) {
            assureDialog = new AssureDialog(getActivity());
        }
        assureDialog.setContentText(title);
        assureDialog.setBtnAssure(btnContent);
        assureDialog.show();
    }

    private void prepareSafeCodeDialog() {
        // Built once, so the peer's display name in the content is the one from the first use.
        if (safeCodeChangeDialog == null) {
            safeCodeChangeDialog = new DeleteDialogBuilder()
                    .setTitleText(getString(R.string.chat_safe_code_change))
                    .setCancelText(getString(R.string.chat_remain_send))
                    .setContentText(String.format(getString(R.string.chat_safe_code_change_dialog_content),
                            userInfo.getDisplayName()))
                    .setDeleteText(getString(R.string.chat_confirm_safe_code))
                    .setDeleteBackground(R.drawable.shape_btn_delete_main_tone)
                    .build(getActivity());
        }
    }

    private void refreshSessionInfo(UserInfoResponse newUserInfo, boolean isGroup) {
        // For groups, the database copy is loaded only when isGroup is false. With true, groupInfo
        // just came from the network and is kept.
        String sessionId = IMUtils.getIdFromTopic(session.sessionKey);
        if (session.sessionType == 3) {
            if (!isGroup) {
                groupInfo = GroupHelper.getInstance().getGroupInfoByGid(getActivity().getApplication(), sessionId);
            }
            if (groupInfo != null) {
                // The silence icon shows when messageflag is anything other than 1. Membership is
                // assumed, the group filter is loaded, the talk rules are applied and the group id
                // is passed to the presenter.
                ivSilence.setVisibility(groupInfo.messageflag == 1 ? View.GONE : View.VISIBLE);
                groupInfo.memberflag = true;
                groupSensitiveWords = groupInfo.sensitiveWords;
                if (!TextUtils.isEmpty(groupSensitiveWords)) {
                    SensitiveWordsUtils.getInstance().initGroup(groupSensitiveWords);
                } else {
                    SensitiveWordsUtils.getInstance().resetGroup();
                }
                notifyGroupChanged();
                getPresent().setGroupId(groupInfo.gid);
            }
        } else {
            getPresent().setGroupId("");
            // Non-group sessions clear the presenter's group id and load the peer from the
            // database. If the peer is missing, the header is not redrawn here.
            userInfo = UserInfoHelper.getInstance().getUserInfoByUserId(getActivity().getApplication(), sessionId);
            if (userInfo == null) return;
            ivSilence.setVisibility(userInfo.messageFlag == 1 ? View.GONE : View.VISIBLE);
            // Account types 1 and 2 never show safety rows.
            if (userInfo.accountType == 1 || userInfo.accountType == 2) {
                llSafetyWarning.setVisibility(View.GONE);
                llSafetyInfo.setVisibility(View.GONE);
            } else if (!safeCodeVerified && UserInfoHelper.getInstance().getUserVerifySafeCode(getActivity(), userInfo.userId)) {
                safeCodeWarningShown = true;
                llSafetyWarning.setVisibility(View.VISIBLE);
                llSafetyInfo.setVisibility(View.GONE);
                UserInfoHelper.getInstance().updateUserSafetyCode(getActivity(), userInfo.userId, "");
                UserInfoHelper.getInstance().updateUserVerifySafetyCode(getActivity(), userInfo.userId, 0);
                ivSafetyTrue.setVisibility(View.GONE);
                tvSafetyWarning.setText(String.format(getString(R.string.chat_safe_code_warning), userInfo.getDisplayName()));
            } else {
                llSafetyInfo.setVisibility(UserInfoUtil.getUserSafeCodeShow() ? View.VISIBLE : View.GONE);
                ivSafetyTrue.setVisibility(userInfo.verifySafeCode ? View.VISIBLE : View.GONE);
            }
            if (newUserInfo != null) {
                String securityCode = IMUtils.getSecurityCode(newUserInfo.userId, newUserInfo.identityCheck);
                // Newlines become spaces and runs of four spaces become one. For example,
                // "1234\n5678" becomes "1234 5678".
                securityCode = securityCode.replaceAll("\n", " ");
                securityCode = securityCode.replaceAll(" {4}", " ");
                tvSafetyCode.setText(String.format(getString(R.string.chat_safe_code), securityCode));
            }
        }
        refreshHeader();
    }

    /**
     * 返回 true 表示当前不能发送消息（已提示原因）
     */
    private boolean canSendMessage() {
        // Without a session, or before either info has loaded, sending is blocked. A toast appears
        // for types 2 and 3 only.
        if (this.session == null || (userInfo == null && groupInfo == null)) {
            if (session != null && session.sessionType == 2) {
                ToastUtils.show(getString(R.string.no_friend_relation));
            } else if (session != null && session.sessionType == 3) {
                ToastUtils.show(getString(R.string.no_group_member));
            }
            return true;
        }
        // A friend with relationStatus 0, a non-zero state or a non-zero blacked value blocks
        // sending, except for this one user id. Groups block when info is missing or memberflag is
        // false. Type 5 passes once its info has loaded.
        if (session.sessionType == 2) {
            if (userInfo != null && (userInfo.relationStatus == 0 || userInfo.state != 0
                    || userInfo.blacked != 0)) {
                if (!userInfo.userId.equals("777777")) {
                    ToastUtils.show(String.format(getString(R.string.no_friend_relation_with), userInfo.nickName));
                    return true;
                }
            }
        } else if (session.sessionType == 3) {
            if (groupInfo == null || !groupInfo.memberflag) {
                ToastUtils.show(getString(R.string.no_group_member));
                return true;
            }
        }
        return false;
    }

    private String replaceSensitiveWords(String msg) {
        String result = "";
        // Groups run the global filter and then the group filter on its output. Other sessions use
        // only the global filter.
        if (session.sessionType == 3) {
            result = SensitiveWordsUtils.getInstance().replaceSensitiveWordWithDefault(msg,
                    IMUtils.getIdFromTopic(session.topic), IMUtils.getTriggerType(session));
            return SensitiveWordsUtils.getInstance().replaceGroupSensitiveWordWithDefault(result,
                    IMUtils.getIdFromTopic(session.topic), IMUtils.getTriggerType(session));
        }
        return SensitiveWordsUtils.getInstance().replaceSensitiveWordWithDefault(msg,
                IMUtils.getIdFromTopic(session.topic), IMUtils.getTriggerType(session));
    }

    @Override
    public void videoCall() {
        // The call helper receives the session and the peer info.
        CallHelper.videoCall(getActivity(), session, userInfo);
    }

    @Override
    public void voiceCall() {
        CallHelper.voiceCall(getActivity(), session, userInfo);
    }

    @Override
    public SnapChatStatus getSnapChatStatus() {
        SnapChatStatus status = null;
        if (session.sessionType == 3 && groupInfo != null) {
            status = groupInfo.snapchatSecond == 0 ? SnapChatStatus.Normal : SnapChatStatus.Burn;
        }
        if (session.sessionType == 2 && userInfo != null) {
            status = userInfo.snapchatSecond == 0 ? SnapChatStatus.Normal : SnapChatStatus.Burn;
        }
        return status;
    }

    @Override
    public int getSnapChat() {
        int chatType = 1;
        if (session.sessionType == 3 && groupInfo != null) {
            chatType = groupInfo.snapchatSecond == 0 ? 1 : 2;
        }
        if (session.sessionType == 2 && userInfo != null) {
            chatType = userInfo.snapchatSecond == 0 ? 1 : 2;
        }
        return chatType;
    }

    @Override
    public long getSnapChatTime() {
        long time = 0;
        if (session.sessionType == 3 && groupInfo != null) {
            time = groupInfo.snapchatSecond;
        }
        if (session.sessionType == 2 && userInfo != null) {
            time = userInfo.snapchatSecond;
        }
        return time;
    }

    @Override
    public boolean isSearchMode() {
        return recordMessage != null;
    }
}
