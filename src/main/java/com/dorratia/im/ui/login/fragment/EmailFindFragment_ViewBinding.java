/*
 * Connects EmailFindFragment's fields and click handlers to its layout. The constructor looks up
 * each required view by id, casts it, and sends clicks on the next button and the send-code link
 * through debouncing listeners to next() and sendCheckCode(). Calling unbind once reverses this by
 * clearing the fields and listeners.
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

public class EmailFindFragment_ViewBinding implements Unbinder {
  private EmailFindFragment target;

  /**
   * Kept so that unbind can remove the click listeners after the target's fields are cleared.
   */
  private View nextButtonView;

  private View sendCheckCodeView;

  public EmailFindFragment_ViewBinding(final EmailFindFragment target, View source) {
    this.target = target;

    target.mEtInputEmail = Utils.findRequiredViewAsType(source, R.id.et_input_email, "field 'mEtInputEmail'", EditText.class);
    target.mEtCheckCode = Utils.findRequiredViewAsType(source, R.id.et_check_code, "field 'mEtCheckCode'", EditText.class);
    View view;
    // The lookup is required, so a missing view makes it fail with a message that names the field
    // and the method.
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'mBtnNext' and method 'next'");
    target.mBtnNext = Utils.castView(view, R.id.btn_next, "field 'mBtnNext'", Button.class);
    nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next();
      }
    });
    view = Utils.findRequiredView(source, R.id.send_check_code, "field 'mSendCheckCode' and method 'sendCheckCode'");
    target.mSendCheckCode = Utils.castView(view, R.id.send_check_code, "field 'mSendCheckCode'", TextView.class);
    sendCheckCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendCheckCode();
      }
    });
  }

  @Override
  public void unbind() {
    EmailFindFragment target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtInputEmail = null;
    target.mEtCheckCode = null;
    target.mBtnNext = null;
    target.mSendCheckCode = null;

    // Removing the listeners releases the anonymous listener objects, which hold a reference to
    // the fragment.
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
    sendCheckCodeView.setOnClickListener(null);
    sendCheckCodeView = null;
  }
}
