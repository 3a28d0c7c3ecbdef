package com.talvetra.lib_im.call.status;

/**
 * 呼叫状态 回调，回调给通话界面
 */
public interface IActivityCallStatus {
    /**
     * 挂断呼叫
     */
    void rejectCall();
    /**
     * 对方应答
     */
    void answered();
    /**
     * 接受呼叫
     */
    void accept();
    /**
     * 通话结束，退出界面
     */
    void endCall();
    /**
     * 对方占线，忙碌中
     */
    void otherBusy();
    /**
     * 更新通话时长
     * @param duration 时长
     */
    void updateDuration(long duration);

    /**
     * 呼叫超时，未接听
     */
    void callTimeout();
    /**
     * 切换为语音通话
     */
    void switchToVoice();
}
