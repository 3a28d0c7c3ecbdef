/*
 * Starts outgoing voice or video calls from a bottom popup, and turns incoming RTC and call
 * messages into transitions on one shared call status controller. Outgoing calls go from call
 * through the popup buttons to videoCall or voiceCall. canStartCall guards both, then the
 * controller is loaded with the video flag, session and user info before the calling transition
 * and the call screen route. Incoming RTC messages pass through handleRtcStatus first, and only an
 * unconsumed start message goes on to key decryption, session setup, CallService start and the
 * received transition. dealCallMessage maps call-ending statuses to the controller's NoDealMsg
 * transitions.
 */
package com.dorratia.im.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.GsonUtils;
import com.talvetra.base.event.ChatEvent;
import com.talvetra.lib_im.call.RTCMsgHelper;
import com.talvetra.lib_im.call.status.AbsCallStatus;
import com.talvetra.lib_im.call.status.AbsCallStatusController;
import com.talvetra.lib_im.call.status.AbsSwitchToVoice;
import com.talvetra.lib_im.call.status.AnsweredCallStatus;
import com.talvetra.lib_im.call.status.CallStatusController;
import com.talvetra.lib_im.call.status.CallTimeoutStatus;
import com.talvetra.lib_im.call.status.CallingStatus;
import com.talvetra.lib_im.call.status.CancelCallStatus;
import com.talvetra.lib_im.call.status.HangUpCallStatus;
import com.talvetra.lib_im.call.status.OtherBusyCallStatus;
import com.talvetra.lib_im.call.status.ReceivedCallStatus;
import com.talvetra.lib_im.call.status.RejectCallStatus;
import com.talvetra.lib_im.crypto.SignalProtocol;
import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.model.CallMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.RTCMessageContent;
import com.talvetra.lib_im.utils.ServiceUtil;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.response.UserInfoResponse;
import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.im.R;
import com.dorratia.im.ui.call.CallService;
import com.dorratia.im.widget.BottomShowPopup;
import com.hjq.toast.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class CallHelper {

    public static final String TAG = CallHelper.class.getSimpleName();

    /**
     * Static, so the call state it holds outlives any single call into this helper, and every
     * entry point here reads or replaces that same state.
     */
    private static AbsCallStatusController callStatusController = CallStatusController.getInstance();

    /**
     * 通讯服务是否存在
     *
     * @param context 上下文
     * @return boolean 通讯服务是否存在
     */
    public static boolean checkCallServiceExist(Context context) {
        // Looks the service up by CallService's class name. canStartCall uses this to tell a live
        // call from a status the controller still holds after the service has gone.
        return ServiceUtil.isServiceExisted(context, CallService.class.getName());
    }

    /**
     * 呼叫
     *
     * @param context    上下文
     * @param session    会话数据
     * @param userInfo   被呼叫人信息
     * @param anchorView 弹出菜单的锚点视图
     * @see #videoCall(Context, SessionListResponse, UserInfoResponse)
     * @see #voiceCall(Context, SessionListResponse, UserInfoResponse)
     */
    public static void call(Activity context, SessionListResponse session, UserInfoResponse userInfo, View anchorView) {

        // The click-listener callback is where the three popup buttons get their handlers, through
        // bindPopupActions. The session and user info captured here are what the chosen call type
        // uses.
        BottomShowPopup.newBuilder()
                .setView(R.layout.popup_select_call_type)
                .setAnimationStyle(R.style.bottom_popup)
                .setOutsideTouchable(true)
                .setFocusable(true)
                .setSize(- 1, - 2)
                .setViewOnClickListener((popupWindow, view, flag) ->
                        bindPopupActions(context, session, userInfo, popupWindow, view, flag))
                .setBackgroundDarkEnable(true)
                .setBackgroundAlpha(0.7f)
                .setBackgroundDrawable(new ColorDrawable(999999))
                .build(context)
                .showAsBottom(anchorView);
    }

    // 处理弹出菜单上的动作
    private static void bindPopupActions(Activity context, SessionListResponse session,
                                         UserInfoResponse userInfo, PopupWindow popupWindow, View view, int flag) {

        // Each handler closes the popup through the static BottomShowPopup.dismiss rather than the
        // popupWindow argument passed in.
        view.findViewById(R.id.video_call).setOnClickListener(v -> onVideoCallClick(context, session, userInfo, v));
        view.findViewById(R.id.voice_call).setOnClickListener(v -> onVoiceCallClick(context, session, userInfo, v));
        view.findViewById(R.id.cancel).setOnClickListener(v -> onCancelClick(v));
    }

    // 视频通话被点击
    private static void onVideoCallClick(Activity context, SessionListResponse session,
                                         UserInfoResponse userInfo, View v) {

        videoCall(context, session, userInfo);
        // The call is started first, so any navigation it triggers has already been requested when
        // the popup closes.
        BottomShowPopup.dismiss();
    }

    // 语音通话被点击
    private static void onVoiceCallClick(Activity context, SessionListResponse session,
                                         UserInfoResponse userInfo, View v) {

        voiceCall(context, session, userInfo);
        BottomShowPopup.dismiss();
    }

    // 取消按钮被点击
    private static void onCancelClick(View v) {
        BottomShowPopup.dismiss();
    }

    /**
     * 视频通话
     *
     * @param context  上下文
     * @param session  数据
     * @param userInfo 被呼叫人信息
     */
    public static void videoCall(Context context, SessionListResponse session, UserInfoResponse userInfo) {
        // canStartCall returns true when the call must not go ahead, either because the same
        // topic's call screen was just reopened or because another call is still running. It
        // returns false only after resetting the controller.
        if (canStartCall(context, session)) return;

        // Flag, session and user info are set before calling() is invoked, and the call screen is
        // routed only after that transition.
        callStatusController.isVideoCall = true;
        callStatusController.setSession(session);
        callStatusController.setUserInfo(userInfo);
        callStatusController.calling(new CallingStatus(context));

        ARouter.getInstance().build("/app/activity/call")
                .navigation();
    }

    /**
     * 语音通话
     *
     * @param context  上下文
     * @param session  数据
     * @param userInfo 被呼叫人信息
     */
    public static void voiceCall(Context context, SessionListResponse session, UserInfoResponse userInfo) {
        if (canStartCall(context, session)) return;

        // Same sequence as videoCall, differing only in this flag being false.
        callStatusController.isVideoCall = false;
        callStatusController.setSession(session);
        callStatusController.setUserInfo(userInfo);
        callStatusController.calling(new CallingStatus(context));

        ARouter.getInstance().build("/app/activity/call")
                .navigation();
    }

    /**
     * 检查是否已在通话中
     *
     * @param context 上下文
     * @param session 数据
     * @return boolean true 已在该会话通话（并已打开通话页面）或正在通话，不再发起新呼叫；false 已重置状态，可以发起呼叫
     */
    private static boolean canStartCall(Context context, SessionListResponse session) {
        // Example: if the requested session's topic is "t1" and the controller's stored session
        // also has topic "t1", the call screen is reopened and no reset happens. A null session on
        // either side, or an empty topic, skips this check.
        SessionListResponse controllerSession = callStatusController.getSession();
        if ((session != null && controllerSession != null)
                && (! TextUtils.isEmpty(session.topic))
                && (session.topic.equals(controllerSession.topic))) {
            ARouter.getInstance().build("/app/activity/call").navigation();
            return true;
        }

        // Any non-null status counts as calling, but it only blocks a new call while CallService
        // is also running. Example: a status is left over but the service is gone, so reset()
        // clears it and false is returned.
        boolean isCalling = callStatusController.getCallStatus() != null;
        boolean callExist = checkCallServiceExist(context);

        if (isCalling && callExist) {
            ToastUtils.show(context.getString(R.string.you_are_on_calling));
            return true;
        } else {
            callStatusController.reset();
            return false;
        }
    }

    /**
     * 处理实时音视频呼叫信息
     *
     * @param context    上下文
     * @param rawMessage 收到的消息
     */
    public static void dealRtcMessage(Context context, Message rawMessage) {
        // A null message, null content or content that is not RTCMessageContent is logged and
        // dropped.
        if (null == rawMessage || null == rawMessage.content
                || ! (rawMessage.content instanceof RTCMessageContent)) {

            LogUtils.e(TAG, "Illegal parameter!!");
            return;
        }
        RTCMessageContent rtcMessage = (RTCMessageContent) rawMessage.content;

        // 状态已处理完毕，不再继续
        if (handleRtcStatus(context, rawMessage, rtcMessage)) return;

        // Statuses that handleRtcStatus did not consume stop here unless they are 1, the start
        // status in its case labels; a switch-to-voice message (4) ends at this point.
        if (rtcMessage.status != 1) {
            return;
        }

        // 解密会话key
        String msgEphemeralKey = rawMessage.msgEphemeralKey;
        // Both keys are decrypted with the message id and the receiver id, then combined with the
        // sender id by getDecryptKey into the message key.
        String msgIdentityKey = rawMessage.msgIdentityKey;
        String msgId = rawMessage.msgId;
        String receiverId = rawMessage.receiverId; // 接收者id即为实际解密人的id
        String ephemeralKeyDecrypted = SignalProtocol.getInstance()
                .decryptKey(msgEphemeralKey, msgId, receiverId, 1);
        String identityKeyDecrypted = SignalProtocol.getInstance()
                .decryptKey(msgIdentityKey, msgId, receiverId, 1);

        // 解密会话key
        String decryptKey = SignalProtocol.getInstance()
                .getDecryptKey(ephemeralKeyDecrypted, identityKeyDecrypted, rawMessage.senderId);

        // The key is stored on the message before setRtcMessage, so the controller's saved copy
        // carries it.
        rawMessage.encryptKey = decryptKey;

        // 保存接收到的呼叫消息数据
        callStatusController.setRtcMessage(rawMessage);

        // Type 2 selects video; every other type is treated as voice.
        if (rtcMessage.type == 2) {
            callStatusController.isVideoCall = true;
        } else {
            callStatusController.isVideoCall = false;
        }

        // 处理邀请呼叫
        Message callMessage = ((IMManager) IMManager.getInstance()).dealRtcMessage(rawMessage);
        // handleRtcStatus relies on this stored message: its answered branch casts the content to
        // CallMessageContent and changes it.
        callStatusController.setCallMessage(callMessage);

        // 保存会话信息
        SessionListResponse session = new SessionListResponse();
        // The rebuilt session's topic is what canStartCall later matches to reopen this call's
        // screen instead of starting another.
        session.sessionType = rawMessage.sessionType;
        session.sessionKey = rawMessage.sessionId;
        session.topic = rawMessage.topic;
        session.receiveId = rawMessage.receiverId;
        callStatusController.setSession(session);

        // 打开通话页面
        ARouter.getInstance().build("/app/activity/call")
                .navigation();

        // From Android O on, a service started while the app may be in the background has to go
        // through startForegroundService. Once this service is running, canStartCall blocks new
        // outgoing calls.
        Intent serviceIntent = new Intent(context, CallService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }

        // 接收到呼叫
        callStatusController.receivedCall(new ReceivedCallStatus(context));
        // Posted after the received transition, as a ChatEvent keyed "notify_message_list" with no
        // payload, to any EventBus subscribers.
        EventBus.getDefault().post(new ChatEvent("notify_message_list", null));
    }

    // 根据实时音视频消息的状态处理，返回 true 表示已处理完毕
    private static boolean handleRtcStatus(Context context, Message rawMessage, RTCMessageContent rtcMessageContent) {
        // Read once, before any transition, so every branch decides on the status as it was when
        // the message arrived.
        AbsCallStatus currentCallStatus = callStatusController.getCallStatus(); // 获取当前状态

        switch (rtcMessageContent.status) {
            case 1: // 开启
                // A start message sent by the current user is consumed without any state change.
                if (rawMessage.senderId.equals(UserInfoUtil.getUserId())) {
                    // 自己发出的呼叫消息，忽略
                    return true;
                }

                // 如果正在通话，发送忙线消息
                if (currentCallStatus != null) {

                    // 把原有的呼叫消息转换为忙线消息
                    rtcMessageContent.status = 3;
                    // The status is changed to 3 on the received content before
                    // createRTCMsgFromOldMsg builds the reply from that same message. It then goes
                    // out on the reply's topic, and returning true stops the incoming call setup.
                    Message message = RTCMsgHelper.createRTCMsgFromOldMsg(context, rawMessage);
                    IMManager.getInstance().sendMessage(message.topic, message);
                    LogUtils.i(TAG, "发送忙线消息：" + GsonUtils.toJson(message));
                    return true;
                }
                break;
            case 3: // 忙线
                // The otherBusy transition runs only when the busy message's sender is the current
                // user; otherwise it is just logged. The status is consumed in both cases.
                boolean selfCancel = rawMessage.senderId.equals(UserInfoUtil.getUserId());
                LogUtils.i(TAG, "收到对方忙线消息：" + GsonUtils.toJson(rawMessage));
                if (selfCancel) {
                    callStatusController.otherBusy(new OtherBusyCallStatus(context));
                }
                return true;
            case 2: // 已接听
                LogUtils.d(TAG, "已在其它设备接听处理");
                // Acts only while this device is in ReceivedCallStatus, and then needs the call
                // message stored by dealRtcMessage to be present with CallMessageContent. Its
                // status is set to 7 before the answered transition.
                if (currentCallStatus instanceof ReceivedCallStatus) {

                    CallMessageContent content = (CallMessageContent) callStatusController.getCallMessage().content;
                    content.status = 7;

                    callStatusController.answered(new AnsweredCallStatus(context));
                }
                return true;
            case 4: // 切换为语音模式
                LogUtils.d(TAG, "收到切换成语音聊天命令");
                // Only statuses that implement AbsSwitchToVoice can switch, and false is passed
                // through. Because the case breaks rather than returning true, dealRtcMessage
                // resumes and then stops at its status check.
                if (currentCallStatus instanceof AbsSwitchToVoice) {
                    ((AbsSwitchToVoice) currentCallStatus).switchToVoice(context, false);
                }
                break;
        }
        // Reached for a start message from another user while no call is active, for
        // switch-to-voice, and for any status not listed.
        return false;
    }

    /**
     * 接收到消息处理呼叫消息
     *
     * @param context      上下文
     * @param callMessage 消息
     */
    public static void dealCallMessage(Context context, Message callMessage) {
        // Content that fails this check, a null content included, is logged and ignored.
        if (! (callMessage.content instanceof CallMessageContent)) {
            LogUtils.e(TAG, "dealCallMessage: content is not instanceof CallMessageContent!!!");
            return;
        }

        CallMessageContent content = (CallMessageContent) callMessage.content;
        if (null == content) {
            LogUtils.e(TAG, "dealCallMessage: content is null");
            return;
        }

        LogUtils.d(TAG, "收到callMessage: " + GsonUtils.toJson(callMessage));
        // Each ending status gets a new status object passed to the matching NoDealMsg transition;
        // statuses not listed are logged and ignored. Example: status 8 calls callTimeoutNoDealMsg
        // with a CallTimeoutStatus.
        switch (content.status) {
            case 4: // 拒接
                LogUtils.d(TAG, "拒接");
                callStatusController.rejectNoDealMsg(new RejectCallStatus(context));
                break;
            case 2: // 挂断
                LogUtils.d(TAG, "正常挂断");
                callStatusController.hangUpNoDealMsg(new HangUpCallStatus(context));
                break;
            case 3: // 取消
                LogUtils.d(TAG, "通话取消");
                callStatusController.cancelNoDealMsg(new CancelCallStatus(context));
                break;
            case 8: // 超时未接听
                LogUtils.d(TAG, "呼叫超时");
                callStatusController.callTimeoutNoDealMsg(new CallTimeoutStatus(context));
                break;
        }
    }

}
