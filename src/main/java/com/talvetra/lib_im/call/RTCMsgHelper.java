/*
 * Builds outgoing call-signalling messages for a chat session, each with a fresh message id, this
 * device's id, the current user as sender, display type 2 and NORMAL status. One factory takes the
 * session and call status from the caller; the other copies the RTC content of an existing message
 * into a new message for the session held by the call status controller.
 */
package com.talvetra.lib_im.call;

import android.content.Context;

import com.talvetra.lib_im.call.status.CallStatusController;
import com.talvetra.lib_im.message.MessageBuilder;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.MessageStatus;
import com.talvetra.lib_im.model.RTCMessageContent;
import com.talvetra.lib_im.utils.AndroidUtils;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.lib_im.utils.MessageIdUtils;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.response.SessionListResponse;

public class RTCMsgHelper {

    public static Message createRTCMessage(Context context, SessionListResponse session, int callStatus, int callerId) {
        return new MessageBuilder.Builder()
                .setDeviceId(AndroidUtils.getDeviceId(context))
                .setMsgId(MessageIdUtils.getMsgId())
                .setSenderId(UserInfoUtil.getUserId())
                .setReceiverId(session.receiveId)
                .setSessionId(session.sessionKey)
                .setSessionType(session.sessionType)
                .setTopic(session.topic)
                .setDisplayType(2)
                .setMsgStatus(MessageStatus.status(MessageStatus.NORMAL.getValue()))
                .build()
                .createRTCMessage(callStatus, callerId);
    }

    /**
     * Needs a session already set on the controller, and msg.content must be RTCMessageContent or
     * the cast throws ClassCastException.
     */
    public static Message createRTCMsgFromOldMsg(Context context, Message msg) {
        SessionListResponse session = CallStatusController.getInstance().getSession();
        return new MessageBuilder.Builder()
                .setDeviceId(AndroidUtils.getDeviceId(context))
                .setMsgId(MessageIdUtils.getMsgId())
                .setSenderId(UserInfoUtil.getUserId())
                .setReceiverId(IMUtils.getIdFromTopic(session.topic))
                .setSessionId(session.sessionKey)
                .setSessionType(session.sessionType)
                .setTopic(session.topic)
                .setDisplayType(2)
                .setMsgStatus(MessageStatus.status(MessageStatus.NORMAL.getValue()))
                .build()
                .createRTCMessage((RTCMessageContent) msg.content);
    }

}
