/*
 * Sub-state for a callee turning down a call. The call screen gets rejectCall and the float window
 * is ended. The controller's call message is marked with status 4, passed to updateCallMsg and
 * then sent on its own topic. The marker interface keeps the float window hidden.
 */
package com.talvetra.lib_im.call.status;

import android.content.Context;

import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.model.CallMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.net.http.utils.LogUtils;

/**
 * 拒绝呼叫 子状态
 */
public class RejectCallStatus extends AbsCallStatus implements ICanNotShowFloatViewStatus  {

    private static final String TAG = RejectCallStatus.class.getSimpleName();

    private Context context;

    public RejectCallStatus(Context context){
        this.context = context;
    }

    @Override
    public void dealActivity() {
        if (activityCallStatus != null){
            activityCallStatus.rejectCall();
        }
    }

    @Override
    public void dealService() {
        if (serviceCallStatus != null){
            serviceCallStatus.endCall();
        }
    }

    @Override
    public void dealMessage() {
        Message callMessage = mStatusController.getCallMessage();

        // A missing message, or content that is not call content, only logs an error; no status is
        // written or sent.
        if (callMessage == null || !(callMessage.content instanceof CallMessageContent)){
            LogUtils.e(TAG,"dealMessage: Illegal parameter!!!");
            return;
        }

        CallMessageContent callMessageContent = (CallMessageContent) callMessage.content;
        // 4: 已拒绝
        callMessageContent.status = 4;

        // The status is set first so that the update and the send both carry status 4.
        super.updateCallMsg(context);
        // 发送
        IMManager.getInstance().sendMessage(callMessage.topic,callMessage);

    }

}
