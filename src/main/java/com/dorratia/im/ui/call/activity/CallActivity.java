/*
 * Runs the screen for one audio or video call, whose state lives in a shared call status
 * controller that also holds the session, user info, mute and hands-free flags and the service
 * callback. After the permission check, setupCall registers this activity with the controller,
 * lays out the controls for the current status, asks the presenter for an RTC token and starts the
 * call service. When the token arrives it is stored on the controller and the service is started
 * again. Through the ICallActivityCallback methods, the controller and service then drive video
 * setup, accept, switch-to-voice, duration updates and call end. Leaving the screen while a call
 * status exists hands the call to a floating view.
 */
package com.dorratia.im.ui.call.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.SizeUtils;
import com.talvetra.base.alioss.ObjectKeyUtils;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.base.utils.ImageLoaderUtil;
import com.talvetra.base.utils.permission.DialogHelper;
import com.talvetra.custom.utils.CTimeUtil;
import com.talvetra.custom.widget.RoundImageView;
import com.talvetra.lib_im.call.AgoraRtcBean;
import com.talvetra.lib_im.call.ICallActivityCallback;
import com.talvetra.lib_im.call.ICallServiceCallback;
import com.talvetra.lib_im.call.status.AbsCallStatus;
import com.talvetra.lib_im.call.status.AbsCallStatusController;
import com.talvetra.lib_im.call.status.AbsSwitchToVoice;
import com.talvetra.lib_im.call.status.AcceptCallStatus;
import com.talvetra.lib_im.call.status.CallFailStatus;
import com.talvetra.lib_im.call.status.CallStatusController;
import com.talvetra.lib_im.call.status.CallingStatus;
import com.talvetra.lib_im.call.status.CancelCallStatus;
import com.talvetra.lib_im.call.status.HangUpCallStatus;
import com.talvetra.lib_im.call.status.ReceivedCallStatus;
import com.talvetra.lib_im.call.status.RejectCallStatus;
import com.talvetra.lib_im.call.status.UnknownCallStatus;
import com.talvetra.lib_im.call.status.WaitDealCallStatus;
import com.talvetra.lib_im.constants.IMConstant;
import com.talvetra.lib_im.utils.AppExecutors;
import com.talvetra.lib_im.utils.AudioManagerUtils;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.response.UserInfoResponse;
import com.talvetra.net.http.utils.LogUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.dorratia.im.R;
import com.dorratia.im.ui.call.CallService;
import com.dorratia.im.ui.call.contract.CallContract;
import com.dorratia.im.ui.call.presenter.CallPresenter;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.List;

import jp.wasabeef.blurry.Blurry;

public class CallActivity extends BaseUIActivity<CallPresenter> implements ICallActivityCallback, CallContract.View {

    private static final String TAG = CallActivity.class.getSimpleName();
    /**
     * All four must be granted for setupCall to run; a partial grant resets the controller and
     * closes the screen.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WAKE_LOCK};

    /**
     * 本地绘制surface
     */
    private VideoCanvas localVideoCanvas;
    /**
     * Created lazily once and kept even when the canvas that wraps it is dropped, so later setups
     * reuse the same view.
     */
    private SurfaceView localSurfaceView;
    /**
     * 本地视频容器
     */
    @BindView(R.id.local_video_view_container)
    FrameLayout mLocalContainer;
    /**
     * 远端绘制surface
     */
    private VideoCanvas remoteVideoCanvas;
    /**
     * Cached like the local surface; its media-overlay flag is fixed at creation, based on the
     * first container it was placed in.
     */
    private SurfaceView remoteSurfaceView;
    /**
     * 对方视频容器
     */
    @BindView(R.id.remote_video_view_container)
    ViewGroup mRemoteContainer;

    /**
     * Receives the blurred avatar as a backdrop, only in voice calls.
     */
    @BindView(R.id.wrap_container)
    ViewGroup mWrapContainer;
    @BindView(R.id.tv_voice_tip)
    TextView mTvVoiceTip;
    @BindView(R.id.tv_video_tip)
    TextView mTvVideoTip;
    @BindView(R.id.iv_voice_avatar)
    public RoundImageView mVoiceAvatar;
    @BindView(R.id.iv_video_avatar)
    public RoundImageView mVideoAvatar;
    @BindView(R.id.tv_voice_nickname)
    TextView mTvVoiceNickname;
    @BindView(R.id.tv_video_nickname)
    TextView mTvVideoNickname;
    @BindView(R.id.voice_user_info_container)
    public View mVoiceUserInfoContainer;
    @BindView(R.id.video_user_info_container)
    public View mVideoUserInfoContainer;

    /**
     * 本地静音
     */
    @BindView(R.id.btn_mute)
    TextView mMuteBtn;
    /**
     * 切换摄像头
     */
    @BindView(R.id.btn_switch_camera)
    TextView mSwitchCameraBtn;
    /**
     * 通话时长
     */
    @BindView(R.id.tv_duration)
    TextView mTvDuration;
    /**
     * 切换到语音通话按钮
     */
    @BindView(R.id.btn_switch_to_voice)
    TextView mBtSwitchToVoice;
    /**
     * 切换到语音通话按钮2
     */
    @BindView(R.id.btn_switch_to_voice2)
    TextView mBtSwitchToVoice2;
    /**
     * 接通按钮
     */
    @BindView(R.id.btn_accept)
    TextView mAnswerBtn;
    /**
     * 挂断/取消/拒绝按钮
     */
    @BindView(R.id.btn_endcall)
    TextView mBtnEndcall;

    @BindView(R.id.btn_hands_free)
    TextView mBtnHandsFree;

    /**
     * Null until the first lifecycle callback that sets it; getCallActivityLifecycle exposes it so
     * the other side can tell whether the screen is in front.
     */
    private ICallActivityCallback.CallActivityLifecycle lifecycle;
    /**
     * A process-wide singleton, so call status, mute and hands-free survive this activity being
     * destroyed and recreated.
     */
    private AbsCallStatusController callStatusController = CallStatusController.getInstance();


    @Override
    public CallPresenter ProvidePresent() {
        // getPresent in requestRtcToken returns the presenter built here.
        return new CallPresenter(this, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These window flags let the call screen appear over the lock screen, wake the display and
        // keep it on during the call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lifecycle = ICallActivityCallback.CallActivityLifecycle.DESTROY;
        // Unregistering stops the controller from calling back into a destroyed activity.
        callStatusController.setActivityCallback(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycle = CallActivityLifecycle.RESUME;
        // Back in front, the floating view is no longer needed.
        if (null != callStatusController.getServiceCallback()) {
            callStatusController.getServiceCallback().dismissFloatView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        lifecycle = CallActivityLifecycle.PAUSE;
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycle = CallActivityLifecycle.STOP;
        // A non-null status means the call is still running, so leaving the screen hands it to the
        // floating view; showFloatView does nothing without overlay permission.
        if (null != callStatusController.getCallStatus()) {
            showFloatView();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes before init so that later getIntent calls see the new intent rather than
        // the one that created the activity.
        setIntent(intent);
        init();
    }

    @Override
    public void initIntentData() {
        Intent intent = getIntent();
        if (null == intent) {
            return;
        }

    }

    @Override
    public void initView() {
        // A null status means the screen was opened with no call in progress, so the controller is
        // reset and the activity closes before any view is set up.
        if (callStatusController.getCallStatus() == null) {
            LogUtils.e(TAG, "非法通话状态");
            callStatusController.reset();
            finish();
            return;
        }

        setTitleBarEnable(false);
        ImmersionBar.with(this).init();

        XXPermissions.with(this)
                .permission(PERMISSIONS)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        if (isAll) {
                            setupCall();
                        } else {
                            callStatusController.reset();
                            finish();
                        }

                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        // When quick is true, only the app-settings dialog is shown and the
                        // activity stays open; otherwise the call is reset and the screen closes.
                        if (quick) {
                            DialogHelper.showOpenAppSettingDialog();
                        } else {
                            callStatusController.reset();
                            finish();
                        }
                    }
                });
    }

    /**
     * The callback is registered first so controller transitions started by the token request and
     * the service reach this activity. Mute and speaker are then reapplied from the controller
     * flags, which restores them when the screen is recreated.
     */
    private void setupCall() {
        callStatusController.setActivityCallback(this);
        showViewsForStatus();
        requestRtcToken();
        startCallService();
        setSpeakerEnabled(callStatusController.mHandsFree);
        setMuted(callStatusController.mMuted);
    }

    /**
     * Calling and WaitDeal share the caller layout, Received gets the incoming layout and Accept
     * the in-call layout; any other status leaves the views as they are.
     */
    private void showViewsForStatus() {
        AbsCallStatus callStatus = callStatusController.getCallStatus();
        if (callStatus instanceof CallingStatus || callStatus instanceof WaitDealCallStatus) {
            showCallingView();
        } else if (callStatus instanceof ReceivedCallStatus) {
            showIncomingView();
        } else if (callStatus instanceof AcceptCallStatus){
            showAcceptedView();
        }

    }
    private void showCallingView() {
        // Every layout starts from the blank state left by hideAllControls and shows only its own
        // controls.
        hideAllControls();
        // 主动呼叫界面
        mBtnEndcall.setVisibility(View.VISIBLE);
        if (callStatusController.isVideoCall) {
            mBtSwitchToVoice.setVisibility(View.VISIBLE);
            mVideoUserInfoContainer.setVisibility(View.VISIBLE);
            mTvVideoTip.setText(getString(R.string.waiting_for_accept));
        } else {
            mVoiceUserInfoContainer.setVisibility(View.VISIBLE);
            mTvVoiceTip.setText(getString(R.string.waiting_for_accept));
            // The mute button shows here but stays disabled, because hideAllControls disabled it;
            // only the accepted voice layout enables it.
            mMuteBtn.setVisibility(View.VISIBLE);
            mBtnHandsFree.setVisibility(View.VISIBLE);
        }
        loadUserInfo();
    }
    private void showIncomingView() {
        hideAllControls();
        // 来电界面
        mBtnEndcall.setVisibility(View.VISIBLE);
        mAnswerBtn.setVisibility(View.VISIBLE);
        mBtnEndcall.setText(getString(R.string.reject));
        if (callStatusController.isVideoCall) {
            mBtSwitchToVoice.setVisibility(View.VISIBLE);
            mVideoUserInfoContainer.setVisibility(View.VISIBLE);
            mTvVideoTip.setText(getString(R.string.invite_you_video));
        } else {
            mVoiceUserInfoContainer.setVisibility(View.VISIBLE);
            mTvVoiceTip.setText(getString(R.string.invite_you_voice));
        }
        loadUserInfo();
    }

    /**
     * For video, the avatar and tip stay hidden (already hidden by hideAllControls) and the small
     * local container shows. For voice, the avatar block stays and mute becomes usable. Either way
     * the end button is relabelled.
     */
    private void showAcceptedView() {
        hideAllControls();
        // 通话中画面
        mBtnEndcall.setVisibility(View.VISIBLE);
        mTvDuration.setVisibility(View.VISIBLE);
        if (callStatusController.isVideoCall) {
            mSwitchCameraBtn.setVisibility(View.VISIBLE);
            mLocalContainer.setVisibility(View.VISIBLE);
            mTvVideoTip.setVisibility(View.GONE);
            mBtSwitchToVoice2.setVisibility(View.VISIBLE);
        } else {
            mVoiceUserInfoContainer.setVisibility(View.VISIBLE);
            mTvVoiceTip.setVisibility(View.GONE);
            mMuteBtn.setVisibility(View.VISIBLE);
            mMuteBtn.setEnabled(true);
            mBtnHandsFree.setVisibility(View.VISIBLE);
            loadUserInfo();
        }
        mBtnEndcall.setText(getString(R.string.cancel));
    }

    /**
     * Also disables the mute button, so it is inert unless a layout explicitly enables it again.
     */
    private void hideAllControls() {
        mBtSwitchToVoice.setVisibility(View.GONE);
        mBtSwitchToVoice2.setVisibility(View.GONE);
        mBtnEndcall.setVisibility(View.GONE);
        mAnswerBtn.setVisibility(View.GONE);
        mMuteBtn.setVisibility(View.GONE);
        mMuteBtn.setEnabled(false);
        mSwitchCameraBtn.setVisibility(View.GONE);
        mTvDuration.setVisibility(View.GONE);
        mLocalContainer.setVisibility(View.GONE);
        mVideoUserInfoContainer.setVisibility(View.GONE);
        mVoiceUserInfoContainer.setVisibility(View.GONE);
        mBtnHandsFree.setVisibility(View.GONE);
    }

    /**
     * Picks the video or voice avatar and nickname widgets. The nickname is set at once, while the
     * avatar bitmap is loaded off the main thread. Nothing happens when the controller holds no
     * user info.
     */
    private void loadUserInfo() {
        UserInfoResponse userInfo = callStatusController.getUserInfo();
        RoundImageView rivAvatar;
        TextView textView;
        if (callStatusController.isVideoCall) {
            rivAvatar = mVideoAvatar;
            textView = mTvVideoNickname;
        } else {
            rivAvatar = mVoiceAvatar;
            textView = mTvVoiceNickname;
        }
        if (null != userInfo && rivAvatar != null && textView != null) {
            AppExecutors.getInstance().networkIO().execute(() -> loadAvatar(userInfo, rivAvatar));
            textView.setText(userInfo.nickName);
        }
    }

    /**
     * Runs on the network IO executor. It loads a 60 dp thumbnail of the portrait and, for voice
     * calls only, prepares a blur of it: radius 8, sampled down 4x, overlaid with black at alpha
     * 66 of 255, fading in over 3000 ms. All view changes are posted back to the main thread.
     */
    private void loadAvatar(UserInfoResponse user, RoundImageView rivAvatar) {
        final Bitmap headIcon = ImageLoaderUtil.getIMHeaderBitmap(this, user.nickName, ObjectKeyUtils.getThumbnailByOriginal(user.portrait),
                SizeUtils.dp2px(60), SizeUtils.dp2px(60));
        Blurry.BitmapComposer composer = null;
        if (!callStatusController.isVideoCall) {
            composer = Blurry.with(this)
                    .radius(8)
                    .sampling(4)
                    .color(Color.argb(66, 0, 0, 0))
                    .animate(3000)
                    .from(headIcon);
        }
        Blurry.BitmapComposer finalComposer = composer;
        AppExecutors.getInstance().mainThread().execute(() -> applyAvatarBitmap(headIcon, rivAvatar, finalComposer));
    }

    /**
     * Runs on the main thread; a null bitmap leaves the current avatar image in place.
     */
    private void applyAvatarBitmap(Bitmap bm, RoundImageView rivAvatar, Blurry.BitmapComposer composer) {
        if (null != bm) {
            rivAvatar.setImageBitmap(bm);
        }
        // The composer is built only for voice calls, so it is used only when it was built.
        if (null != composer) {
            composer.into(mWrapContainer);
        }
    }

    /**
     * 申请 rtc token
     */
    private boolean requestRtcToken() {
        AbsCallStatus callStatus = callStatusController.getCallStatus();
        SessionListResponse session = callStatusController.getSession();
        if (callStatus instanceof CallingStatus) {
            getPresent().getRtcToken(session.topic, IMUtils.getIdFromTopic(session.topic));
            return true;
        } else if (callStatus instanceof ReceivedCallStatus) {
            getPresent().getRtcToken(session.topic, IMUtils.getIdFromTopic(session.topic));
            return true;
        }
        return false;
    }

    private void startCallService() {
        Intent intent = new Intent(this, CallService.class);
        // From Android O a service started from here must go through startForegroundService, which
        // obliges the service to enter the foreground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    @Override
    public void setupLocalVideo(RtcEngine rtcEngine) {
        if (!callStatusController.isVideoCall) {
            return;
        }
        if (rtcEngine != null) {
            if (localVideoCanvas != null) {
                rtcEngine.setupLocalVideo(localVideoCanvas);
                return;
            }
            if (localSurfaceView == null) {
                localSurfaceView = RtcEngine.CreateRendererView(getBaseContext());
                localSurfaceView.setZOrderMediaOverlay(true);
            }
            AbsCallStatus callStatus = callStatusController.getCallStatus();
            if (callStatus instanceof CallingStatus || callStatus instanceof WaitDealCallStatus || callStatus instanceof ReceivedCallStatus) {
                mRemoteContainer.addView(localSurfaceView);
            } else {
                mLocalContainer.addView(localSurfaceView);
            }
            localVideoCanvas = new VideoCanvas(localSurfaceView, VideoCanvas.RENDER_MODE_HIDDEN, 0);
            rtcEngine.setupLocalVideo(localVideoCanvas);
        }
    }

    @Override
    public void setupRemoteVideo(RtcEngine rtcEngine, int uid) {
        if (!callStatusController.isVideoCall) {
            return;
        }
        ViewGroup container = mRemoteContainer;
        if (null == container) {
            return;
        }
        boolean isLocalRender = localVideoCanvas != null && container.indexOfChild(localVideoCanvas.view) > -1;
        if (isLocalRender) {
            container = mLocalContainer;
        }
        // An existing canvas is reused as is, so the container choice above only matters the first
        // time.
        if (remoteVideoCanvas != null) {
            rtcEngine.setupRemoteVideo(remoteVideoCanvas);
            return;
        }
        if (remoteSurfaceView == null) {
            remoteSurfaceView = RtcEngine.CreateRendererView(getBaseContext());
            remoteSurfaceView.setZOrderMediaOverlay(container == mLocalContainer);
        }
        container.addView(remoteSurfaceView);
        remoteVideoCanvas = new VideoCanvas(remoteSurfaceView, VideoCanvas.RENDER_MODE_HIDDEN, uid);
        rtcEngine.setupRemoteVideo(remoteVideoCanvas);
    }

    @Override
    public void switchToVoice() {
        showViewsForStatus();
        detachCanvas(localVideoCanvas);
        localVideoCanvas = null;
        detachCanvas(remoteVideoCanvas);
        remoteVideoCanvas = null;
    }

    @Override
    public void onRemoteUserLeft(int uid) {
        VideoCanvas canvas = remoteVideoCanvas;
        if (canvas != null && canvas.uid == uid) {
            detachCanvas(remoteVideoCanvas);
            remoteVideoCanvas = null;
        }
        endCall();
    }

    @Override
    public CallActivityLifecycle getCallActivityLifecycle() {
        return this.lifecycle;
    }

    /**
     * Detach video canvas
     */
    private ViewGroup detachCanvas(VideoCanvas canvas) {
        if (null == canvas) {
            return null;
        }
        ViewParent parent = canvas.view.getParent();
        if (null != parent) {
            ViewGroup viewGroup = (ViewGroup) parent;
            viewGroup.removeView(canvas.view);
            return viewGroup;
        }
        return null;
    }

    @OnClick(R.id.btn_mute)
    public void onLocalAudioMuteClicked() {
        // The mute flag lives on the controller so it outlives this activity. setupCall applies
        // it again.
        callStatusController.mMuted = !callStatusController.mMuted;
        setMuted(callStatusController.mMuted);
    }

    /**
     * Without a registered service callback only the icon changes; the mute flag itself is stored
     * on the controller by the caller.
     */
    private void setMuted(boolean muted) {
        ICallServiceCallback serviceCallback = callStatusController.getServiceCallback();
        if (serviceCallback != null) {
            serviceCallback.localMute(muted);
        }
        int resId = muted ? R.drawable.btn_mute : R.drawable.btn_unmute;
        Drawable drawable = getResources().getDrawable(resId);
        mMuteBtn.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    @OnClick(R.id.btn_hands_free)
    public void handsFreeClicked() {
        callStatusController.mHandsFree = !callStatusController.mHandsFree;
        setSpeakerEnabled(callStatusController.mHandsFree);
    }

    /**
     * Speaker routing goes through AudioManagerUtils, and the icon mirrors the new state.
     */
    private void setSpeakerEnabled(boolean enabled) {
        int resId = enabled ? R.drawable.btn_hands_free : R.drawable.btn_non_hands_free;
        Drawable drawable = getResources().getDrawable(resId);
        mBtnHandsFree.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        AudioManagerUtils.setEnableSpeaker(enabled, this);
    }

    @OnClick(R.id.btn_switch_camera)
    public void onSwitchCameraClicked() {
        ICallServiceCallback serviceCallback = callStatusController.getServiceCallback();
        if (serviceCallback != null) {
            serviceCallback.switchCamera();
        }
    }

    @OnClick(R.id.btn_accept)
    public void btnAccept() {
        // The controller performs the transition; the resulting UI change arrives through the
        // accept callback below.
        callStatusController.accept(new AcceptCallStatus(this));
    }

    @OnClick(R.id.btn_endcall)
    public void btnEndCall() {
        AbsCallStatus callStatus = callStatusController.getCallStatus();
        if (callStatus instanceof AcceptCallStatus) {
            callStatusController.hangUp(new HangUpCallStatus(this));
            ToastUtils.show(getString(R.string.call_ended));
        } else if (callStatus instanceof ReceivedCallStatus) {
            callStatusController.reject(new RejectCallStatus(this));
            ToastUtils.show(getString(R.string.reject_call));
        } else if (callStatus instanceof CallingStatus || callStatus instanceof WaitDealCallStatus) {
            callStatusController.cancel(new CancelCallStatus(this));
            ToastUtils.show(getString(R.string.cancel_call));
        } else {
            ToastUtils.show(getString(R.string.unknown_status));
            callStatusController.unknwon(new UnknownCallStatus());
        }
    }

    @OnClick({R.id.btn_switch_to_voice, R.id.btn_switch_to_voice2})
    public void btnSwitchToVoiceCall() {
        AbsCallStatus callStatus = callStatusController.getCallStatus();
        // Only statuses extending AbsSwitchToVoice support the switch; in any other status the
        // click is ignored.
        if (callStatus instanceof AbsSwitchToVoice) {
            ((AbsSwitchToVoice) callStatus).switchToVoice(this, true);
        }
    }

    @Override
    public void endCall() {
        detachCanvas(localVideoCanvas);
        localVideoCanvas = null;
        detachCanvas(remoteVideoCanvas);
        remoteVideoCanvas = null;
        new Handler(getMainLooper()).postDelayed(CallActivity.this::finishActivity2, 500);
    }

    private void finishActivity2() {
        finish();
    }

    @Override
    public void accept() {
        showAcceptedView();
        detachCanvas(localVideoCanvas);
        localVideoCanvas = null;
        detachCanvas(remoteVideoCanvas);
        remoteVideoCanvas = null;
    }

    @Override
    public void answered() {
        ToastUtils.show(getString(R.string.deal_on_other_device));
        endCall();
    }

    @Override
    public void otherBusy() {
        ToastUtils.show(getString(R.string.other_busying));
        endCall();
    }

    @Override
    public void callTimeout() {
        endCall();
    }

    @Override
    public void rejectCall() {
        endCall();
    }

    @Override
    public void updateDuration(long duration) {
        String time = CTimeUtil.millis2Time(duration);
        if (TextUtils.isEmpty(time)) {
            return;
        }
        if (null != mTvDuration) {
            mTvDuration.setText(time);
        }
    }

    /**************************************MVP Implement**********************************************/
    @Override
    public void getRtcTokenSuccess(String channelName, String rtcToken) {
        // A caller moves on to WaitDeal once the token arrives, while a callee keeps its status.
        // The token, channel and app id are then stored on the controller, and the service is
        // started again now that the RTC data is in place.
        AbsCallStatus callStatus = callStatusController.getCallStatus();
        if (callStatus instanceof CallingStatus) {
            callStatusController.waitDeal(new WaitDealCallStatus(this));
        } else if (callStatus instanceof ReceivedCallStatus) {
        } else {
        }
        AgoraRtcBean rtcBean = new AgoraRtcBean();
        rtcBean.appid = IMConstant.AGORA_APP_ID;
        rtcBean.channelName = channelName;
        rtcBean.token = rtcToken;
        callStatusController.setAgoraRtcBean(rtcBean);
        startCallService();
    }

    @Override
    public void getRtcTokenFail(String msg) {
        // A caller's failure becomes a CallFail status on the controller. A callee's failure
        // resets the controller and closes the screen. Any other status ignores the failure.
        AbsCallStatus callStatus = callStatusController.getCallStatus();
        if (callStatus instanceof CallingStatus) {
            ToastUtils.show(getString(R.string.call_fail));
            callStatusController.callFail(new CallFailStatus());
        } else if (callStatus instanceof ReceivedCallStatus) {
            ToastUtils.show(getString(R.string.accept_fail));
            callStatusController.reset();
            endCall();
        }
    }

    @OnClick(R.id.iv_minimize)
    public void minimize() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //有悬浮窗权限,显示悬浮窗
            if (Settings.canDrawOverlays(this)) {
                showFloatView();
                finish();
            } else {
                //没有悬浮窗权限,去开启悬浮窗权限
                String packageName = getPackageName();
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
                startActivity(intent);
            }
        } else {
            showFloatView();
            finish();
        }
    }

    /**
     * Silently does nothing when overlay permission is missing or no service callback is
     * registered.
     */
    private void showFloatView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                return;
            }
        }
        if (callStatusController.getServiceCallback() != null) {
            callStatusController.getServiceCallback().minimize();
        }
    }

    @Override
    public CharSequence getBarTitle() {
        // The title bar is disabled in initView, so no title is needed.
        return null;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_call;
    }

}
