/*
 * Looks up the call screen's views under a root view by id, stores them in CallActivity's fields
 * and attaches click listeners that forward taps to CallActivity methods. The constructor does all
 * lookups and wiring in one pass, while unbind undoes it by nulling the activity's view fields and
 * detaching each listener. Views that carry a listener are also kept in this object's own fields
 * so unbind can reach them. unbind works once per instance; a second call throws.
 */
package com.dorratia.im.ui.call.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talvetra.custom.widget.RoundImageView;
import com.dorratia.im.R;

public class CallActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind, so a null value marks the bindings as already
   * cleared.
   */
  private CallActivity target;

  /**
   * Each of these view fields is kept only so unbind can remove the click listener set on that
   * view.
   */
  private View endCallView;

  private View acceptView;

  private View muteView;

  private View handsFreeView;

  private View switchCameraView;

  private View switchToVoiceView;

  private View switchToVoice2View;

  private View minimizeView;

  /**
   * Uses the window's decor view as the root, so lookups search the whole activity window; the
   * layout must already be in place or the required lookups fail.
   */
  public CallActivity_ViewBinding(CallActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each findRequired call throws if the id is absent under source, and castView throws if the
   * view has another type; the quoted text names the field or method for that error message.
   */
  public CallActivity_ViewBinding(final CallActivity target, View source) {
    this.target = target;

    View view;
    target.mLocalContainer = Utils.findRequiredViewAsType(source, R.id.local_video_view_container, "field 'mLocalContainer'", FrameLayout.class);
    target.mRemoteContainer = Utils.findRequiredViewAsType(source, R.id.remote_video_view_container, "field 'mRemoteContainer'", ViewGroup.class);
    target.mWrapContainer = Utils.findRequiredViewAsType(source, R.id.wrap_container, "field 'mWrapContainer'", ViewGroup.class);
    // The found view goes into a local first because it serves both as the typed activity field
    // and as the holder of the click listener.
    view = Utils.findRequiredView(source, R.id.btn_endcall, "field 'mBtnEndcall' and method 'btnEndCall'");
    target.mBtnEndcall = Utils.castView(view, R.id.btn_endcall, "field 'mBtnEndcall'", TextView.class);
    endCallView = view;
    // DebouncingOnClickListener ignores taps that follow an accepted tap too quickly, so a double
    // tap triggers btnEndCall only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnEndCall();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_accept, "field 'mAnswerBtn' and method 'btnAccept'");
    target.mAnswerBtn = Utils.castView(view, R.id.btn_accept, "field 'mAnswerBtn'", TextView.class);
    acceptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnAccept();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_mute, "field 'mMuteBtn' and method 'onLocalAudioMuteClicked'");
    target.mMuteBtn = Utils.castView(view, R.id.btn_mute, "field 'mMuteBtn'", TextView.class);
    muteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLocalAudioMuteClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_hands_free, "field 'mBtnHandsFree' and method 'handsFreeClicked'");
    target.mBtnHandsFree = Utils.castView(view, R.id.btn_hands_free, "field 'mBtnHandsFree'", TextView.class);
    handsFreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handsFreeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_switch_camera, "field 'mSwitchCameraBtn' and method 'onSwitchCameraClicked'");
    target.mSwitchCameraBtn = Utils.castView(view, R.id.btn_switch_camera, "field 'mSwitchCameraBtn'", TextView.class);
    switchCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSwitchCameraClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_switch_to_voice, "field 'mBtSwitchToVoice' and method 'btnSwitchToVoiceCall'");
    target.mBtSwitchToVoice = Utils.castView(view, R.id.btn_switch_to_voice, "field 'mBtSwitchToVoice'", TextView.class);
    switchToVoiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnSwitchToVoiceCall();
      }
    });
    // This second button calls the same btnSwitchToVoiceCall as the first, so either one leads to
    // the same switch.
    view = Utils.findRequiredView(source, R.id.btn_switch_to_voice2, "field 'mBtSwitchToVoice2' and method 'btnSwitchToVoiceCall'");
    target.mBtSwitchToVoice2 = Utils.castView(view, R.id.btn_switch_to_voice2, "field 'mBtSwitchToVoice2'", TextView.class);
    switchToVoice2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnSwitchToVoiceCall();
      }
    });
    target.mTvDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'mTvDuration'", TextView.class);
    // Bound as a plain View with no cast, so the layout may use any view type for this container.
    target.mVideoUserInfoContainer = Utils.findRequiredView(source, R.id.video_user_info_container, "field 'mVideoUserInfoContainer'");
    target.mTvVideoNickname = Utils.findRequiredViewAsType(source, R.id.tv_video_nickname, "field 'mTvVideoNickname'", TextView.class);
    target.mVideoAvatar = Utils.findRequiredViewAsType(source, R.id.iv_video_avatar, "field 'mVideoAvatar'", RoundImageView.class);
    target.mTvVideoTip = Utils.findRequiredViewAsType(source, R.id.tv_video_tip, "field 'mTvVideoTip'", TextView.class);
    target.mVoiceUserInfoContainer = Utils.findRequiredView(source, R.id.voice_user_info_container, "field 'mVoiceUserInfoContainer'");
    target.mTvVoiceNickname = Utils.findRequiredViewAsType(source, R.id.tv_voice_nickname, "field 'mTvVoiceNickname'", TextView.class);
    target.mVoiceAvatar = Utils.findRequiredViewAsType(source, R.id.iv_voice_avatar, "field 'mVoiceAvatar'", RoundImageView.class);
    target.mTvVoiceTip = Utils.findRequiredViewAsType(source, R.id.tv_voice_tip, "field 'mTvVoiceTip'", TextView.class);
    // This view is not assigned to any activity field; only its listener is bound, forwarding to
    // minimize.
    view = Utils.findRequiredView(source, R.id.iv_minimize, "method 'minimize'");
    minimizeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.minimize();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is read into a local and the field is nulled before clearing, so a repeated
    // unbind hits the null check and throws.
    CallActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLocalContainer = null;
    target.mRemoteContainer = null;
    target.mWrapContainer = null;
    target.mBtnEndcall = null;
    target.mAnswerBtn = null;
    target.mMuteBtn = null;
    target.mBtnHandsFree = null;
    target.mSwitchCameraBtn = null;
    target.mBtSwitchToVoice = null;
    target.mBtSwitchToVoice2 = null;
    target.mTvDuration = null;
    target.mVideoUserInfoContainer = null;
    target.mTvVideoNickname = null;
    target.mVideoAvatar = null;
    target.mTvVideoTip = null;
    target.mVoiceUserInfoContainer = null;
    target.mTvVoiceNickname = null;
    target.mVoiceAvatar = null;
    target.mTvVoiceTip = null;

    // Removing each listener drops the anonymous classes that hold the captured activity, so these
    // views no longer call back into it; the views being released here are the same ones stored by
    // the constructor.
    endCallView.setOnClickListener(null);
    endCallView = null;
    acceptView.setOnClickListener(null);
    acceptView = null;
    muteView.setOnClickListener(null);
    muteView = null;
    handsFreeView.setOnClickListener(null);
    handsFreeView = null;
    switchCameraView.setOnClickListener(null);
    switchCameraView = null;
    switchToVoiceView.setOnClickListener(null);
    switchToVoiceView = null;
    switchToVoice2View.setOnClickListener(null);
    switchToVoice2View = null;
    minimizeView.setOnClickListener(null);
    minimizeView = null;
  }
}
