/*
 * Call controls a service offers: joining, camera switch, local mute, minimizing, float view
 * dismissal and its RtcEngine.
 */
package com.talvetra.lib_im.call;

import com.talvetra.lib_im.call.status.IServiceCallStatus;

import io.agora.rtc.RtcEngine;

public interface ICallServiceCallback extends IServiceCallStatus {

    void joinChannel();
    void switchCamera();

    void localMute(boolean isMute);

    void minimize();
    void dismissFloatView();

    RtcEngine getRtcEngine();
}
