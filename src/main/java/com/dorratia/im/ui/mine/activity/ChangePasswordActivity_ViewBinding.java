/*
 * Connects a ChangePasswordActivity to its layout. The constructor finds the three edit texts, the
 * complete button and the tip view, assigns them to the activity's fields, and sends debounced
 * clicks on the button to changePsw. unbind may run once: it nulls those fields and removes the
 * click listener, and a second call throws IllegalStateException.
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

public class ChangePasswordActivity_ViewBinding implements Unbinder {
  private ChangePasswordActivity target;

  private View viewBtnComplete;

  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChangePasswordActivity_ViewBinding(final ChangePasswordActivity target, View source) {
    this.target = target;

    View view;
    target.etInputOldPsw = Utils.findRequiredViewAsType(source, R.id.et_input_old_psw, "field 'etInputOldPsw'", EditText.class);
    target.etInputNewPsw = Utils.findRequiredViewAsType(source, R.id.et_input_new_psw, "field 'etInputNewPsw'", EditText.class);
    target.etInputNewPswAgain = Utils.findRequiredViewAsType(source, R.id.et_input_new_psw_again, "field 'etInputNewPswAgain'", EditText.class);
    // One lookup serves both the click listener and the field: the view is found as a plain View
    // here and cast to Button on the next line.
    view = Utils.findRequiredView(source, R.id.btn_complete, "field 'btnComplete' and method 'changePsw'");
    target.btnComplete = Utils.castView(view, R.id.btn_complete, "field 'btnComplete'", Button.class);
    // Kept apart from target because unbind clears target's fields but still needs this view to
    // remove the listener.
    viewBtnComplete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changePsw();
      }
    });
    target.passwordTip = Utils.findRequiredViewAsType(source, R.id.password_tip, "field 'passwordTip'", TextView.class);
  }

  @Override
  public void unbind() {
    ChangePasswordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etInputOldPsw = null;
    target.etInputNewPsw = null;
    target.etInputNewPswAgain = null;
    target.btnComplete = null;
    target.passwordTip = null;

    viewBtnComplete.setOnClickListener(null);
    viewBtnComplete = null;
  }
}
