/*
 * Holds the data of the single current call and defines one transition method per call event,
 * which the concrete controller implements. That data is the peer user, session, RTC notice, call
 * message, RTC parameters, callbacks, and mute and speaker flags. Transitions go through
 * setCallStatus, which first cancels a pending wait timeout of the outgoing state. Transitions
 * that end a call finish with reset, which stops playback and clears the stored messages, session,
 * user, callbacks, RTC data and flags.
 */
package com.talvetra.lib_im.call.status;

import com.talvetra.lib_im.call.AgoraRtcBean;
import com.talvetra.lib_im.call.ICallActivityCallback;
import com.talvetra.lib_im.call.ICallServiceCallback;
import com.talvetra.lib_im.model.CallMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.utils.MediaPlayerUtils;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.response.UserInfoResponse;

public abstract class AbsCallStatusController {
    public boolean isVideoCall;//语音通话还是视频通话
    protected UserInfoResponse mUserInfo; //当前主叫或被叫用户的信息
    protected Message mRtcMessage; //当前通话的RTC通知消息
    protected SessionListResponse mSession; // 当前的session信息
    protected Message mCallMessage; //当前的通话消息
    protected AgoraRtcBean agoraRtcBean; //保存rtc通话需要的所有信息
    protected ICallActivityCallback activityCallback;
    protected ICallServiceCallback serviceCallback;
    /**
     * Null means no call is in progress; the concrete calling and receivedCall transitions proceed
     * only from null.
     */
    protected AbsCallStatus mCallStatus; // 记录当前的状态, 默认为null
    public boolean mMuted = false; //是否静音
    public boolean mHandsFree = false; //是否开启免提

    public AgoraRtcBean getAgoraRtcBean() {
        return agoraRtcBean;
    }

    public void setAgoraRtcBean(AgoraRtcBean agoraRtcBean) {
        this.agoraRtcBean = agoraRtcBean;
    }

    public ICallActivityCallback getActivityCallback() {
        return activityCallback;
    }

    public void setActivityCallback(ICallActivityCallback activityCallback) {
        this.activityCallback = activityCallback;
    }

    public ICallServiceCallback getServiceCallback() {
        return serviceCallback;
    }

    public void setServiceCallback(ICallServiceCallback serviceCallback) {
        this.serviceCallback = serviceCallback;
    }

    public SessionListResponse getSession() {
        return mSession;
    }

    public void setSession(SessionListResponse mSession) {
        this.mSession = mSession;
    }

    public UserInfoResponse getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(UserInfoResponse mUserInfo) {
        this.mUserInfo = mUserInfo;
    }

    public AbsCallStatus getCallStatus() {
        return mCallStatus;
    }

    // 状态切换时取消之前的Timeout定时
    public void setCallStatus(AbsCallStatus mCallStatus) {
        cancelTimeout();
        this.mCallStatus = mCallStatus;
    }

    public Message getCallMessage() {
        return mCallMessage;
    }

    public void setCallMessage(Message message) {
        this.mCallMessage = message;
    }

    public Message getRtcMessage() {
        return mRtcMessage;
    }

    public void setRtcMessage(Message mRtcMessage) {
        this.mRtcMessage = mRtcMessage;
    }

    /**
     * Returns the controller to idle so that the next calling or receivedCall event is accepted;
     * setCallStatus(null) also cancels a pending wait timeout before the status is dropped.
     */
    public void reset() {
        //如果之前有音乐在播放，先stop
        cancelPlayer();
        setCallStatus(null);
        mCallMessage = null;
        mRtcMessage = null;
        mSession = null;
        mUserInfo = null;
        activityCallback = null;
        serviceCallback = null;
        agoraRtcBean = null;
        mMuted = false;
        mHandsFree = false;
        System.gc();
    }

    /**
     * Stores the status first and then runs its three deal steps; with null it only clears the
     * state, after cancelling any wait timeout.
     */
    public void setAndCallStatus(AbsCallStatus status) {
        setCallStatus(status);
        if (status != null) {
            status.callStatus();
        }
    }

    // 撤销等待接通状态的超时
    public void cancelTimeout() {
        AbsCallStatus status = mCallStatus;
        if (status instanceof WaitDealCallStatus) {
            ((WaitDealCallStatus) status).cancelTimeout();
        }
    }

    /**
     * Stops playback through MediaPlayerUtils; reset calls this before clearing the state.
     */
    public void cancelPlayer() {
        MediaPlayerUtils.stop();
    }

    // 获取通话时长
    public long getCallDuration() {
        // Precondition: a call message is set and its content is a CallMessageContent, because
        // both the dereference and the cast are unchecked.
        CallMessageContent callMessageContent = (CallMessageContent) getCallMessage().content;
        return callMessageContent.duration;
    }

    // 设置通话时长
    public void setCallDuration(long duration) {
        // Called every second by the accepted state's timer; when no call message is set, or its
        // content is another type, the value is simply ignored, so a tick after reset changes
        // nothing.
        Message callMessage = getCallMessage();
        if (callMessage == null) {
            return;
        }
        if (callMessage.content instanceof CallMessageContent) {
            ((CallMessageContent) callMessage.content).duration = duration;
        }
    }

    /**
     * One entry point per call event, and each implementation decides from the current status
     * whether the event applies. The NoDealMsg variants update the screens and service without
     * running the state's message step.
     */
    public abstract void calling(CallingStatus status);             // 呼叫中
    public abstract void callFail(CallFailStatus status);           // 呼叫失败
    public abstract void receivedCall(ReceivedCallStatus status);   // 收到呼叫
    public abstract void waitDeal(WaitDealCallStatus status);       // 等待接通
    public abstract void callTimeout(CallTimeoutStatus status);     // 呼叫超时
    public abstract void callTimeoutNoDealMsg(CallTimeoutStatus status);  // 呼叫超时, 不处理消息
    public abstract void cancel(CancelCallStatus status);           // 取消通话
    public abstract void cancelNoDealMsg(CancelCallStatus status);  // 取消通话, 不处理消息
    public abstract void accept(AcceptCallStatus status);           // 接听电话
    public abstract void reject(RejectCallStatus status);           // 拒绝接听
    public abstract void rejectNoDealMsg(RejectCallStatus status);  // 拒绝接听, 不处理消息
    public abstract void hangUp(HangUpCallStatus status);           // 挂断电话
    public abstract void hangUpNoDealMsg(HangUpCallStatus status);  // 挂断电话, 不处理消息
    public abstract void answered(AnsweredCallStatus status);       // 已在其它设备接听
    public abstract void otherBusy(OtherBusyCallStatus status);     // 正忙
    public abstract void unknwon(UnknownCallStatus status);         // 未知错误
}
