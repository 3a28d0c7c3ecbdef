/*
 * Routes RTC call messages by age. Ones sent more than a minute ago go to
 * IMManager.dealRtcMessage, and newer ones are posted as system messages. Every RTCMessageContent
 * message is claimed.
 */
package com.talvetra.lib_im.message.dispatch;

import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.RTCMessageContent;
import com.talvetra.net.http.utils.LogUtils;

public class RTCMsgDispatcher implements IMsgDispatcher {
    private static final String logTag = RTCMsgDispatcher.class.getSimpleName();
    private IMManager imManager;

    public RTCMsgDispatcher() {
        imManager = (IMManager) IMManager.getInstance();
    }

    @Override
    public boolean dispatchMsg(Message message) {
        boolean isDispatched = false;
        if (message.content instanceof RTCMessageContent) {
            isDispatched = true;
            // The age is the local clock minus clientSendTimestamp, in milliseconds. A message
            // stamped 61 s ago takes the first branch, and one stamped 30 s ago takes the second.
            // Exactly 60000 ms still counts as fresh.
            if (System.currentTimeMillis() - message.clientSendTimestamp > 60000) {
                LogUtils.d(logTag, "rtc呼叫超时处理");
                imManager.dealRtcMessage(message);
            }else {
                imManager.postSystemMessage(message);
            }
        }
        return isDispatched;
    }
}
