/*
 * Connects the email-binding activity to its layout. It looks up four required views by id and
 * stores them in the activity's fields. It attaches debouncing click listeners so the next button
 * calls next() and the send-code view calls sendCheckCode(). unbind() reverses this: it clears the
 * fields and the listeners, and it can succeed only once.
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

public class BindEncryptEmailActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind() runs. unbind() sets it to null, and a second call detects
   * the null and throws.
   */
  private BindEncryptEmailActivity target;

  /**
   * Kept only so unbind() can remove the click listener from this view after the activity's field
   * is cleared.
   */
  private View nextView;

  private View sendCheckCodeView;

  public BindEncryptEmailActivity_ViewBinding(BindEncryptEmailActivity target) {
    // Binds against the window's decor view, so the activity's content view must already be set or
    // the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public BindEncryptEmailActivity_ViewBinding(final BindEncryptEmailActivity target, View source) {
    this.target = target;

    View view;
    target.mEtInputEmail = Utils.findRequiredViewAsType(source, R.id.et_input_email, "field 'mEtInputEmail'", EditText.class);
    target.mEtCheckCode = Utils.findRequiredViewAsType(source, R.id.et_check_code, "field 'mEtCheckCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'mBtnNext' and method 'next'");
    target.mBtnNext = Utils.castView(view, R.id.btn_next, "field 'mBtnNext'", Button.class);
    // Saved apart from mBtnNext because unbind() nulls the field before it detaches the listener.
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
  }

  @Override
  public void unbind() {
    BindEncryptEmailActivity target = this.target;
    // A second unbind() fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtInputEmail = null;
    target.mEtCheckCode = null;
    target.mBtnNext = null;
    target.mSendCheckCode = null;

    nextView.setOnClickListener(null);
    nextView = null;
    sendCheckCodeView.setOnClickListener(null);
    sendCheckCodeView = null;
  }
}
