/*
 * Runs an audio or video call as a foreground Android service on the Agora RtcEngine, steered by
 * the shared call-status controller. onStartCommand registers the service as the controller's
 * callback and then calls startCallFlow. startCallFlow posts the ongoing-call notification and,
 * for waiting, accepted or calling states, creates the engine and joins the encrypted channel.
 * Engine callbacks move their work to the main thread, where they switch the controller to
 * accepted, busy or hung-up states, or switch the call to voice. The controller calls back in for
 * mute, camera, floating windows, duration, accept and hangup, and onDestroy tears down the
 * engine, the controller state, pending messages and notifications.
 */
package com.dorratia.im.ui.call;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RemoteViews;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SizeUtils;
import com.talvetra.base.alioss.ObjectKeyUtils;
import com.talvetra.base.utils.BitmapUtil;
import com.talvetra.base.utils.ImageLoaderUtil;
import com.talvetra.custom.VideoFloatingView;
import com.talvetra.custom.utils.CTimeUtil;
import com.talvetra.custom.widget.VoiceFloatingView;
import com.talvetra.lib_im.call.AgoraRtcBean;
import com.talvetra.lib_im.call.ICallActivityCallback;
import com.talvetra.lib_im.call.ICallServiceCallback;
import com.talvetra.lib_im.call.status.AbsCallStatus;
import com.talvetra.lib_im.call.status.AbsCallStatusController;
import com.talvetra.lib_im.call.status.AbsSwitchToVoice;
import com.talvetra.lib_im.call.status.AcceptCallStatus;
import com.talvetra.lib_im.call.status.CallStatusController;
import com.talvetra.lib_im.call.status.CallingStatus;
import com.talvetra.lib_im.call.status.HangUpCallStatus;
import com.talvetra.lib_im.call.status.ICanNotShowFloatViewStatus;
import com.talvetra.lib_im.call.status.OtherBusyCallStatus;
import com.talvetra.lib_im.call.status.ReceivedCallStatus;
import com.talvetra.lib_im.call.status.WaitDealCallStatus;
import com.talvetra.lib_im.utils.AndroidUtils;
import com.talvetra.lib_im.utils.AppExecutors;
import com.talvetra.lib_im.utils.CallNotificationUtils;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.response.UserInfoResponse;
import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.im.R;
import com.dorratia.im.ui.call.activity.CallActivity;
import com.dorratia.im.ui.message.activity.ChatActivity;
import com.hjq.toast.ToastUtils;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.internal.EncryptionConfig;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * Acts as its own LifecycleOwner through lifecycleRegistry, and as the ICallServiceCallback the
 * controller uses to drive the engine and the floating windows.
 */
public class CallService extends Service implements LifecycleOwner, ICallServiceCallback {

    private static final String TAG = CallService.class.getSimpleName();

    //通话中前台通知 id
    private static final int NOTIFICATION_ID_CALL_PROGRESS = 256;
    //邀请通知 id
    private static final int NOTIFICATION_ID_CALL_INVITE = 257;
    //通话结束通知 id
    private static final int NOTIFICATION_ID_CALL_END = 258;

    /**
     * Moved to CREATED in onCreate, STARTED in onStartCommand and DESTROYED in onDestroy;
     * getLifecycle hands out this same registry.
     */
    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    /**
     * Stays null until initializeEngine finds an AgoraRtcBean; the mute, camera, video-switch and
     * canvas methods check for null before using it.
     */
    private RtcEngine rtcEngine;

    /**
     * Zero means no remote video has been decoded yet, so setupVideoViews skips the remote view;
     * onFirstRemoteVideoDecoded sets the real uid.
     */
    private int remoteUid = 0;//远端uid
    //通话状态控制
    private AbsCallStatusController callStatusController = CallStatusController.getInstance();

    //Activity 回调
    private ICallActivityCallback activityCallback;

    //延迟是否已过
    private boolean delayPassed = false;

    //消息
    private final static int MSG_DELAY_PASSED = 16;//0x0010

    /**
     * Runs on the main looper, so delayPassed is read and written on the same thread as the
     * onUserJoined work. MSG_DELAY_PASSED is posted 500 ms after a successful join and ends the
     * window in which a joining peer counts as busy.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == MSG_DELAY_PASSED) {
                AbsCallStatus absCallStatus = callStatusController.getCallStatus();
                // The pending RTC message is sent only if the call is still waiting when the delay
                // ends; if the state has already moved on, nothing is sent, but the window still
                // closes.
                if (absCallStatus instanceof WaitDealCallStatus) {
                    ((WaitDealCallStatus) absCallStatus).sendRtcMsg();
                }
                // Set in both cases, so any user who joins after this point is treated as
                // accepting.
                delayPassed = true;
            }
        }
    };

    // Video部分的SurfaceView
    private SurfaceView localRenderView;
    /**
     * Each canvas is made once, on first use in bindVideoCanvases, and then reused, so the remote
     * canvas keeps the remoteUid it was created with.
     */
    private VideoCanvas localCanvas;
    private SurfaceView remoteRenderView;
    private VideoCanvas remoteCanvas;

    //float 视图
    private VoiceFloatingView voiceFloatingView;
    /**
     * Both floating views are created lazily by showVoiceFloat and showVideoFloat and reused for
     * later minimizes.
     */
    private VideoFloatingView videoFloatingView;

    /**
     * Rtc 引擎回调
     */
    private final IRtcEngineEventHandler engineEventHandler = new IRtcEngineEventHandler() {

        /**
         * 成功加入频道回调。
         *
         * @param channel   频道名
         * @param uid       用户ID
         * @param elapsed   从 joinChannel 开始到该事件产生的延迟（毫秒）
         */
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            // The delayed message opens a 500 ms window in onUserJoined: a peer who joins inside
            // it is taken as busy, and one who joins after it is taken as accepting.
            LogUtils.i(TAG, "onJoinChannelSuccess: " + channel + " " + uid + " " + elapsed);
            //需延迟发送rtc通知
            handler.sendEmptyMessageDelayed(MSG_DELAY_PASSED, 500);
        }

        /**
         * 用户断网重新加入频道后，将收到此回调。
         *
         * @param channel   频道名
         * @param uid       用户id
         * @param elapsed   从 joinChannel 开始到重新加入频道的延时，单位为毫秒
         */
        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            LogUtils.i(TAG, "onRejoinChannelSuccess: " + channel + " " + uid + " " + elapsed);
        }

        /**
         * 远端视频首帧解码回调。
         *
         * @param uid       远端用户 ID
         * @param width     视频流宽（px）
         * @param height    视频流高（px）
         * @param elapsed   从本地用户调用 joinChannel 到发生此事件过去的时间（ms）
         */
        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            LogUtils.i(TAG, "onFirstRemoteVideoDecoded: " + uid + " " + width + " " + height + " " + elapsed);

            // Stored before the hop to the main thread so that setupVideoViews and
            // bindVideoCanvases both see the new uid.
            remoteUid = uid;

            // View work must run on the main thread. setupVideoViews hands the remote stream to
            // the call activity, and bindVideoCanvases moves it into the floating window, which it
            // does only while the activity is in the background.
            AppExecutors.getInstance().mainThread().execute(() -> {
                setupVideoViews();
                bindVideoCanvases();
            });

        }

        /**
         * 远端音频首帧接收解码回调。
         *
         * @param uid       远端用户 ID
         * @param elapsed   从本地用户调用 joinChannel 到发生此事件过去的时间（ms）
         */
        @Override
        public void onFirstRemoteAudioDecoded(int uid, int elapsed) {

            LogUtils.i(TAG, "onFirstRemoteAudioDecoded: " + uid + " " + elapsed);
        }

        /**
         * 离开频道回调。
         */
        @Override
        public void onLeaveChannel(RtcStats stats) {

            LogUtils.i(TAG, "onLeaveChannel: " + stats.totalDuration + " " + stats.users);

        }

        /**
         * 连接状态改变，仅打印日志。
         */
        @Override
        public void onConnectionStateChanged(int state, int reason) {

            LogUtils.i(TAG, "onConnectionStateChanged: " + state + " " + reason);

        }

        /**
         * 远端视频状态发生改变回调。
         */
        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {

            LogUtils.i(TAG, "onRemoteVideoStateChanged: " + uid + " " + state + " " + reason + " " + elapsed);

            //原因 5：对方关闭了视频
            if (reason == 5) {

                // 对方视频未打开，切换为语音通话
                AppExecutors.getInstance().mainThread().execute(() -> {
                    // Only statuses that extend AbsSwitchToVoice can switch; in any other state
                    // the video-off event is ignored.
                    AbsCallStatus status = callStatusController.getCallStatus();
                    if (status instanceof AbsSwitchToVoice) {
                        ((AbsSwitchToVoice) status).switchToVoice(CallService.this, false);
                    }
                });
            }
        }


        /**
         * 远端用户加入当前频道回调。
         *
         * @param uid       远端用户 ID
         * @param elapsed   本地用户从调用 joinChannel 到发生此事件的延迟（毫秒）
         */
        @Override
        public void onUserJoined(final int uid, int elapsed) {

            LogUtils.i(TAG, "onUserJoined: " + uid + " " + elapsed);
            //用户加入了语音通话频道，只需要考虑收到拨打邀请时，对方的join

            AppExecutors.getInstance().mainThread().execute(() -> {
                // Joins matter only while the call is waiting to be dealt with; in every other
                // state the event is only logged.
                if (callStatusController.getCallStatus() instanceof WaitDealCallStatus) {

                    //延迟期间
                    //普通方式呼叫，对方请求状态为发送 WaitDealStatus
                    //如果别人也调用我们，延迟期间内，对方加入，我们处于无法连线状态
                    if (!delayPassed && !String.valueOf(uid).equals(UserInfoUtil.getUserId()) && uid != 0) {
                        //非自己。则对方繁忙
                        callStatusController.otherBusy(new OtherBusyCallStatus(CallService.this));
                        // Cancelling the pending message keeps delayPassed false and stops
                        // sendRtcMsg from firing for a call already marked busy.
                        handler.removeMessages(MSG_DELAY_PASSED);
                    } else {
                        //自己加入
                        callStatusController.accept(new AcceptCallStatus(CallService.this));
                    }
                }
            });

        }

        /**
         * 远端用户离开当前频道回调。
         *
         * @param uid       离线用户 ID
         * @param reason    离线原因：
         *                  0：用户主动离线
         *                  1：超时掉线
         */
        @Override
        public void onUserOffline(final int uid, final int reason) {

            LogUtils.i(TAG, "onUserOffline: " + uid + " " + reason);

            AppExecutors.getInstance().mainThread().execute(() -> {
                if (reason == 0) { //主动离开
                    // A deliberate leave by the peer ends the call through hangUpNoDealMsg.
                    callStatusController.hangUpNoDealMsg(new HangUpCallStatus(CallService.this));
                } else if (reason == 1) { //网络异常
                    // A timeout drop only shows a toast and leaves the call running; any other
                    // reason code is ignored.
                    ToastUtils.show(getString(R.string.network_abnormal));
                }

            });
        }

        /**
         * 报告 SDK 在运行时遇到的警告。
         *
         * @param err   警告代码
         */
        @Override
        public void onWarning(int err) {
            LogUtils.e(TAG, "onWarning: " + err);
        }

        /**
         * SDK 运行时的错误回调。
         *
         * @param err   错误代码
         */
        @Override
        public void onError(int err) {
            LogUtils.e(TAG, "onError: " + err);
        }

        /**
         * Token 即将过期回调。
         */
        @Override
        public void onTokenPrivilegeWillExpire(String token) {
            // Only logged; no token renewal happens in this handler.
            LogUtils.e(TAG, "onTokenPrivilegeWillExpire: " + token);

        }

        /**
         * 远端用户视频禁用或开启回调。
         * @param uid       远端用户 ID
         * @param muted     布尔值：
         *                  true：该用户的视频已禁用
         *                  false：该用户的视频已启用
         */
        @Override
        public void onUserMuteVideo(final int uid, final boolean muted) {
            LogUtils.i(TAG, "onUserMuteVideo: " + uid + " " + muted);

            //禁用视频，切换为语音通话
            if (muted) {
                // Only muting triggers the switch; when the peer turns video back on, the call is
                // not returned to video.
                AppExecutors.getInstance().mainThread().execute(() -> {
                    AbsCallStatus status = callStatusController.getCallStatus();
                    if (status instanceof AbsSwitchToVoice) {
                        ((AbsSwitchToVoice) status).switchToVoice(CallService.this, false);
                    }
                });
            }
        }

        /**
         * 网络质量报告，不处理。
         *
         * @param uid       用户 ID
         * @param txQuality 上行网络质量
         * @param rxQuality 下行网络质量
         */
        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.i(TAG, "onCreate");
        // The lifecycle events keep this service usable as a LifecycleOwner, mirroring the
        // service's own callbacks.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is driven only through start commands and the
        // controller callback.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * 在这里要考虑Service重启的情况{@link #onStartCommand(Intent, int, int)}
     * <p>
     * 比如从后台拉起
     */
    private void refreshActivityCallback() {
        // The service may have been restarted, for example when brought back from the background,
        // so the activity callback is read again from the controller rather than kept from an
        // earlier start.
        activityCallback = callStatusController.getActivityCallback();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.i(TAG, "onStartCommand");
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        // Must come before startCallFlow so the controller can reach this service while the engine
        // is being set up and joining.
        callStatusController.setServiceCallback(this);//设置回调
        processIntent(intent);
        refreshActivityCallback();
        startCallFlow();//开始处理拨打流程
        // Returns the default start mode of the base class.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LogUtils.i(TAG, "onDestroy");
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        // Leaves the channel before the static destroy releases the engine.
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
        }
        RtcEngine.destroy();

        // Clears the shared controller so that a later call starts from a fresh state.
        callStatusController.reset();

        if (handler != null) {
            // Drops any pending MSG_DELAY_PASSED so that sendRtcMsg cannot run after the engine is
            // gone.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }


        // The invite notice is posted under its own id, so it is removed here explicitly.
        CallNotificationUtils.cancelNotification(this, NOTIFICATION_ID_CALL_INVITE);
        //隐藏浮窗
        dismissFloatView();
    }


    /**
     * 处理拨打流程
     */
    private void startCallFlow() {
        AbsCallStatus callStatus = callStatusController.getCallStatus();

        boolean isWaitDeal = callStatus instanceof WaitDealCallStatus;
        boolean isAccepted = callStatus instanceof AcceptCallStatus;
        boolean isCalling = callStatus instanceof CallingStatus;

        // Posted for every status, so an incoming call still gets the foreground notification and
        // the invite notice.
        showForegroundNotification();//开始通知通知栏
        // A received invite does not start the engine here; accept() starts it once the user
        // answers.
        if (isWaitDeal || isAccepted || isCalling) {
            startRtc();//处理rtc流程
        }


    }

    /**
     * 系统前台通知栏
     */
    private void showForegroundNotification() {
        LogUtils.i(TAG, "initNotification");
        Intent notificationIntent = new Intent(this, CallActivity.class);
        // FLAG_IMMUTABLE is required for PendingIntents when targeting Android 12 and above;
        // FLAG_UPDATE_CURRENT refreshes any existing intent for request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        //邀请通知
        showInviteNotice(pendingIntent);

        String contentTitle;
        String contentText;
        // The title and text follow the controller's current isVideoCall flag, so a refresh after
        // switchToVoice shows the voice wording.
        if (callStatusController.isVideoCall) {
            contentTitle = getString(R.string.video_call);
            contentText = getString(R.string.video_calling);
        } else {
            contentTitle = getString(R.string.voice_call);
            contentText = getString(R.string.voice_calling);
        }
        String channelName = "音视频通话";
        String channelId = "call_channel_id";
        Notification notification = CallNotificationUtils.getNotification(this, channelId, channelName, contentTitle, contentText, 0, R.mipmap.icon_logo, null, false, 32, pendingIntent, null);//获取音视频通知
        // startForeground is called only when the helper actually built a notification.
        if (notification != null) {
            startForeground(NOTIFICATION_ID_CALL_PROGRESS, notification);
        }
    }


    /**
     * 邀请通知
     */
    private void showInviteNotice(PendingIntent pendingIntent) {
        int talkinvitenotice = UserInfoUtil.getUsermessagenotice().talkinvitenotice;
        // All three must hold: the user's call-invite setting equals 1, the call is an incoming
        // invite, and the app is not in the foreground.
        if (talkinvitenotice == 1 && callStatusController.getCallStatus() instanceof ReceivedCallStatus && !AndroidUtils.isForeground(this)) {

            UserInfoResponse target = callStatusController.getUserInfo();

            // A custom layout holding the caller's nickname and the invite type; the avatar is
            // filled in later.
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.call_notice_bar);
            remoteViews.setTextViewText(R.id.tv_nickname, target.nickName);
            remoteViews.setTextViewText(R.id.tv_call_tips,callStatusController.isVideoCall ? getString(R.string.invite_you_video) : getString(R.string.invite_you_voice));

            // The avatar is loaded and rounded on the network executor, then the RemoteViews are
            // updated and posted on the main thread, so the notice appears only after the image is
            // ready.
            AppExecutors.getInstance().networkIO().execute(() -> {
                Bitmap headerBitmap = ImageLoaderUtil.getIMHeaderBitmap(this, target.nickName, ObjectKeyUtils.getThumbnailByOriginal(target.portrait), SizeUtils.dp2px(48), SizeUtils.dp2px(48));
                Bitmap bitmap = BitmapUtil.toRoundBitmap(headerBitmap);
                AppExecutors.getInstance().mainThread().execute(() -> {
                    remoteViews.setImageViewBitmap(R.id.iv_avatar, bitmap);

                    CallNotificationUtils.showNotification(this, "call_invite_channel_id", "音视频通话邀请", null, null, 0, R.mipmap.icon_logo, null, false, 32, pendingIntent, NOTIFICATION_ID_CALL_INVITE, remoteViews);
                });
            });

        }
    }


    /**
     * 开启Rtc流程
     */
    private void startRtc() {
        // The engine must exist before joinChannel, which uses rtcEngine without a null check.
        initializeEngine();
        joinChannel();
    }


    /**
     * 初始化引擎
     */
    public void initializeEngine() {
        AgoraRtcBean agoraRtcBean = callStatusController.getAgoraRtcBean();
        // Without an RTC bean no engine is created and rtcEngine stays null.
        if (agoraRtcBean == null) return;
        try {
            rtcEngine = RtcEngine.create(getBaseContext(), agoraRtcBean.appid, engineEventHandler);//创建引擎
            applySpeakerphone();//扬声器设置
            enableVideoEngine();//视频设置
            // Binds the activity's video views at once; the remote view is added later, once a
            // remote uid is known.
            setupVideoViews();//绑定通话界面的视频视图
        } catch (Exception e) {
            LogUtils.e(TAG, Log.getStackTraceString(e));

            // The error is rethrown as a RuntimeException, so a failed engine setup crashes
            // instead of continuing with no engine.
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }


    /**
     * 视频设置回调
     */
    private void setupVideoViews() {
        // Voice calls never bind video views, although enableVideoEngine turns video on for both
        // kinds of call.
        if (!callStatusController.isVideoCall) {
            return;
        }
        // Read fresh from the controller each time, since the activity may have been recreated
        // since the last call.
        activityCallback = callStatusController.getActivityCallback();
        if (activityCallback != null) {
            activityCallback.setupLocalVideo(rtcEngine);
            if (remoteUid != 0) {
                // The remote view is bound only once onFirstRemoteVideoDecoded has set remoteUid.
                activityCallback.setupRemoteVideo(rtcEngine, remoteUid);
            }

        }
    }


    /**
     * 使能Engine视频流
     */
    private void enableVideoEngine() {
        if (rtcEngine == null) {
            return;
        }
        // Video and audio are both enabled for every call; switchToVoice later turns video off.
        rtcEngine.enableVideo(); //使能视频流
        rtcEngine.enableAudio(); //使能音频流
        //配置编码参数
        rtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_640x360, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, 0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));
    }


    /**
     * 加入频道
     */
    @Override
    public void joinChannel() {
        AgoraRtcBean agoraRtcBean = callStatusController.getAgoraRtcBean();
        if (agoraRtcBean == null) {
            return;
        }
        // Encryption is set up before the join so that the channel is joined with the key from the
        // RTC message.
        enableEncryption();
        // The user id must be a numeric string, because Integer.parseInt throws otherwise;
        // onUserJoined compares incoming uids against the same id as a string.
        rtcEngine.joinChannel(agoraRtcBean.token, agoraRtcBean.channelName, "Extra Optional Data", Integer.parseInt(UserInfoUtil.getUserId()));
    }


    private void applySpeakerphone() {
        // Starts on the speakerphone setting held by the controller's mHandsFree flag.
        rtcEngine.setEnableSpeakerphone(callStatusController.mHandsFree);
    }


    //--------------------------------
    //ICallServiceCallback callback
    //--------------------------------

    @Override
    public void localMute(boolean isMuted) {
        if (rtcEngine != null) {
            // The flag is passed straight through: true stops sending local audio, false resumes
            // it.
            rtcEngine.muteLocalAudioStream(isMuted);
        }
    }


    @Override
    public void switchCamera() {
        if (rtcEngine != null) {
            rtcEngine.switchCamera();
        }
    }

    @Override
    public void minimize() {
        //异常状态，不需要恢复浮窗
        if (callStatusController.getCallStatus() instanceof ICanNotShowFloatViewStatus) return;
        // The floating window is shown only when the call activity is neither in CREATE nor in
        // RESUME.
        if (!isActivityInBackground()) return;
        // Picks video or voice from the controller's flag as it is at the moment of the call.
        if (callStatusController.isVideoCall) {
            showVideoFloat();
        } else {
            showVoiceFloat();
        }
    }

    /**
     * Call Activity 是否处于后台
     */
    private boolean isActivityInBackground() {
        // A missing activity callback counts as background, so a float is shown when no call
        // activity is registered.
        activityCallback = callStatusController.getActivityCallback();
        if (activityCallback != null) {
            ICallActivityCallback.CallActivityLifecycle lifeCycle = activityCallback.getCallActivityLifecycle();
            if (lifeCycle == ICallActivityCallback.CallActivityLifecycle.CREATE || lifeCycle == ICallActivityCallback.CallActivityLifecycle.RESUME) {
                //在前台，则不切后台
                return false;
            }
        }
        //在后台，则切后台
        return true;
    }

    /**
     * 语音通话，底部浮窗
     */
    private void showVoiceFloat() {
        if (voiceFloatingView == null) {
            voiceFloatingView = new VoiceFloatingView(this);

            // Tapping the window reopens the call screen; the voice and video windows open the
            // same route.
            voiceFloatingView.setOnClickListener(CallService::openVoiceCallPage);
        }
        voiceFloatingView.show();
    }

    /**
     * 打开语音通话界面
     */
    private static void openVoiceCallPage(View v) {
        ARouter.getInstance().build("/app/activity/call").navigation();
    }


    /**
     * 视频通话，绘制小窗
     */
    private void showVideoFloat() {

        //接收到视频请求，弹框识别，不需要浮窗。
        AbsCallStatus status = callStatusController.getCallStatus();
        // An incoming video invite gets no float window.
        if (status instanceof ReceivedCallStatus) return;


        if (videoFloatingView == null) {
            videoFloatingView = new VideoFloatingView(this);
            videoFloatingView.setOnClickListener(CallService::openVideoCallPage);
        }
        // The canvases are bound before show, so the window opens with a video view already in it.
        bindVideoCanvases();
        videoFloatingView.show();
    }

    /**
     * 打开视频通话界面
     */
    private static void openVideoCallPage(View view) {
        ARouter.getInstance().build("/app/activity/call").navigation();
    }

    /**
     * 绑定视频小窗口
     */
    private void bindVideoCanvases() {

        // This does nothing until showVideoFloat has created the window; the call from
        // onFirstRemoteVideoDecoded is then a no-op.
        if (videoFloatingView == null) return;
        if (!isActivityInBackground()) {
            return;
        }
        if (rtcEngine != null) {
            AbsCallStatus status = callStatusController.getCallStatus();
            // Once the call is accepted, the float shows the remote stream; before that it shows
            // the local preview.
            if (status instanceof AcceptCallStatus) {
                //连接成功，显示远端内容
                if (remoteRenderView == null) {
                    remoteRenderView = RtcEngine.CreateRendererView(getBaseContext());
                    remoteRenderView.setZOrderMediaOverlay(true);//设置Z轴
                }
                if (remoteCanvas == null) {
                    // The container is cleared only when a canvas is first created. Example:
                    // before accept, the local view is added; after accept, remoteCanvas is null,
                    // so the local view is swapped for the remote one.
                    videoFloatingView.videoContainer.removeAllViews();
                    videoFloatingView.videoContainer.addView(remoteRenderView);
                    remoteCanvas = new VideoCanvas(remoteRenderView, 1, remoteUid);
                }
                // Unbinding the local view keeps exactly one stream rendered into the small
                // window.
                rtcEngine.setupLocalVideo(null);
                rtcEngine.setupRemoteVideo(remoteCanvas);
            } else {
                //默认显示本地画面
                if (localRenderView == null) {
                    localRenderView = RtcEngine.CreateRendererView(getBaseContext());
                    localRenderView.setZOrderMediaOverlay(true);
                }
                if (localCanvas == null) {
                    videoFloatingView.videoContainer.removeAllViews();
                    videoFloatingView.videoContainer.addView(localRenderView);
                    // Uid 0 in the canvas refers to the local user.
                    localCanvas = new VideoCanvas(localRenderView, 1, 0);
                }
                // Clears any remote binding so that only the local preview renders.
                rtcEngine.setupRemoteVideo(null);
                rtcEngine.setupLocalVideo(localCanvas);
            }
        }
    }


    /**
     * 取出浮窗
     * 有返回时，需要隐藏浮窗，显示当前通话界面
     */
    @Override
    public void dismissFloatView() {

        // In error-type statuses the floats are left as they are and the video is not rebound.
        if (callStatusController.getCallStatus() instanceof ICanNotShowFloatViewStatus) return;

        if (voiceFloatingView != null) {
            voiceFloatingView.dismiss();
        }

        if (videoFloatingView != null) {
            videoFloatingView.dismiss();
        }

        // For video calls, the streams are handed back to the activity's views once the small
        // window is gone.
        if (callStatusController.isVideoCall) {
            //重新绑定视图
            setupVideoViews();
        }

    }

    /**
     * 更新时长
     */
    @Override
    public void updateDuration(long duration) {
        String durationStr = CTimeUtil.millis2Time(duration);

        // An empty formatted string leaves the float unchanged; only the voice float shows the
        // duration.
        if (TextUtils.isEmpty(durationStr)) return;

        if (voiceFloatingView != null) {
            voiceFloatingView.updateDuration(durationStr);
        }
    }

    @Override
    public void switchToVoice() {
        //关闭本地摄像头

        if (rtcEngine != null) {
            // Video is fully shut down: the module is disabled, local capture is stopped, and
            // video is neither received nor sent.
            rtcEngine.disableVideo();//关闭视频模块
            rtcEngine.enableLocalVideo(false);//停止本地视频采集以及渲染
            rtcEngine.muteAllRemoteVideoStreams(true);//禁止接收所有远端视频流
            rtcEngine.muteLocalVideoStream(true);//不再发送视频流
        }

        //更新通知栏
        showForegroundNotification();
        //消除悬浮窗
        dismissFloatView();
        //重新弹出悬浮窗
        minimize();
    }


    /**
     * 使能加密
     */
    private void enableEncryption() {
        com.talvetra.lib_im.model.Message rtcMessage = callStatusController.getRtcMessage();
        EncryptionConfig config = new EncryptionConfig();
        // Uses AES-128 in ECB mode, with the key taken from the controller's RTC message.
        config.encryptionMode = io.agora.rtc.internal.EncryptionConfig.EncryptionMode.AES_128_ECB;
        config.encryptionKey = rtcMessage.encryptKey;
        if (rtcEngine != null) {
            // The config is built even when there is no engine, but it is applied only if one
            // exists.
            rtcEngine.enableEncryption(true, config);
        }
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public RtcEngine getRtcEngine() {
        return rtcEngine;
    }


    //--------------------------------
    //结束
    //--------------------------------

    /**
     * 结束通话
     */
    @Override
    public void endCall() {
        // stopSelf leads to onDestroy, which leaves the channel and releases the engine; the
        // invite notice is removed here at once.
        stopSelf();
        CallNotificationUtils.cancelNotification(this, NOTIFICATION_ID_CALL_INVITE);
    }

    @Override
    public void hangup() {
        // The service is stopped first; the end notice built below only needs values from the
        // controller.
        endCall();

        UserInfoResponse target = callStatusController.getUserInfo();
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.call_end_notice_bar);
        remoteViews.setTextViewText(R.id.tv_nickname, target.nickName);
        remoteViews.setTextViewText(R.id.tv_call_type, callStatusController.isVideoCall ? getString(R.string.video_call_wrap) : getString(R.string.voice_call_wrap));
        long duration = callStatusController.getCallDuration();
        // The call duration from the controller is formatted for the notice and also logged.
        String callDuration = CTimeUtil.callDurationNotication(duration);
        remoteViews.setTextViewText(R.id.tv_duration, callDuration);
        LogUtils.e(TAG, "callDuration: " + callDuration);

        SessionListResponse session = callStatusController.getSession();
        // receiveId is taken from the session topic before the session is put into the intent that
        // opens the chat.
        session.receiveId = IMUtils.getIdFromTopic(session.topic);
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("parcelableData", session);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // As with the invite notice, the avatar is loaded off the main thread and the end notice
        // is posted on the main thread.
        AppExecutors.getInstance().networkIO().execute(() -> {
            Bitmap headerBitmap = ImageLoaderUtil.getIMHeaderBitmap(this, target.nickName, ObjectKeyUtils.getThumbnailByOriginal(target.portrait), SizeUtils.dp2px(48), SizeUtils.dp2px(48));
            Bitmap bitmap = BitmapUtil.toRoundBitmap(headerBitmap);
            AppExecutors.getInstance().mainThread().execute(() -> {
                remoteViews.setImageViewBitmap(R.id.iv_avatar, bitmap);
                CallNotificationUtils.showNotification(this, "call_end_channel_id", "音视频通话结束", null, null, 0, R.mipmap.icon_logo, null, true, 0, pendingIntent, NOTIFICATION_ID_CALL_END, remoteViews);
            });
        });

    }

    @Override
    public void accept() {
        // The foreground notification is refreshed first, then the engine is started and joined,
        // and the invite notice is removed last.
        showForegroundNotification();
        startRtc();
        CallNotificationUtils.cancelNotification(this, NOTIFICATION_ID_CALL_INVITE);
    }

    private void processIntent(Intent intent) {

    }
}
