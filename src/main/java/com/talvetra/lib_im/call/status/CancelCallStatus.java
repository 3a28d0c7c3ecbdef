/*
 * Sub-state for a call cancelled before it was answered. It closes both the call screen and the
 * float window, then marks the controller's call message as cancelled, updates it and sends it on
 * the message's own topic. The marker interface keeps the float window hidden in this state.
 */
package com.talvetra.lib_im.call.status;

import android.content.Context;

import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.model.CallMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.net.http.utils.LogUtils;

/**
 * 取消通话 的子状态
 */
public class CancelCallStatus extends AbsCallStatus implements ICanNotShowFloatViewStatus  {

    private static final String TAG = CancelCallStatus.class.getSimpleName();

    private Context context;

    public CancelCallStatus(Context context){
        this.context = context;
    }

    @Override
    public void dealActivity() {
        if (activityCallStatus != null){
            activityCallStatus.endCall();
        }
    }

    @Override
    public void dealService() {
        if (serviceCallStatus!=null){
            serviceCallStatus.endCall();
        }
    }

    @Override
    public void dealMessage() {
        com.talvetra.lib_im.model.Message callMessage = mStatusController.getCallMessage();
        // A missing message, or content of another type, only logs an error; nothing is updated or
        // sent.
        if (callMessage == null || !(callMessage.content instanceof CallMessageContent)){
            LogUtils.e(TAG,"dealMessage: Illegal parameter!!!");
            return;
        }
        CallMessageContent callMessageContent = (CallMessageContent) callMessage.content;
        // 3: 已取消
        callMessageContent.status = 3;
        // The status is changed before updateCallMsg and before sending, so both see status 3.
        super.updateCallMsg(context);
        // 发送
        IMManager.getInstance().sendMessage(callMessage.topic,callMessage);
    }


}
