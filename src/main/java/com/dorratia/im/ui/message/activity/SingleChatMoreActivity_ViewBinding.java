/*
 * Binds the single-chat settings screen's widgets to its activity and wires five clickable rows to
 * the activity's handlers, then undoes all of it on unbind. The constructor looks up each required
 * view under the given source, which is the window's decor view when only the activity is passed.
 * It assigns seven widget fields on the target and keeps each clickable view in a field of its own
 * so unbind can detach its listener later. unbind may run only once; a second call throws because
 * the target has already been nulled.
 */
package com.dorratia.im.ui.message.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talvetra.custom.widget.RoundImageView;
import com.dorratia.im.R;
import com.kyleduo.switchbutton.SwitchButton;

public class SingleChatMoreActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value here marks the bindings as already
   * cleared.
   */
  private SingleChatMoreActivity target;

  /**
   * Kept only so unbind can detach this row's click listener; the other four view fields below
   * serve the same purpose.
   */
  private View deleteChatView;

  private View addDesktopShortcutsView;

  private View searchChatRecordsView;

  private View safetyCodeView;

  private View burningView;

  public SingleChatMoreActivity_ViewBinding(SingleChatMoreActivity target) {
    // Searches the whole window, so the activity's layout must already be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  public SingleChatMoreActivity_ViewBinding(final SingleChatMoreActivity target, View source) {
    this.target = target;

    // Each lookup throws with a message naming the field if the id is absent or the view has
    // another type, so a layout change that drops one of these ids breaks binding at once.
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", RoundImageView.class);
    target.tvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickname'", TextView.class);
    target.rlMessageNotify = Utils.findRequiredViewAsType(source, R.id.rl_message_notify, "field 'rlMessageNotify'", RelativeLayout.class);
    target.tvLastOnlineTime = Utils.findRequiredViewAsType(source, R.id.tv_last_online_time, "field 'tvLastOnlineTime'", TextView.class);
    target.switchInfoNotify = Utils.findRequiredViewAsType(source, R.id.switch_info_notify, "field 'switchInfoNotify'", SwitchButton.class);
    target.tvBurningTime = Utils.findRequiredViewAsType(source, R.id.tv_burning_time, "field 'tvBurningTime'", TextView.class);
    target.switchSessionTop = Utils.findRequiredViewAsType(source, R.id.switch_session_top, "field 'switchSessionTop'", SwitchButton.class);
    View view;
    // Four rows share onViewClicked, which has to tell them apart by the clicked view's id; only
    // the burning row goes to its own method.
    view = Utils.findRequiredView(source, R.id.delete_chat, "method 'onViewClicked'");
    deleteChatView = view;
    // A debouncing listener, so rapid repeated taps do not each reach the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_desktop_shortcuts, "method 'onViewClicked'");
    addDesktopShortcutsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_chat_records, "method 'onViewClicked'");
    searchChatRecordsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_safety_code, "method 'onViewClicked'");
    safetyCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.burning, "method 'burning'");
    burningView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.burning(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SingleChatMoreActivity target = this.target;
    // Guards against a second unbind, when every field below would already be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAvatar = null;
    target.tvNickname = null;
    target.rlMessageNotify = null;
    target.tvLastOnlineTime = null;
    target.switchInfoNotify = null;
    target.tvBurningTime = null;
    target.switchSessionTop = null;

    // The listeners capture the constructor's final target, so detaching them is what releases the
    // activity from these views.
    deleteChatView.setOnClickListener(null);
    deleteChatView = null;
    addDesktopShortcutsView.setOnClickListener(null);
    addDesktopShortcutsView = null;
    searchChatRecordsView.setOnClickListener(null);
    searchChatRecordsView = null;
    safetyCodeView.setOnClickListener(null);
    safetyCodeView = null;
    burningView.setOnClickListener(null);
    burningView = null;
  }
}
