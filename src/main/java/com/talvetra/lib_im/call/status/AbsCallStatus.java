/*
 * Base for the call states: each subclass reacts to one state through callStatus, which notifies
 * the activity callback, then the service callback, then handles the stored call message, in that
 * order. Every instance reads its callbacks from the shared controller singleton when it is built
 * and can refresh them later with updateCallback.
 */
package com.talvetra.lib_im.call.status;

import android.content.Context;

import com.talvetra.lib_im.dbhelper.MessageHelper;
import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.utils.IMUtils;

public abstract class AbsCallStatus {

    protected IActivityCallStatus activityCallStatus;  // 当前Activity的回调
    protected IServiceCallStatus serviceCallStatus;  // 当前Service的回调
    protected AbsCallStatusController mStatusController;  // 当前的CallStatusController

    /**
     * Callbacks are copied at construction, so a callback registered on the controller afterwards
     * is seen only after updateCallback runs.
     */
    public AbsCallStatus() {
        mStatusController = CallStatusController.getInstance();
        updateCallback();
    }

    abstract void dealActivity();  // 处理Activity相关业务

    abstract void dealService();  // 处理Service相关业务

    // 处理通话消息
    abstract void dealMessage();

    public void callStatus() {
        dealActivity();
        dealService();
        dealMessage();
    }

    // 保存通话消息到本地数据库并分发给聊天界面
    public void updateCallMsg(Context context) {
        Message callMessage = mStatusController.getCallMessage();
        MessageHelper.getInstance().replaceMessage(context, callMessage, IMUtils.getIdFromTopic(callMessage.topic), false);
        ((IMManager) IMManager.getInstance()).postChatMessage(callMessage);
    }


    // 从控制器重新获取当前的回调
    public void updateCallback() {
        activityCallStatus = mStatusController.getActivityCallback();
        serviceCallStatus = mStatusController.getServiceCallback();
    }
}
