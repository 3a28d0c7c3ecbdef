/*
 * Outgoing call that was not answered in time: the screen callback is told of the timeout, the
 * service ends the call, and the call message is marked with status 8. It is then saved, posted to
 * chat and sent to the peer on its topic.
 */
package com.talvetra.lib_im.call.status;

import android.content.Context;

import com.blankj.utilcode.util.GsonUtils;
import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.model.CallMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.net.http.utils.LogUtils;

public class CallTimeoutStatus extends AbsCallStatus {
    public static final String TAG = CallTimeoutStatus.class.getSimpleName();
    public Context mContext;

    public CallTimeoutStatus(Context mContext) {
        super();
        this.mContext = mContext;
    }

    @Override
    void dealActivity() {
        if (activityCallStatus != null) {
            activityCallStatus.callTimeout();
        }
    }

    @Override
    void dealService() {
        if (serviceCallStatus != null) {
            serviceCallStatus.endCall();
        }
    }

    @Override
    void dealMessage() { // 主叫记录聊天消息
        Message callMessage = mStatusController.getCallMessage();
        if (callMessage == null || !(callMessage.content instanceof CallMessageContent)) {
            LogUtils.e(TAG, "dealMessage: Illegal parameter!!!");
            return;
        }

        LogUtils.d(TAG, "发送呼叫超时消息：" + GsonUtils.toJson(callMessage));
        CallMessageContent callMessageContent = (CallMessageContent) callMessage.content;
        callMessageContent.status = 8;
        // The message is stored and posted locally first; then the same object, with its new
        // status, is sent to the peer.
        super.updateCallMsg(mContext);
        IMManager.getInstance().sendMessage(callMessage.topic,callMessage);
    }
}
