/*
 * Contract for a call screen: reports its lifecycle stage, sets up local and remote video on an
 * RtcEngine and handles a remote user leaving.
 */
package com.talvetra.lib_im.call;

import com.talvetra.lib_im.call.status.IActivityCallStatus;

import io.agora.rtc.RtcEngine;

public interface ICallActivityCallback extends IActivityCallStatus {

    enum CallActivityLifecycle {
        CREATE, RESUME, PAUSE, STOP, DESTROY
    }

    CallActivityLifecycle getCallActivityLifecycle();
    void setupRemoteVideo(RtcEngine rtcEngine, int uid);

    void setupLocalVideo(RtcEngine engine);

    void onRemoteUserLeft(int uid);
}
