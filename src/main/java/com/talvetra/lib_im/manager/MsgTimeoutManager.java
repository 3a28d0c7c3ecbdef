/*
 * Tracks messages awaiting acknowledgement, with one MsgTimeoutTimer per message id in a
 * concurrent map. add creates a timer only for a new, non-empty id. remove drops the timer and
 * cancels it. resendAllMessage asks every tracked timer to send its message again. The resend
 * count and interval constants are public for use elsewhere.
 */
package com.talvetra.lib_im.manager;

import android.text.TextUtils;

import com.talvetra.lib_im.MsgTimeoutTimer;
import com.talvetra.lib_im.model.Message;
import com.talvetra.net.http.utils.LogUtils;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 消息超时管理
 */
public class MsgTimeoutManager {
    public volatile static MsgTimeoutManager sInstance;

    /**
     * Keyed by msgId. Entries leave only through remove, which also cancels the timer.
     */
    private Map<String, MsgTimeoutTimer> timeoutTimers = new ConcurrentHashMap<>();

    /**
     * 最大的重发次数
     */
    public static final int MAX_RESEND_COUNT = 2;

    /**
     * 两次重发之间的时间间隔
     */
    public static final long RESEND_INTERVAL = 8000L;

    private MsgTimeoutManager() {

    }

    public static MsgTimeoutManager getInstance() {
        if (sInstance == null) {
            synchronized (MsgTimeoutManager.class) {
                if (sInstance == null) {
                    sInstance = new MsgTimeoutManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 将消息放入超时管理
     *
     * @param message
     */
    public void add(Message message) {
        if (message == null) {
            LogUtils.e("MsgTimeoutManager","add: message can't be null");
            return;
        }
        String msgId = message.msgId;
        if (TextUtils.isEmpty(msgId)) {
            LogUtils.e("MsgTimeoutManager","add: msgId can't be empty");
            return;
        }
        // A repeated add for the same msgId keeps the existing timer rather than starting a new
        // one.
        boolean contains = timeoutTimers.containsKey(msgId);
        if (!contains) {
            MsgTimeoutTimer msgTimeoutTimer = new MsgTimeoutTimer(message);
            timeoutTimers.put(msgId, msgTimeoutTimer);
        }
    }

    public void remove(Message message) {
        if (message == null) {
            LogUtils.e("MsgTimeoutManager","remove: message can't be null");
            return;
        }
        remove(message.msgId);
    }

    /**
     * 将消息从超时管理中移除
     *
     * @param msgId
     */
    public void remove(String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            LogUtils.e("MsgTimeoutManager","remove: msgId can't be empty");
            return;
        }
        // remove returns the mapped timer, so only an id that is still tracked gets cancelled;
        // unknown ids are ignored.
        MsgTimeoutTimer msgTimeoutTimer = timeoutTimers.remove(msgId);
        if (msgTimeoutTimer != null) {
            msgTimeoutTimer.cancel();
        }
    }

    /**
     * 将已存在的消息全部重发到服务器。
     */
    public void resendAllMessage() {
        // The concurrent map's view is weakly consistent, so iterating while other threads add or
        // remove timers does not throw.
        Collection<MsgTimeoutTimer> values = timeoutTimers.values();
        for (MsgTimeoutTimer msgTimeoutTimer : values) {
            msgTimeoutTimer.sendMsg();
        }
    }

}
