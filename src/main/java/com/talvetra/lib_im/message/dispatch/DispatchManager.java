/*
 * Lazily created singleton that registers one instance of each dispatcher, keyed by class name. It
 * routes incoming messages through them as a chain in which each dispatcher may claim a message by
 * returning true. Dispatchers also use getMsgDispatcher to reach sibling instances by class name,
 * so all of them share the instances created here.
 */
package com.talvetra.lib_im.message.dispatch;

import com.blankj.utilcode.util.GsonUtils;
import com.talvetra.lib_im.model.Message;
import com.talvetra.net.http.utils.LogUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class DispatchManager {

    public static final String TAG = DispatchManager.class.getSimpleName();
    private Map<String, IMsgDispatcher> dispatchers;

    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a partly constructed manager.
     */
    private volatile static DispatchManager instance;

    /**
     * Registration order is dispatch order. CallRtcMsgDispatcher sits ahead of
     * ConversationMsgDispatcher, CallMsgDispatcher and RTCMsgDispatcher, so it sees RTC and call
     * content first. UnknownMsgDispatcher is added last, so it is tried only after every other
     * dispatcher declined.
     */
    private DispatchManager() {
        dispatchers = new LinkedHashMap<>();

        dispatchers.put(KeepALiveMsgDispatcher.class.getName(), new KeepALiveMsgDispatcher());
        dispatchers.put(SystemMsgDispatcher.class.getName(), new SystemMsgDispatcher());
        dispatchers.put(CallRtcMsgDispatcher.class.getName(), new CallRtcMsgDispatcher());

        dispatchers.put(GroupTalkStatusDispatcher.class.getName(), new GroupTalkStatusDispatcher());
        dispatchers.put(SnapChatModifyDispatcher.class.getName(), new SnapChatModifyDispatcher());
        dispatchers.put(ConversationMsgDispatcher.class.getName(), new ConversationMsgDispatcher());
        dispatchers.put(CallMsgDispatcher.class.getName(), new CallMsgDispatcher());
        dispatchers.put(FriendAddMsgDispatcher.class.getName(), new FriendAddMsgDispatcher());
        dispatchers.put(GroupAddMsgDispatcher.class.getName(), new GroupAddMsgDispatcher());
        dispatchers.put(RTCMsgDispatcher.class.getName(), new RTCMsgDispatcher());
        dispatchers.put(GroupSaveMsgDispatcher.class.getName(), new GroupSaveMsgDispatcher());
        dispatchers.put(MsgNoticeMsgDispatcher.class.getName(), new MsgNoticeMsgDispatcher());
        dispatchers.put(MsgReadBackMsgDispatcher.class.getName(), new MsgReadBackMsgDispatcher());
        dispatchers.put(OnlineStatusMsgDispatcher.class.getName(), new OnlineStatusMsgDispatcher());
        dispatchers.put(FriendAddWayMsgDispatcher.class.getName(), new FriendAddWayMsgDispatcher());
        dispatchers.put(UserInfoModifyDispatcher.class.getName(), new UserInfoModifyDispatcher());
        dispatchers.put(SessionTopStatusDispatcher.class.getName(), new SessionTopStatusDispatcher());
        dispatchers.put(MessagePushStatusDispatcher.class.getName(), new MessagePushStatusDispatcher());
        dispatchers.put(SafeCodeShowDispatcher.class.getName(), new SafeCodeShowDispatcher());
        dispatchers.put(UnknownMsgDispatcher.class.getName(), new UnknownMsgDispatcher());
    }

    public static DispatchManager getInstance() {
        if (instance == null) {
            synchronized (DispatchManager.class) {
                if (instance == null) {
                    instance = new DispatchManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for a name that was never registered; callers cast the result directly.
     */
    public IMsgDispatcher getMsgDispatcher(String name) {
        return dispatchers.get(name);
    }

    public void dispatch(final String topic, final Message message) {
        // A null message is logged and dropped before any dispatcher sees it.
        if (message == null) {
            LogUtils.e(TAG, "message is null");
            return;
        }

        LogUtils.i("zjz", "serviceConnection___topic=" + topic + ",message=" + GsonUtils.toJson(message));
        // The topic is written onto the message before dispatch so every dispatcher can read it.
        message.topic = topic;
        // dispatchers are tried in registration order; the first one that handles the message ends the chain
        for (IMsgDispatcher dispatcher : dispatchers.values()) {
            if (dispatcher.dispatchMsg(message)) break;
        }
    }
}
