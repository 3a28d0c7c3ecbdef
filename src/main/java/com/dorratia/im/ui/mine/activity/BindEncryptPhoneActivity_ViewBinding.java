/*
 * Connects the phone-binding activity to its layout. It looks up five required views by id into
 * the activity's fields. It attaches debouncing click listeners so the next button calls next(),
 * the send-code view calls sendCheckCode(), and the country-code label calls chooseCountryCode().
 * Each clickable view is also kept in its own field, so unbind() can remove its listener after the
 * activity's fields are nulled. unbind() can succeed only once.
 */
package com.dorratia.im.ui.mine.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorratia.im.R;

public class BindEncryptPhoneActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(), so a second call is detected and throws.
   */
  private BindEncryptPhoneActivity target;

  private View nextView;

  private View sendCheckCodeView;

  /**
   * Kept only so unbind() can detach the country picker's listener.
   */
  private View countryCodeView;

  public BindEncryptPhoneActivity_ViewBinding(BindEncryptPhoneActivity target) {
    // Uses the decor view as the lookup root, so the layout must already be inflated.
    this(target, target.getWindow().getDecorView());
  }

  public BindEncryptPhoneActivity_ViewBinding(final BindEncryptPhoneActivity target, View source) {
    this.target = target;

    View view;
    target.mEtCheckCode = Utils.findRequiredViewAsType(source, R.id.et_check_code, "field 'mEtCheckCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'mBtnNext' and method 'next'");
    target.mBtnNext = Utils.castView(view, R.id.btn_next, "field 'mBtnNext'", Button.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
    view = Utils.findRequiredView(source, R.id.send_check_code, "field 'mSendCheckCode' and method 'sendCheckCode'");
    target.mSendCheckCode = Utils.castView(view, R.id.send_check_code, "field 'mSendCheckCode'", TextView.class);
    sendCheckCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendCheckCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_country_code, "field 'mTvCountryCode' and method 'chooseCountryCode'");
    target.mTvCountryCode = Utils.castView(view, R.id.tv_country_code, "field 'mTvCountryCode'", TextView.class);
    // The same view backs both mTvCountryCode and the click that opens the country picker.
    countryCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseCountryCode();
      }
    });
    // A plain lookup with no listener, because the phone field is only watched for text changes
    // inside the activity.
    target.mEtPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'mEtPhone'", EditText.class);
  }

  @Override
  public void unbind() {
    BindEncryptPhoneActivity target = this.target;
    // Throws on a repeated call before any field is changed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtCheckCode = null;
    target.mBtnNext = null;
    target.mSendCheckCode = null;
    target.mTvCountryCode = null;
    target.mEtPhone = null;

    // Listeners are detached after the fields are nulled, through the saved view references.
    nextView.setOnClickListener(null);
    nextView = null;
    sendCheckCodeView.setOnClickListener(null);
    sendCheckCodeView = null;
    countryCodeView.setOnClickListener(null);
    countryCodeView = null;
  }
}
