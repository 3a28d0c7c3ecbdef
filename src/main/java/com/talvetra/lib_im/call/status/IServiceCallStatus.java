package com.talvetra.lib_im.call.status;

/**
 * 呼叫状态 回调，回调给浮窗
 */
public interface IServiceCallStatus {

    /**
     * Among these sub-states, only the hang-up state calls this; the other ending states call
     * endCall.
     */
    void hangup();
    /**
     * 对方应答
     */
    void accept();
    /**
     * 通话结束
     */
    void endCall();

    /**
     * 更新通话时长
     * @param duration 时长
     */
    void updateDuration(long duration);
    /**
     * 切换为语音通话
     */
    void switchToVoice();
}
