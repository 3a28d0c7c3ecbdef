/*
 * Wires PhoneFindFragment to its layout. The constructor finds each view by id in source, casts it
 * into the matching fragment field, and attaches click listeners that call next, sendCheckCode and
 * chooseCountryCode. unbind may run only once, and afterwards the fragment's view fields are null
 * and the listeners are removed.
 */
package com.dorratia.im.ui.login.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorratia.im.R;

public class PhoneFindFragment_ViewBinding implements Unbinder {
  private PhoneFindFragment target;

  /**
   * The three clickable views are kept so unbind can detach their listeners after the fragment
   * fields are cleared.
   */
  private View nextButtonView;
  private View sendCheckCodeView;
  private View countryCodeView;

  public PhoneFindFragment_ViewBinding(final PhoneFindFragment target, View source) {
    this.target = target;

    View view;
  // A missing id or a wrong view type throws at bind time, and the quoted description names the
  // field and method in the error message.
  target.mEtCheckCode = Utils.findRequiredViewAsType(source, R.id.et_check_code, "field 'mEtCheckCode'", EditText.class);
  view = Utils.findRequiredView(source, R.id.btn_next, "field 'mBtnNext' and method 'next'");
  target.mBtnNext = Utils.castView(view, R.id.btn_next, "field 'mBtnNext'", Button.class);
    nextButtonView = view;
  // The debouncing listener drops further clicks until the main thread has handled the first, so a
  // fast double tap calls next only once.
  view.setOnClickListener(new DebouncingOnClickListener() {
  public void doClick(View p0) {
    target.next();
    }
  });
    view = Utils.findRequiredView(source, R.id.send_check_code, "field 'mSendCheckCode' and method 'sendCheckCode'");
  target.mSendCheckCode = Utils.castView(view, R.id.send_check_code, "field 'mSendCheckCode'", TextView.class);
    sendCheckCodeView = view;
  view.setOnClickListener(new DebouncingOnClickListener() {
  public void doClick(View p0) {
    target.sendCheckCode();
    }
  });
    view = Utils.findRequiredView(source, R.id.tv_country_code, "field 'mTvCountryCode' and method 'chooseCountryCode'");
  target.mTvCountryCode = Utils.castView(view, R.id.tv_country_code, "field 'mTvCountryCode'", TextView.class);
    countryCodeView = view;
  view.setOnClickListener(new DebouncingOnClickListener() {
  public void doClick(View p0) {
    target.chooseCountryCode();
    }
  });
  target.mEtPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'mEtPhone'", EditText.class);
  }

  @Override
  public void unbind() {
    PhoneFindFragment target = this.target;
    // A second unbind fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

  target.mEtCheckCode = null;
  target.mBtnNext = null;
  target.mSendCheckCode = null;
  target.mTvCountryCode = null;
  target.mEtPhone = null;

    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
    sendCheckCodeView.setOnClickListener(null);
    sendCheckCodeView = null;
    countryCodeView.setOnClickListener(null);
    countryCodeView = null;
  }
}
