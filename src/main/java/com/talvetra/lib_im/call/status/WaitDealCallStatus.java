/*
 * Waiting sub-state that sends the prepared RTC message and arms a timeout. sendRtcMsg reads the
 * session and the RTC message from the CallStatusController singleton, sends to the session topic
 * and then schedules message 256 on a main-looper handler. If that message is not removed within
 * CALL_TIMEOUT, a toast is shown and the controller moves to CallTimeoutStatus. cancelTimeout
 * removes the pending message, the deal methods do nothing, and switchToVoice notifies both
 * callbacks and sends the switch message after the base check.
 */
package com.talvetra.lib_im.call.status;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talvetra.lib_im.R;
import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.utils.LogUtils;
import com.hjq.toast.ToastUtils;

/**
 * 等待处理
 */
public class WaitDealCallStatus extends AbsSwitchToVoice {

    public static final String TAG = WaitDealCallStatus.class.getSimpleName();

    private Context context;

    private Handler handler;

    /**
     * This is a delay in milliseconds for sendEmptyMessageDelayed: 60 * 1000 = 60000 ms, which is
     * one minute.
     */
    public static final long CALL_TIMEOUT = 60 * 1000;

    public WaitDealCallStatus(Context context){
        this.context = context;
        // The handler is bound to the main looper, so the timeout toast and state change run on
        // the UI thread whichever thread started the timer.
        handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                // 256: 呼叫超时消息
                if (msg.what == 256){
                    LogUtils.i(TAG,"呼叫超时");
                    ToastUtils.show(WaitDealCallStatus.this.context.getString(R.string.call_timeout));
                    // 设置为超时状态
                    mStatusController.callTimeout(new CallTimeoutStatus(context));
                }
            }
        };

    }

    /**
     * 发送自定消息
     */
    public void sendRtcMsg() {
        AbsCallStatusController controller = CallStatusController.getInstance();
        SessionListResponse session = controller.getSession();

        com.talvetra.lib_im.model.Message rtcMessage = controller.getRtcMessage();
        IMManager.getInstance().sendMessage(session.topic,rtcMessage);

        // 启动超时处理
        timeoutManage();
    }

    /**
     * 启动超时处理
     */
    public void timeoutManage(){
        LogUtils.i(TAG,"启动超时管理");
        handler.sendEmptyMessageDelayed(256,CALL_TIMEOUT);
    }

    /**
     * 取消超时处理
     */
    public void cancelTimeout(){
        LogUtils.i(TAG,"取消呼叫超时管理");
        handler.removeMessages(256);
        // Dropping the handler means timeoutManage and cancelTimeout each run once per instance,
        // in that order.
        handler = null;
    }

    @Override
    void dealActivity() {

    }

    @Override
    void dealService() {

    }

    @Override
    void dealMessage() {

    }

    @Override
    public boolean switchToVoice(Context context, boolean isSender) {
        if (!super.switchToVoice(context, isSender)){
            return false;
        }

        if (activityCallStatus != null){
            activityCallStatus.switchToVoice();
        }

        if (serviceCallStatus != null){
            serviceCallStatus.switchToVoice();
        }

        super.sendSwitchToVoiceMsg(context);
        return true;
    }
}
