/*
 * Handles a call picked up on another device: the screen callback is told it was answered, the
 * service callback ends the call, and the call message is marked with status 7, saved and posted
 * to chat through updateCallMsg.
 */
package com.talvetra.lib_im.call.status;

import android.content.Context;

import com.talvetra.lib_im.model.CallMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.net.http.utils.LogUtils;

public class AnsweredCallStatus extends AbsCallStatus {
    private static final String TAG = AnsweredCallStatus.class.getSimpleName();
    private Context context;

    public AnsweredCallStatus(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void dealActivity() {
        if (activityCallStatus != null) {
            activityCallStatus.answered();
        }
    }

    @Override
    public void dealService() {
        if (serviceCallStatus != null) {
            serviceCallStatus.endCall();
        }
    }

    @Override
    public void dealMessage() {
        Message callMessage = mStatusController.getCallMessage();
        // With no call message, or content of another type, it only logs and leaves the message
        // untouched.
        if (callMessage == null || !(callMessage.content instanceof CallMessageContent)) {
            LogUtils.e(TAG, "Illegal parameter!!!");
            return;
        }

        CallMessageContent callMessageContent = (CallMessageContent) callMessage.content;
        callMessageContent.status = 7;
        super.updateCallMsg(context);
    }
}
