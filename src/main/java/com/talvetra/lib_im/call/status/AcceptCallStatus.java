/*
 * Represents a connected call. The constructor starts a one-second timer that measures elapsed
 * time, writes it into the call message and pushes it to the screen and service callbacks on the
 * main thread. Entering the state tells both callbacks the call was accepted and marks the stored
 * call message with status 2. On the side that did not send the RTC notice, it also sends an
 * updated notice. The controller stops the timer through cancelTimer on hang-up.
 */
package com.talvetra.lib_im.call.status;

import android.content.Context;

import com.talvetra.lib_im.call.RTCMsgHelper;
import com.talvetra.lib_im.dbhelper.MessageHelper;
import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.model.CallMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.RTCMessageContent;
import com.talvetra.lib_im.utils.AppExecutors;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 当前已接通, 每秒更新一次通话时长
 */
public class AcceptCallStatus extends AbsSwitchToVoice {
    private static final String TAG = AcceptCallStatus.class.getSimpleName();
    /**
     * Set when the object is created, before the constructor body starts the timer, so durations
     * count from construction.
     */
    private long startTime = System.currentTimeMillis();
    private long duration = 0;
    private Timer timer;
    private Context context;

    public AcceptCallStatus(Context context) {
        this.context = context;
        startTimer();
    }

    public long getCallDuration() {
        return duration;
    }

    private void startTimer() {
        timer = new Timer();
        // The first tick runs at once and then every 1000 ms at a fixed rate on the timer's own
        // thread, so callbacks are posted to the main thread. For example, a tick 3000 ms after
        // construction sets duration to 3000.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                duration = System.currentTimeMillis() - startTime;
                mStatusController.setCallDuration(duration);
                updateCallback();
                // The timer stops once neither callback exists, but this tick still posts its
                // update; callbacks are re-read every tick, so screens attached later receive
                // updates.
                if (activityCallStatus == null && serviceCallStatus == null) {
                    timer.cancel();
                }
                AppExecutors.getInstance().mainThread().execute(() -> notifyDuration());
            }

            private void notifyDuration() {
                if (activityCallStatus != null) {
                    activityCallStatus.updateDuration(duration);
                }
                if (serviceCallStatus != null) {
                    serviceCallStatus.updateDuration(duration);
                }
            }
        }, 0, 1000);
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void dealActivity() {
        if (activityCallStatus != null) {
            activityCallStatus.accept();
        }
    }

    @Override
    public void dealService() {
        if (serviceCallStatus != null) {
            serviceCallStatus.accept();
        }
    }

    @Override
    public void dealMessage() {
        Message callMessage = mStatusController.getCallMessage();
        if (callMessage == null || !(callMessage.content instanceof CallMessageContent)) {
            LogUtils.e(TAG, "Illegal parameter!!!");
            return;
        }

        // 转为已接通消息
        CallMessageContent callMessageContent = (CallMessageContent) callMessage.content;
        callMessageContent.status = 2;
        // The message is only stored in the database here, not posted to the chat screen as
        // updateCallMsg does.
        MessageHelper.getInstance().replaceMessage(context, callMessage, IMUtils.getIdFromTopic(callMessage.topic), false);

        Message rtcMessage = mStatusController.getRtcMessage();
        // If the current user sent the RTC notice, no reply notice is sent; only the other side
        // answers with status 2.
        if (rtcMessage.senderId.equals(UserInfoUtil.getUserId())) {
            return;
        }

        // 发送Rtc通知,仅在RTC消息不是自己发出时才发送
        ((RTCMessageContent)rtcMessage.content).status = 2;
        rtcMessage = RTCMsgHelper.createRTCMsgFromOldMsg(context, rtcMessage);
        mStatusController.setRtcMessage(rtcMessage);
        IMManager.getInstance().sendMessage(rtcMessage.topic, rtcMessage);
    }

    @Override
    public boolean switchToVoice(Context mContext, boolean isCaller) {
        if (!super.switchToVoice(mContext, isCaller)) {
            return false;
        }

        if (activityCallStatus != null) {
            activityCallStatus.switchToVoice();
        }
        if (serviceCallStatus != null) {
            serviceCallStatus.switchToVoice();
        }
        return true;
    }
}
