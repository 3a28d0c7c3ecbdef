/*
 * Sub-state for ending a call that was answered. The call screen is closed, the float window is
 * told to hang up, and the call message gets status 2 with the stored duration. The message is
 * then updated and sent on its topic, and the marker interface keeps the float window hidden.
 */
package com.talvetra.lib_im.call.status;

import android.content.Context;

import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.model.CallMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.net.http.utils.LogUtils;

/**
 * 挂断 子状态
 */
public class HangUpCallStatus extends AbsCallStatus implements ICanNotShowFloatViewStatus  {

    private static final String TAG = HangUpCallStatus.class.getSimpleName();

    private Context context;

    /**
     * This is the duration written into the call message. It stays 0 unless setCallDuration runs
     * before dealMessage.
     */
    private long callDuration = 0;

    public HangUpCallStatus(Context context){
        this.context = context;
    }

    public void setCallDuration(long callDuration) {
        this.callDuration = callDuration;
    }

    @Override
    public void dealActivity() {
        if (activityCallStatus != null){
            activityCallStatus.endCall();
        }
    }

    @Override
    public void dealService() {
        if (serviceCallStatus != null){
            serviceCallStatus.hangup();
        }
    }

    @Override
    public void dealMessage() {
        Message callMessage = mStatusController.getCallMessage();
        // Without a call message holding call content, only an error is logged and the duration is
        // not recorded.
        if (callMessage == null || !(callMessage.content instanceof CallMessageContent)){
            LogUtils.e(TAG,"Illegal parameter!!!");
            return;
        }

        CallMessageContent callMessageContent = (CallMessageContent) callMessage.content;
        // 2: 已挂断
        callMessageContent.status = 2;
        // Status and duration are both set before updateCallMsg and the send, so both carry the
        // final values.
        callMessageContent.duration = callDuration;

        super.updateCallMsg(context);
        // 发送
        IMManager.getInstance().sendMessage(callMessage.topic,callMessage);
    }
}
