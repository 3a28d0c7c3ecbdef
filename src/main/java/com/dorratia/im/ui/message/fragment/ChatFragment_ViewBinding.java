/*
 * Binds a chat fragment's widgets and its click and touch handlers to an inflated layout, and
 * undoes that binding later. The constructor finds each required view by id in source, casts it to
 * the field's type and assigns it to the matching field on target. For views that also get a
 * handler, the view is kept in a field of this class so the listener can be removed later. Calls
 * must come in order: construct once, then call unbind exactly once.
 */
package com.dorratia.im.ui.message.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talvetra.base.chat.ChatInputPanel;
import com.talvetra.base.chat.widget.InputAwareLayout;
import com.talvetra.custom.widget.RoundImageView;
import com.dorratia.im.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class ChatFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind sets it to null; a null value marks the bindings as
   * already cleared.
   */
  private ChatFragment target;

  /**
   * These fields keep only the views that were given a listener, so unbind can detach each one;
   * views bound without a handler are not kept here.
   */
  private View msgRecyclerViewRef;
  private View contentLayoutView;
  private View ivBackView;
  private View ivAvatarView;
  private View ivMoreView;
  private View llSafetyInfoView;
  private View llSafetyWarningView;
  private View ivSafetyWarningCloseView;
  private View cancelMultiView;
  private View llTopMsgView;
  private View announceView;

  public ChatFragment_ViewBinding(final ChatFragment target, View source) {
    this.target = target;

    // A scratch variable reused for each view that needs both a typed field and a listener.
    View view;
    // findRequiredView throws when the id is not present in source; the description string names
    // the field and the method so that failure says which binding broke.
    view = Utils.findRequiredView(source, R.id.msgRecyclerView, "field 'msgRecyclerView' and method 'onTouch'");
    target.msgRecyclerView = Utils.castView(view, R.id.msgRecyclerView, "field 'msgRecyclerView'", RecyclerView.class);
    msgRecyclerViewRef = view;
    // Touch events are passed through to target.onTouch, and its boolean result is returned;
    // returning true means the RecyclerView's own touch handling does not run for that event.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch(p0, p1);
      }
    });
    // A view with no handler is found and cast in one step, and no reference is kept here because
    // there is no listener to remove.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SmartRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.contentLayout, "field 'contentLayout' and method 'onTouch'");
    target.contentLayout = Utils.castView(view, R.id.contentLayout, "field 'contentLayout'", LinearLayout.class);
    contentLayoutView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch(p0, p1);
      }
    });
    target.inputAware = Utils.findRequiredViewAsType(source, R.id.inputAware, "field 'inputAware'", InputAwareLayout.class);
    target.inputPanel = Utils.findRequiredViewAsType(source, R.id.inputPanel, "field 'inputPanel'", ChatInputPanel.class);
    // statusBar is bound as a plain View with no cast, so any view type works for this id.
    target.statusBar = Utils.findRequiredView(source, R.id.status_bar, "field 'statusBar'");
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'back'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // A debouncing listener drops rapid repeat clicks, so a double tap does not call back() twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_avatar, "field 'ivAvatar' and method 'personalCard'");
    target.ivAvatar = Utils.castView(view, R.id.iv_avatar, "field 'ivAvatar'", RoundImageView.class);
    ivAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.personalCard();
      }
    });
    target.ivOnline = Utils.findRequiredViewAsType(source, R.id.iv_online, "field 'ivOnline'", ImageView.class);
    target.tvSessionName = Utils.findRequiredViewAsType(source, R.id.tv_session_name, "field 'tvSessionName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_more, "field 'ivMore' and method 'more'");
    target.ivMore = Utils.castView(view, R.id.iv_more, "field 'ivMore'", ImageView.class);
    ivMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.more();
      }
    });
    target.tag = Utils.findRequiredViewAsType(source, R.id.tag, "field 'tag'", ImageView.class);
    target.ivSilence = Utils.findRequiredViewAsType(source, R.id.iv_silence, "field 'ivSilence'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_safety_info, "field 'llSafetyInfo' and method 'llSafetyInfo'");
    target.llSafetyInfo = Utils.castView(view, R.id.ll_safety_info, "field 'llSafetyInfo'", LinearLayout.class);
    llSafetyInfoView = view;
    // The method name matches the field name, so llSafetyInfo here is a method call on target and
    // is distinct from the field assigned just above.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.llSafetyInfo();
      }
    });
    target.tvSafetyCode = Utils.findRequiredViewAsType(source, R.id.tv_safety_code, "field 'tvSafetyCode'", TextView.class);
    target.ivSafetyTrue = Utils.findRequiredViewAsType(source, R.id.iv_safety_true, "field 'ivSafetyTrue'", ImageView.class);
    // The warning bar calls the same llSafetyInfo() as the info bar, so a change to that method
    // affects both views.
    view = Utils.findRequiredView(source, R.id.ll_safety_warning, "field 'llSafetyWarning' and method 'llSafetyInfo'");
    target.llSafetyWarning = Utils.castView(view, R.id.ll_safety_warning, "field 'llSafetyWarning'", LinearLayout.class);
    llSafetyWarningView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.llSafetyInfo();
      }
    });
    target.tvSafetyWarning = Utils.findRequiredViewAsType(source, R.id.tv_safety_warning, "field 'tvSafetyWarning'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_safety_warning_close, "field 'ivSafetyWarningClose' and method 'warningClose'");
    target.ivSafetyWarningClose = Utils.castView(view, R.id.iv_safety_warning_close, "field 'ivSafetyWarningClose'", ImageView.class);
    ivSafetyWarningCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.warningClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelMulti, "field 'cancelMulti' and method 'cancelMulti'");
    target.cancelMulti = Utils.castView(view, R.id.cancelMulti, "field 'cancelMulti'", TextView.class);
    cancelMultiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelMulti();
      }
    });
    view = Utils.findRequiredView(source, R.id.llTopMsg, "field 'llTopMsg' and method 'llTopMsg'");
    target.llTopMsg = Utils.castView(view, R.id.llTopMsg, "field 'llTopMsg'", ConstraintLayout.class);
    llTopMsgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.llTopMsg();
      }
    });
    target.tvTopContent = Utils.findRequiredViewAsType(source, R.id.tvTopContent, "field 'tvTopContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.announce, "field 'announce' and method 'groupAnnounce'");
    target.announce = Utils.castView(view, R.id.announce, "field 'announce'", TextView.class);
    announceView = view;
    // The click calls groupAnnounce, a method name that differs from the field name announce.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.groupAnnounce();
      }
    });
  }

  @Override
  public void unbind() {
    // The fragment is copied to a local first because the field is cleared before the fragment's
    // fields are reset.
    ChatFragment target = this.target;
    // A second unbind throws instead of silently doing nothing, so callers must unbind only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every view field on the fragment is reset to null so the fragment no longer references the
    // old view hierarchy after unbinding.
    target.msgRecyclerView = null;
    target.swipeRefreshLayout = null;
    target.contentLayout = null;
    target.inputAware = null;
    target.inputPanel = null;
    target.statusBar = null;
    target.ivBack = null;
    target.ivAvatar = null;
    target.ivOnline = null;
    target.tvSessionName = null;
    target.ivMore = null;
    target.tag = null;
    target.ivSilence = null;
    target.llSafetyInfo = null;
    target.tvSafetyCode = null;
    target.ivSafetyTrue = null;
    target.llSafetyWarning = null;
    target.tvSafetyWarning = null;
    target.ivSafetyWarningClose = null;
    target.cancelMulti = null;
    target.llTopMsg = null;
    target.tvTopContent = null;
    target.announce = null;

    // The anonymous listeners capture target, so each one is removed; otherwise a view that
    // outlives unbind could still call into the fragment.
    msgRecyclerViewRef.setOnTouchListener(null);
    msgRecyclerViewRef = null;
    contentLayoutView.setOnTouchListener(null);
    contentLayoutView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivAvatarView.setOnClickListener(null);
    ivAvatarView = null;
    ivMoreView.setOnClickListener(null);
    ivMoreView = null;
    llSafetyInfoView.setOnClickListener(null);
    llSafetyInfoView = null;
    llSafetyWarningView.setOnClickListener(null);
    llSafetyWarningView = null;
    ivSafetyWarningCloseView.setOnClickListener(null);
    ivSafetyWarningCloseView = null;
    cancelMultiView.setOnClickListener(null);
    cancelMultiView = null;
    llTopMsgView.setOnClickListener(null);
    llTopMsgView = null;
    announceView.setOnClickListener(null);
    announceView = null;
  }
}
