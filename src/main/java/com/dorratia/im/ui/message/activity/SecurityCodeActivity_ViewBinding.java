/*
 * Assigns the safety code screen's six required views to the activity's fields and attaches
 * debouncing click listeners that call markVerified, cancelVerified and close. The four clickable
 * views are kept in fields so unbind can detach their listeners after nulling the target, and a
 * second unbind throws.
 */
package com.dorratia.im.ui.message.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorratia.im.R;

public class SecurityCodeActivity_ViewBinding implements Unbinder {
  private SecurityCodeActivity target;

  private View viewMarkVerified;

  private View viewCancelVerified;

  private View viewWrap;

  private View viewClose;

  public SecurityCodeActivity_ViewBinding(SecurityCodeActivity target) {
    // Uses the window's root view, so the ids are searched across the whole activity.
    this(target, target.getWindow().getDecorView());
  }

  public SecurityCodeActivity_ViewBinding(final SecurityCodeActivity target, View source) {
    this.target = target;

    View view;
    target.tvVerifyTitle = Utils.findRequiredViewAsType(source, R.id.tv_verify_title, "field 'tvVerifyTitle'", TextView.class);
    target.ivQrcode = Utils.findRequiredViewAsType(source, R.id.iv_qr_code, "field 'ivQrcode'", ImageView.class);
    target.tvSecurityCode = Utils.findRequiredViewAsType(source, R.id.tv_security_code, "field 'tvSecurityCode'", TextView.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    // The mark button is both a field and a click target, so it is found once, then cast and
    // stored, and the same view gets the listener.
    view = Utils.findRequiredView(source, R.id.btn_mark_verified, "field 'btnMarkVerified' and method 'markVerified'");
    target.btnMarkVerified = Utils.castView(view, R.id.btn_mark_verified, "field 'btnMarkVerified'", TextView.class);
    viewMarkVerified = view;
    // The debouncing listener drops repeat taps that arrive too quickly, so one double tap does
    // not write the flag twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.markVerified();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel_verified, "field 'btnCancelVerified' and method 'cancelVerified'");
    target.btnCancelVerified = Utils.castView(view, R.id.btn_cancel_verified, "field 'btnCancelVerified'", TextView.class);
    viewCancelVerified = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelVerified();
      }
    });
    // The wrapper and the close icon both route to close, giving the screen two ways to dismiss.
    view = Utils.findRequiredView(source, R.id.rl_wrap, "method 'close'");
    viewWrap = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'close'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    SecurityCodeActivity target = this.target;
    // The guard turns a repeated unbind into an explicit error instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvVerifyTitle = null;
    target.ivQrcode = null;
    target.tvSecurityCode = null;
    target.tvTip = null;
    target.btnMarkVerified = null;
    target.btnCancelVerified = null;

    // Listeners are removed before the references are dropped, so the views no longer call back
    // into the activity.
    viewMarkVerified.setOnClickListener(null);
    viewMarkVerified = null;
    viewCancelVerified.setOnClickListener(null);
    viewCancelVerified = null;
    viewWrap.setOnClickListener(null);
    viewWrap = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
