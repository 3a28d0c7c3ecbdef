/*
 * Resends one outgoing message on a fixed interval until a retry limit is passed, then reports it
 * failed. Scheduling starts in the constructor; each tick of the inner task either resends through
 * the shared IM manager or, past the limit, reports failure, drops the message from the timeout
 * manager and reconnects when offline.
 */
package com.talvetra.lib_im;

import com.talvetra.lib_im.listener.OnMqttConnectListener;
import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.manager.MsgTimeoutManager;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.manager.ApiConstants;

import java.util.Timer;
import java.util.TimerTask;

public class MsgTimeoutTimer extends Timer {
    private Message message;
    private int retryCount;
    private TimeoutTask timeoutTask;


    public MsgTimeoutTimer(Message message) {
        this.message = message;
        timeoutTask = new TimeoutTask();
        // The first run waits a full interval, so nothing is resent right away.
        schedule(timeoutTask, MsgTimeoutManager.RESEND_INTERVAL, MsgTimeoutManager.RESEND_INTERVAL);
    }

    public void sendMsg() {
        //重试
        IMManager.getInstance().sendMessage(message.topic, message);
    }

    class TimeoutTask extends TimerTask {

        @Override
        public void run() {
            retryCount++;
            // With a limit of 3, ticks 1 to 3 resend and tick 4 reports failure.
            if (retryCount > MsgTimeoutManager.MAX_RESEND_COUNT) {
                // The finally block keeps the cleanup and reconnect running even if the failure
                // callback throws.
                try {
                    ((IMManager) IMManager.getInstance()).notifySendFail(message, -1004);
                } finally {
                    MsgTimeoutManager.getInstance().remove(message);
                    if (!IMManager.getInstance().isConnected()) {
                        IMManager.getInstance().reconnect(ApiConstants.MQTT_HOST, UserInfoUtil.getClientId(), UserInfoUtil.getUserName(), UserInfoUtil.getToken(), new OnMqttConnectListener() {
                            @Override
                            public void onConnectSuccess() {

                            }
                        });
                    }
                    retryCount = 0;
                }
            } else {
                sendMsg();
            }

        }
    }


}
