/*
 * Wires the contact-info screen's views into ContactInfoActivity fields and routes two button
 * clicks to its sendMsg and call methods, then undoes both in unbind. The one-argument constructor
 * searches the activity window's decor view, and the two-argument one accepts any root view. Every
 * lookup is required, so a missing id or a wrong view type throws during construction instead of
 * leaving a null field. unbind may run once: a second call throws because target is already
 * cleared.
 */
package com.dorratia.im.ui.contacts.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talvetra.custom.widget.RoundImageView;
import com.dorratia.im.R;

public class ContactInfoActivity_ViewBinding implements Unbinder {
  private ContactInfoActivity target;

  /**
   * Held apart from target.btnSendMsg so unbind can still detach the click listener after the
   * activity fields are nulled.
   */
  private View viewSendMsg;

  private View viewCall;

  public ContactInfoActivity_ViewBinding(ContactInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ContactInfoActivity_ViewBinding(final ContactInfoActivity target, View source) {
    this.target = target;

    View view;
    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mAvatar'", RoundImageView.class);
    target.tvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickname'", TextView.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tvLocation'", TextView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tvUserName'", TextView.class);
    // One lookup serves both the field and the click handler, so the description names both for
    // the failure message.
    view = Utils.findRequiredView(source, R.id.btn_send_msg, "field 'btnSendMsg' and method 'sendMsg'");
    target.btnSendMsg = Utils.castView(view, R.id.btn_send_msg, "field 'btnSendMsg'", Button.class);
    viewSendMsg = view;
    // DebouncingOnClickListener drops rapid repeat taps, so a double tap runs sendMsg once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendMsg();
      }
    });
    target.tvSignature = Utils.findRequiredViewAsType(source, R.id.tv_signature, "field 'tvSignature'", TextView.class);
    target.tvNickname2 = Utils.findRequiredViewAsType(source, R.id.tv_nickname2, "field 'tvNickname2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_call, "field 'btnCall' and method 'call'");
    target.btnCall = Utils.castView(view, R.id.btn_call, "field 'btnCall'", Button.class);
    viewCall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.call();
      }
    });
  }

  @Override
  public void unbind() {
    ContactInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a repeated unbind hits the check above.
    this.target = null;

    target.mAvatar = null;
    target.tvNickname = null;
    target.tvLocation = null;
    target.tvUserName = null;
    target.btnSendMsg = null;
    target.tvSignature = null;
    target.tvNickname2 = null;
    target.btnCall = null;

    // Detaching the listeners stops the anonymous classes from keeping target reachable through
    // the views.
    viewSendMsg.setOnClickListener(null);
    viewSendMsg = null;
    viewCall.setOnClickListener(null);
    viewCall = null;
  }
}
