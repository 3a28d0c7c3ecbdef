package com.dorratia.im.ui.message.presenter;

import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SPUtils;
import com.talvetra.base.alioss.OssUtils;
import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.UserFileManager;
import com.talvetra.base.encrypt.AESFileEncrypt;
import com.talvetra.base.encrypt.IFileEncrypt;
import com.talvetra.base.event.UpdateMainTabBarRedNumEvent;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.base.utils.MessageNoticeUtil;
import com.talvetra.lib_im.bean.DraftBean;
import com.talvetra.lib_im.dbhelper.ConversationsHelper;
import com.talvetra.lib_im.dbhelper.DraftHelper;
import com.talvetra.lib_im.dbhelper.GroupHelper;
import com.talvetra.lib_im.dbhelper.MessageHelper;
import com.talvetra.lib_im.dbhelper.UserInfoHelper;
import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.VoiceMessageContent;
import com.talvetra.lib_im.utils.AppExecutors;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.GroupInfoResponse;
import com.talvetra.net.http.response.MessageResponse;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.response.SessionResponse;
import com.talvetra.net.http.response.UserInfoResponse;
import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.adapter.MessageAdapter;
import com.dorratia.im.ui.message.contract.HomeMessageContract;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Conversation list of the messages tab. Sessions live in the local conversation table
 * (ConversationsHelper); this presenter reads them with their newest messages, fills in names,
 * avatars, pin and mute state from the user and group tables and drafts from the draft table,
 * merges the server's session list (core/message/session-list) after each MQTT connect, upserts
 * sessions for incoming chat messages and keeps the tab bar's unread total.
 */
public class HomeMessagePresenter extends BaseMvpPresent<HomeMessageContract.View> implements HomeMessageContract.Present {

    private static final String TAG = "HomeMessagePresenter";
    private static final String SP_SESSION_SYN = "sp_session_list_syn_";
    private static final String CLOUD_ID = "999999";
    /**
     * The newest messages kept on a session for its preview, as many as the local load gives.
     */
    private static final int KEPT_MESSAGES = 10;

    private RxAppCompatActivity activity;
    private boolean syncing;
    /**
     * When the last sync with the server's session list was asked for: what was sent before it is
     * in the counts and messages that sync stored.
     */
    private long syncedUntil;

    public HomeMessagePresenter(RxAppCompatActivity activity, HomeMessageContract.View view) {
        super(view);
        this.activity = activity;
    }

    /**
     * Syncs with the server's session list, then reloads the local list. name, when given, is the
     * sync mark to send; otherwise the mark saved after the last sync is used.
     */
    @Override
    public void getMessageList(String name) {
        if (syncing) {
            return;
        }
        syncing = true;
        String syn = TextUtils.isEmpty(name) ? SPUtils.getInstance().getString(synKey()) : name;
        long asked = IMUtils.correctMessageSendTime();
        ApiUtils.sessionList(activity, syn, new DefaultObserver<BaseResponse<SessionResponse>>() {
            @Override
            public void onSuccess(BaseResponse<SessionResponse> response) {
                syncing = false;
                syncedUntil = asked;
                IMManager.isMessageListSuccess = true;
                SessionResponse data = response.getData();
                List<SessionListResponse> sessions = Collections.emptyList();
                if (data != null) {
                    if (!TextUtils.isEmpty(data.syn)) {
                        SPUtils.getInstance().put(synKey(), data.syn);
                    }
                    if (data.messageListVoList != null) {
                        sessions = data.messageListVoList;
                    }
                }
                getLocalMessageList(sessions, null);
            }

            @Override
            public void onFail(BaseResponse<SessionResponse> response) {
                super.onFail(response);
                syncing = false;
                // The attempt is over: read state is reported from the local list from now on
                // (the chat screen waits for this flag), and the local list is still shown.
                IMManager.isMessageListSuccess = true;
                getLocalMessageList(null, null);
            }
        });
    }

    private static String synKey() {
        return SP_SESSION_SYN + UserInfoUtil.getUserId();
    }

    /**
     * Reads the local sessions on an IO thread and hands them to the view sorted. allSession, when
     * not null, is a server session list merged into the local table first; name is passed back
     * to the view's setMessageList.
     */
    @Override
    public void getLocalMessageList(List<SessionListResponse> allSession, String name) {
        AppExecutors.getInstance().wrapperIO().execute(() -> {
            List<SessionListResponse> sessions;
            try {
                if (allSession != null) {
                    mergeServerSessions(allSession);
                }
                sessions = readLocalSessions();
                for (SessionListResponse session : sessions) {
                    fillSessionInfo(session);
                }
                IMUtils.sortDescSessionList(sessions);
            } catch (RuntimeException e) {
                LogUtils.e(TAG, "getLocalMessageList: " + e);
                return;
            }
            List<SessionListResponse> result = sessions;
            AppExecutors.getInstance().mainThread().execute(() -> deliverSessions(result, name));
        });
    }

    private void deliverSessions(List<SessionListResponse> sessions, String name) {
        // Until the view has built its list (lazily, on first resume) there is nothing to fill;
        // it asks for the local list itself then.
        if (mvpView == null || mvpView.getShowSessionList() == null) {
            return;
        }
        showListState(sessions.isEmpty());
        mvpView.setMessageList(sessions, name);
    }

    /**
     * Switches between the empty layout and the list. The content layout is asked for only when
     * the view showed no session before, since it is shown with a delay.
     */
    private void showListState(boolean empty) {
        if (empty) {
            mvpView.showEmptyLayout();
            return;
        }
        List<SessionListResponse> shown = mvpView.getShowSessionList();
        if (shown == null || shown.isEmpty()) {
            mvpView.showContentLayout();
        }
    }

    /**
     * The conversation table's rows (all but new-friend rows), each with its newest local
     * messages. The helper's Observable does its work synchronously on subscribe.
     */
    private List<SessionListResponse> readLocalSessions() {
        final List<SessionListResponse> result = new ArrayList<>();
        ConversationsHelper.getInstance().getAllSessionList(activity).subscribe(new Observer<List<SessionListResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(List<SessionListResponse> value) {
                if (value != null) {
                    result.addAll(value);
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e(TAG, "readLocalSessions: " + e);
            }

            @Override
            public void onComplete() {
            }
        });
        // Only chats belong in this list; system and new-friend rows are shown elsewhere.
        List<SessionListResponse> chats = new ArrayList<>(result.size());
        for (SessionListResponse session : result) {
            if (isChatSessionType(session.sessionType) && !TextUtils.isEmpty(session.sessionKey)) {
                chats.add(session);
            }
        }
        return chats;
    }

    private static boolean isChatSessionType(int sessionType) {
        return sessionType == 2 || sessionType == 3 || sessionType == 5;
    }

    /**
     * Stores the server's sessions and their recent messages. Each session takes the server's
     * unread count, new to this device or known; messages sent before the sync that arrive later
     * over MQTT are not counted again (dealIncomeNewMessage).
     */
    private void mergeServerSessions(List<SessionListResponse> serverSessions) {
        for (SessionListResponse remote : serverSessions) {
            if (remote == null || !isChatSessionType(remote.sessionType)) {
                continue;
            }
            String peerId = remote.sessionType == 5 ? CLOUD_ID : remote.receiveId;
            if (TextUtils.isEmpty(peerId) && !TextUtils.isEmpty(remote.sessionKey)) {
                peerId = IMUtils.getIdFromTopic(remote.sessionKey);
            }
            if (TextUtils.isEmpty(peerId)) {
                continue;
            }
            storeServerMessages(remote, peerId);
            String sessionKey = sessionKeyOf(remote.sessionType, peerId);
            SessionListResponse local = ConversationsHelper.getInstance().querySessionBySessionId(activity, sessionKey);
            if (local == null) {
                SessionListResponse session = new SessionListResponse();
                session.sessionKey = sessionKey;
                session.topic = sessionKey;
                session.sessionType = remote.sessionType;
                session.receiveId = peerId;
                session.sessionName = remote.sessionName;
                session.portrait = remote.portrait;
                session.unReadNum = Math.max(remote.unReadNum, 0);
                session.unCommandReadNum = remote.unCommandReadNum;
                session.mention = remote.mention;
                session.groupNotify = remote.groupNotify;
                session.isTop = remote.isTop;
                session.topTimestamp = remote.topTimestamp;
                fillSessionInfo(session);
                ConversationsHelper.getInstance().addOneConversation(activity.getContentResolver(), session);
            } else {
                local.unReadNum = Math.max(remote.unReadNum, 0);
                local.unCommandReadNum = remote.unCommandReadNum;
                local.mention = remote.mention;
                local.groupNotify = remote.groupNotify;
                if (TextUtils.isEmpty(local.sessionName) && !TextUtils.isEmpty(remote.sessionName)) {
                    local.sessionName = remote.sessionName;
                    if (TextUtils.isEmpty(local.portrait)) {
                        local.portrait = remote.portrait;
                    }
                }
                ConversationsHelper.getInstance().updateConversation(activity.getContentResolver(), local);
            }
        }
    }

    /**
     * Recent messages delivered with a server session go to the local message table, where the
     * list preview and the chat read them; messages already stored are kept as they are.
     */
    private void storeServerMessages(SessionListResponse remote, String peerId) {
        List<MessageResponse> responses = remote.sessionType == 3 ? remote.groupMessageList : remote.userMessageList;
        if (responses == null || responses.isEmpty()) {
            return;
        }
        List<Message> messages = IMUtils.getMessageListByMessageResponseList(responses, 0);
        if (messages == null || messages.isEmpty()) {
            return;
        }
        IMUtils.sortASCMessageList(messages);
        // More unread than delivered: the oldest carries the gap (msgTag 1 and the rest), so the
        // chat loads the older ones from the server, as ChatPresenter marks its fetched pages.
        if (remote.unReadNum > messages.size()) {
            messages.get(0).msgTag = 1;
            messages.get(0).unReadNum = remote.unReadNum - messages.size();
        }
        MessageHelper.getInstance().addMessageList(activity, messages, peerId, false);
    }

    private static String sessionKeyOf(int sessionType, String peerId) {
        if (sessionType == 3) {
            return IMUtils.getGroupMsgSessionId(peerId);
        }
        return IMUtils.getSessionId(sessionType == 5 ? CLOUD_ID : peerId);
    }

    /**
     * Name, avatar, pin and mute come from the user or group table when it has the peer (the
     * chat settings screens change them there); the draft from the draft table. A pin first seen
     * here gets the current time as its pin time, and the row is saved when pin state changed.
     */
    private void fillSessionInfo(SessionListResponse session) {
        session.topic = session.sessionKey;
        boolean top = session.isTop;
        if (session.sessionType == 3) {
            GroupInfoResponse group = GroupHelper.getInstance().getGroupInfoByGid(activity, session.receiveId);
            if (group != null) {
                if (!TextUtils.isEmpty(group.name)) {
                    session.sessionName = group.name;
                }
                if (!TextUtils.isEmpty(group.portrait)) {
                    session.portrait = group.portrait;
                }
                top = group.top;
                session.messageFlag = group.messageflag;
            }
        } else if (session.sessionType == 5 || CLOUD_ID.equals(session.receiveId)) {
            if (TextUtils.isEmpty(session.sessionName)) {
                session.sessionName = activity.getString(R.string.app_msg_my_cloud);
            }
        } else {
            UserInfoResponse user = UserInfoHelper.getInstance().getUserInfoByUserId(activity, session.receiveId);
            if (user != null) {
                if (!TextUtils.isEmpty(user.getDisplayName())) {
                    session.sessionName = user.getDisplayName();
                }
                if (!TextUtils.isEmpty(user.portrait)) {
                    session.portrait = user.portrait;
                }
                top = user.top;
                session.messageFlag = user.messageFlag;
            }
        }
        if (top != session.isTop) {
            session.isTop = top;
            if (top && session.topTimestamp == 0) {
                session.topTimestamp = IMUtils.correctMessageSendTime();
            }
            if (!TextUtils.isEmpty(session.sessionKey)) {
                ConversationsHelper.getInstance().updateConversation(activity.getContentResolver(), session);
            }
        }
        DraftBean draft = DraftHelper.getInstance().getDraft(activity, session.sessionKey);
        if (draft != null && !TextUtils.isEmpty(draft.content)) {
            session.isDraft = true;
            session.draftContent = draft.content;
            session.draftCreateTime = draft.createTime;
        } else {
            session.isDraft = false;
            session.draftContent = null;
            session.draftCreateTime = 0;
        }
    }

    @Override
    public void setTopchat(String groupId, int type, SessionListResponse groupData) {
        ApiUtils.setTopchat(activity, groupId, type, new DefaultObserver<BaseResponse<Object>>() {
            @Override
            public void onSuccess(BaseResponse<Object> response) {
                if (mvpView != null) {
                    mvpView.setTopChatResult(true, groupData);
                }
            }

            @Override
            public void onFail(BaseResponse<Object> response) {
                super.onFail(response);
                if (mvpView != null) {
                    mvpView.setTopChatResult(false, groupData);
                }
            }
        });
    }

    @Override
    public void cancelTopchat(String groupId, int type, SessionListResponse groupData) {
        ApiUtils.cancelTopchat(activity, groupId, type, new DefaultObserver<BaseResponse<Object>>() {
            @Override
            public void onSuccess(BaseResponse<Object> response) {
                if (mvpView != null) {
                    mvpView.cancelTopChatResult(true, groupData);
                }
            }

            @Override
            public void onFail(BaseResponse<Object> response) {
                super.onFail(response);
                if (mvpView != null) {
                    mvpView.cancelTopChatResult(false, groupData);
                }
            }
        });
    }

    /**
     * Posts the tab bar's unread total: the unread counts of every session shown, muted ones
     * left out (they show a dot only).
     */
    public void updateMainTabRedNum(MessageAdapter adapter) {
        int total = 0;
        if (adapter != null) {
            for (SessionListResponse session : adapter.getData()) {
                if (session.messageFlag != MessageAdapter.MESSAGE_FLAG_MUTED && session.unReadNum > 0) {
                    total += session.unReadNum;
                }
            }
        }
        UpdateMainTabBarRedNumEvent event = UpdateMainTabBarRedNumEvent.getInstance();
        event.unReadNum = total;
        EventBus.getDefault().post(event);
    }

    /**
     * Fetches and decrypts a received voice message into the chat's file folder, where playback
     * looks first, so it plays at once when opened.
     */
    public void preloadVoiceMessage(Message message) {
        if (!(message.content instanceof VoiceMessageContent)) {
            return;
        }
        VoiceMessageContent content = (VoiceMessageContent) message.content;
        if (TextUtils.isEmpty(content.objectKey) || TextUtils.isEmpty(message.sessionId)) {
            return;
        }
        String filePath = UserFileManager.getInstance().getChatFilePathByTopic(activity, message.sessionId, content.objectKey);
        if (TextUtils.isEmpty(filePath) || FileUtils.isFileExists(filePath)) {
            return;
        }
        AESFileEncrypt.getInstance().decrypt(activity, message, OssUtils.getObjectURL(content.objectKey), filePath,
                new IFileEncrypt.IDecryptCallback() {
                    @Override
                    public void decryptSuccess(String path) {
                        LogUtils.i(TAG, "voice preloaded: " + path);
                    }

                    @Override
                    public void decryptFailure(String errorMsg) {
                        LogUtils.i(TAG, "voice preload failed: " + errorMsg);
                    }
                });
    }

    /**
     * Puts a received chat message (from someone else, or from this user on another device) into
     * its session: the session is found in the list, then in the table, or created; the message
     * becomes its preview, counts as unread when it is someone else's, the session moves to its
     * sorted place and is saved.
     */
    public void dealIncomeNewMessage(Message message, MessageAdapter adapter) {
        if (message == null || adapter == null || !showsInList(message)) {
            return;
        }
        // Sent before the last sync (the broker's queue, delivered after it): that sync counted
        // and stored it, and its reload shows it.
        if (message.receivedTimestamp < syncedUntil) {
            return;
        }
        String myId = UserInfoUtil.getUserId();
        boolean fromMe = TextUtils.equals(myId, message.senderId);
        String peerId;
        if (message.sessionType == 5) {
            peerId = CLOUD_ID;
        } else if (message.sessionType == 3) {
            peerId = message.receiverId;
        } else {
            peerId = fromMe ? message.receiverId : message.senderId;
        }
        if (TextUtils.isEmpty(peerId)) {
            return;
        }
        String sessionKey = sessionKeyOf(message.sessionType, peerId);
        List<SessionListResponse> data = adapter.getData();
        boolean wasEmpty = data.isEmpty();
        int index = -1;
        for (int i = 0; i < data.size(); i++) {
            if (TextUtils.equals(sessionKey, data.get(i).sessionKey)) {
                index = i;
                break;
            }
        }
        SessionListResponse session;
        boolean isNew = false;
        if (index >= 0) {
            session = data.remove(index);
        } else {
            session = ConversationsHelper.getInstance().querySessionBySessionId(activity, sessionKey);
            if (session == null) {
                session = newSession(message, peerId, sessionKey, fromMe);
                isNew = true;
            }
            fillSessionInfo(session);
        }

        // A message already in the session's preview list was counted when it first came.
        boolean known = containsMessage(session, message.msgId);
        if (!known) {
            appendMessage(session, message);
            if (!fromMe && countsAsUnread(message)) {
                session.unReadNum++;
                if (session.messageFlag != MessageAdapter.MESSAGE_FLAG_MUTED) {
                    MessageNoticeUtil.playNewMessage(activity);
                }
                if (message.notifyUsers != null && message.notifyUsers.contains(myId)) {
                    session.mention = true;
                }
                if (message.msgType == 1105) {
                    session.groupNotify = true;
                }
            }
        }
        if (isNew) {
            ConversationsHelper.getInstance().addOneConversation(activity.getContentResolver(), session);
        } else {
            ConversationsHelper.getInstance().updateConversation(activity.getContentResolver(), session);
        }

        data.add(0, session);
        IMUtils.sortDescSessionList(data);
        adapter.notifyDataSetChanged();
        if (wasEmpty && mvpView != null) {
            mvpView.showContentLayout();
        }
        updateMainTabRedNum(adapter);
    }

    private SessionListResponse newSession(Message message, String peerId, String sessionKey, boolean fromMe) {
        SessionListResponse session = new SessionListResponse();
        session.sessionKey = sessionKey;
        session.topic = sessionKey;
        session.sessionType = message.sessionType;
        session.receiveId = peerId;
        // For a single chat the sender's name and avatar travel with the message; the user
        // table, when it has the peer, replaces them in fillSessionInfo.
        if (message.sessionType == 2 && !fromMe && message.content != null) {
            session.sessionName = message.content.fromNickName;
            session.portrait = message.content.fromPortrait;
        }
        return session;
    }

    /**
     * Chat messages shown in the list: single, group and cloud sessions; read receipts, session
     * commands, call signalling and hidden messages are not.
     */
    private static boolean showsInList(Message message) {
        if (!isChatSessionType(message.sessionType) || message.displayType == 2) {
            return false;
        }
        switch (message.msgType) {
            case 1012:
            case 1013:
            case 1014:
            case 1104:
                return false;
            default:
                return message.msgType >= 1001 && message.msgType < 2000;
        }
    }

    private static boolean countsAsUnread(Message message) {
        int type = message.msgType;
        return (type >= 1001 && type <= 1010) || type == 1015 || type == 1101 || type == 1102 || type == 1105;
    }

    private static boolean containsMessage(SessionListResponse session, String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return false;
        }
        List<MessageResponse> list = messageList(session, false);
        if (list == null) {
            return false;
        }
        for (MessageResponse response : list) {
            if (msgId.equals(response.msgId)) {
                return true;
            }
        }
        return false;
    }

    private static List<MessageResponse> messageList(SessionListResponse session, boolean create) {
        boolean group = session.sessionType == 3;
        List<MessageResponse> list = group ? session.groupMessageList : session.userMessageList;
        if (list == null && create) {
            list = new ArrayList<>();
            if (group) {
                session.groupMessageList = list;
            } else {
                session.userMessageList = list;
            }
        }
        return list;
    }

    /**
     * Adds the message as the newest of the session's preview list, in the form the local load
     * gives (content as JSON).
     */
    private static void appendMessage(SessionListResponse session, Message message) {
        List<MessageResponse> list = messageList(session, true);
        list.add(IMUtils.messageResponseOf(message, session.sessionKey));
        while (list.size() > KEPT_MESSAGES) {
            list.remove(0);
        }
        if (session.isTop && session.topTimestamp < message.receivedTimestamp) {
            // Same rule as the local load: a pinned session's time follows its newest message.
            session.topTimestamp = message.receivedTimestamp;
        }
    }
}
