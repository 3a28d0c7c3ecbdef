/*
 * Outgoing-call sub-state that, while the caller waits, routes audio by the controller's
 * hands-free flag, starts the ring tone and builds the call record for the session. dealMessage
 * builds the RTC message, asks IMManager to turn it into a call message, and stores both on the
 * controller. The cancel and hang-up states later read that call message back from the controller.
 * switchToVoice first passes the base check, then notifies the screen and float-window callbacks,
 * and finally sends the switch message.
 */
package com.talvetra.lib_im.call.status;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.GsonUtils;
import com.talvetra.lib_im.R;
import com.talvetra.lib_im.call.RTCMsgHelper;
import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.utils.AudioManagerUtils;
import com.talvetra.lib_im.utils.MediaPlayerUtils;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.utils.LogUtils;

/**
 * 呼叫中 的呼叫子状态
 */
public class CallingStatus extends AbsSwitchToVoice {

    public static final String TAG = CallingStatus.class.getSimpleName();

    private Context context;

    public CallingStatus(Context context){
        this.context = context;
    }

    @Override
    void dealActivity() {
        AudioManagerUtils.setEnableSpeaker(mStatusController.mHandsFree,context);
        // The ring starts 500 ms later on the main thread, after the speaker route has been set
        // from the hands-free flag.
        new Handler(Looper.getMainLooper()).postDelayed(()->{
            playCallRing();
        },500);
    }


    @Override
    void dealService() {

    }

    private void playCallRing(){
        MediaPlayerUtils.play(context, R.raw.call_ring);
    }

    @Override
    void dealMessage() {
        // 2: 视频通话, 1: 语音通话
        int callType = mStatusController.isVideoCall ? 2 : 1;
        SessionListResponse session = mStatusController.getSession();
        Message rtcMessage = RTCMsgHelper.createRTCMessage(context, session, callType, 1);
        LogUtils.i(TAG,"呼叫中...RtcMsg: " + GsonUtils.toJson(rtcMessage));
        mStatusController.setRtcMessage(rtcMessage);
        IMManager manager = (IMManager) IMManager.getInstance();
        // The call message returned here is the one whose status is written to the database under
        // the session topic and then kept on the controller.
        Message callMessage = manager.dealRtcMessage(rtcMessage);
        manager.messageSQLiteStatus(callMessage,1,session.topic);
        mStatusController.setCallMessage(callMessage);
        LogUtils.i(TAG,"呼叫中...callMessage: " + GsonUtils.toJson(callMessage));
    }

    @Override
    public boolean switchToVoice(Context context, boolean isSender) {

        // If the base refuses the switch, nothing is notified or sent and false is returned.
        if (!super.switchToVoice(context, isSender)){
            return false;
        }

        if (activityCallStatus != null){
            activityCallStatus.switchToVoice();
        }
        if (serviceCallStatus != null ){
            serviceCallStatus.switchToVoice();
        }

        super.sendSwitchToVoiceMsg(context);

        return true;
    }
}
