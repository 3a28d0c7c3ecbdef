/*
 * Adds the video-to-voice switch shared by call states that extend it. switchToVoice rewrites the
 * shared call data in place and in the database, and sendSwitchToVoiceMsg notifies the other side
 * over IM. The two are separate, so the caller decides whether to notify the peer after a local
 * switch.
 */
package com.talvetra.lib_im.call.status;

import android.content.Context;

import com.talvetra.lib_im.call.RTCMsgHelper;
import com.talvetra.lib_im.dbhelper.MessageHelper;
import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.message.MessageBuilder;
import com.talvetra.lib_im.model.CallMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.RTCMessageContent;
import com.talvetra.lib_im.utils.IMUtils;

public abstract class AbsSwitchToVoice extends AbsCallStatus {

    /**
     * 视频通话切换成语音通话
     */
    public boolean switchToVoice(Context mContext, boolean isCaller) {
        CallStatusController statusController = CallStatusController.getInstance();
        // Returns false when the call is already voice, so a repeated switch changes nothing and
        // subclasses skip their own callbacks.
        if (!statusController.isVideoCall) {
            return false;
        }
        // 处理RTCMsg
        RTCMessageContent rtcMessageContent = (RTCMessageContent) statusController.getRtcMessage().content;
        // The RTC content is changed in place, so the controller's stored RTC message carries the
        // new type without being set again.
        rtcMessageContent.type = 1;

        // 处理CallMsg
        Message callMsg = statusController.getCallMessage();
        CallMessageContent callMessageContent = (CallMessageContent) callMsg.content;
        // A fresh voice call message is built with the old message's ids, topic and status fields,
        // keeping the old duration and call status.
        Message newCallMessage = new MessageBuilder.Builder()
                .setDeviceId(callMsg.deviceId)
                .setMsgId(callMsg.msgId)
                .setSenderId(callMsg.senderId)
                .setReceiverId(callMsg.receiverId)
                .setSessionId(callMsg.sessionId)
                .setSessionType(callMsg.sessionType)
                .setTopic(callMsg.topic)
                .setMsgStatus(callMsg.msgStatus)
                .build()
                .createVoiceCallMessage(callMessageContent.duration, callMessageContent.status, rtcMessageContent);

        statusController.setCallMessage(newCallMessage);

        // 修改本地数据保存的Msg信息
        MessageHelper.getInstance().replaceMessage(mContext, newCallMessage, IMUtils.getIdFromTopic(newCallMessage.topic), false);
        statusController.isVideoCall = false;
        activityCallStatus = statusController.getActivityCallback();
        serviceCallStatus = statusController.getServiceCallback();
        return true;
    }

    public void sendSwitchToVoiceMsg(Context mContext) {
        // 发送Rtc通知,通知对方已经切换成语音
        CallStatusController statusController = CallStatusController.getInstance();
        Message rtcMessage = statusController.getRtcMessage();
        ((RTCMessageContent) rtcMessage.content).status = 4;
        rtcMessage = RTCMsgHelper.createRTCMsgFromOldMsg(mContext, rtcMessage);
        statusController.setRtcMessage(rtcMessage);
        IMManager.getInstance().sendMessage(rtcMessage.topic, rtcMessage);
    }
}
