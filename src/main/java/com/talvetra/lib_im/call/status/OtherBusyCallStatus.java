/*
 * Sub-state for a callee who is busy. The call screen shows the busy state and the float window
 * ends. The controller's call message is marked with status 9 and passed to updateCallMsg. Unlike
 * the cancel, reject and hang-up states, it sends nothing through IMManager.
 */
package com.talvetra.lib_im.call.status;

import android.content.Context;

import com.talvetra.lib_im.model.CallMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.net.http.utils.LogUtils;

/**
 * 对方忙碌 子状态
 */
public class OtherBusyCallStatus extends AbsCallStatus implements ICanNotShowFloatViewStatus{

    private static final String TAG = OtherBusyCallStatus.class.getSimpleName();

    private Context context;

    public OtherBusyCallStatus(Context context){
        this.context = context;
    }

    @Override
    public void dealActivity() {
        if (activityCallStatus != null){
            activityCallStatus.otherBusy();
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
        // If there is no call message there is nothing to mark, so only an error is logged.
        if (mStatusController.getCallMessage() == null){
            LogUtils.e(TAG,"Illegal parameter!!!");
            return;
        }
        Message callMessage = mStatusController.getCallMessage();
        if (callMessage==null){
            return;
        }
        CallMessageContent content = (CallMessageContent) callMessage.content;
        // 9: 对方忙碌
        content.status = 9;
        // The status change is only handed to updateCallMsg; the peer is not sent this message
        // from here.
        super.updateCallMsg(context);
    }
}
