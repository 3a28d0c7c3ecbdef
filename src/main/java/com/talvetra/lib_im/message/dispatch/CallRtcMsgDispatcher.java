/*
 * Buffers RTC messages keyed by their content msgid and releases them to RTCMsgDispatcher after
 * roughly 600 ms. If a call message with the same id arrives first, the buffered RTC message is
 * dropped and the call goes to CallMsgDispatcher instead. A main-looper Handler and dispatchMsg
 * both poll shouldFlush, sharing lastCheckTime and pendingMessages. The polling loop starts on the
 * first dispatch and then repeats itself.
 */
package com.talvetra.lib_im.message.dispatch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.blankj.utilcode.util.GsonUtils;
import com.talvetra.lib_im.model.CallMessageContent;
import com.talvetra.lib_im.model.RTCMessageContent;
import com.talvetra.net.http.utils.LogUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class CallRtcMsgDispatcher implements IMsgDispatcher {

    public static final String TAG = CallRtcMsgDispatcher.class.getSimpleName();

    /**
     * Insertion order is kept so the flush replays RTC messages in arrival order. A repeated msgid
     * replaces the stored message but keeps its original position.
     */
    private Map<String, com.talvetra.lib_im.model.Message> pendingMessages = new LinkedHashMap<>();
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (shouldFlush()) {
                flushPendingMessages();
            }

            // Re-posts itself, so once started the check runs about every 600 ms on the main
            // thread with no stop.
            handler.sendEmptyMessageDelayed(1, 600);
        }
    };
    private long lastCheckTime = 0;
    /**
     * True only until the first dispatchMsg call starts the handler loop, so the loop is posted
     * exactly once.
     */
    private boolean handlerPending = true;

    @Override
    public boolean dispatchMsg(com.talvetra.lib_im.model.Message message) {

        boolean isRtcMsg = message.content instanceof RTCMessageContent;
        boolean isCallMessage = message.content instanceof CallMessageContent;

        // Looked up by class name from the registry; the cast relies on DispatchManager
        // registering CallMsgDispatcher under that name.
        CallMsgDispatcher callDispatcher = (CallMsgDispatcher) DispatchManager.getInstance().getMsgDispatcher(CallMsgDispatcher.class.getName());

        if (shouldFlush()) {
            flushPendingMessages();
        }

        if (handlerPending) {
            handler.sendEmptyMessageDelayed(1, 600);
            handlerPending = false;
        }

        if (isRtcMsg) {
            LogUtils.i(TAG, "rtc: " + GsonUtils.toJson(message));
            RTCMessageContent rtcContent = (RTCMessageContent) message.content;
            if (rtcContent != null) {
                // Keyed by the RTC content's own msgid, which a later call message matches against
                // its message-level msgId.
                pendingMessages.put(rtcContent.msgid, message);
            }
            return true;
        }

        if (isCallMessage) {
            LogUtils.i(TAG, "call: " + GsonUtils.toJson(message));
            String msgid = message.msgId;
            // A call arriving within the window cancels the matching RTC message, so only the call
            // is delivered.
            if (pendingMessages.containsKey(msgid)) {
                pendingMessages.remove(msgid);
                LogUtils.i(TAG, "remove msgid is " + msgid);
            }

            callDispatcher.dispatchMsg(message);
            return true;
        }

        // Content that is neither RTC nor call is left for later dispatchers in the chain.
        return false;
    }

    private void flushPendingMessages() {
        RTCMsgDispatcher rtcDispatcher = (RTCMsgDispatcher) DispatchManager.getInstance().getMsgDispatcher(RTCMsgDispatcher.class.getName());
        for (com.talvetra.lib_im.model.Message message : pendingMessages.values()) {
            rtcDispatcher.dispatchMsg(message);
        }
        pendingMessages.clear();
    }

    /**
     * Flushes once at least 600 ms passed since the first check after the previous flush; checks
     * at 0, 500 and 1200 ms flush at 1200 because 1200 >= 600. A flush resets the clock, so the
     * next check just records time.
     */
    private boolean shouldFlush() {
        long now = System.currentTimeMillis();
        if (lastCheckTime == 0) {
            lastCheckTime = now;
            return false;
        }

        if (now - lastCheckTime >= 600) {
            lastCheckTime = 0;
            return true;
        }

        return false;
    }
}
