/*
 * Binds SetNewPswActivity's two password fields, tip text and complete button from a root view. It
 * wires the button's debouncing click listener to target.complete(). unbind nulls those fields and
 * detaches the listener, and throws if called a second time.
 */
package com.dorratia.im.ui.login.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorratia.im.R;

public class SetNewPswActivity_ViewBinding implements Unbinder {
  private SetNewPswActivity target;

  private View viewBtnComplete;

  public SetNewPswActivity_ViewBinding(SetNewPswActivity target) {
    // The decor view is only usable as a root after the activity's content view is set.
    this(target, target.getWindow().getDecorView());
  }

  public SetNewPswActivity_ViewBinding(final SetNewPswActivity target, View source) {
    this.target = target;

    View view;
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    target.etPasswordAgain = Utils.findRequiredViewAsType(source, R.id.et_password_again, "field 'etPasswordAgain'", EditText.class);
    target.tvPasswordTip = Utils.findRequiredViewAsType(source, R.id.tv_password_tip, "field 'tvPasswordTip'", TextView.class);
    // A single lookup serves both the btnComplete field and the click handler; the message names
    // both for the error thrown if the id is missing.
    view = Utils.findRequiredView(source, R.id.btn_complete, "field 'btnComplete' and method 'complete'");
    // castView throws if the found view is not a Button.
    target.btnComplete = Utils.castView(view, R.id.btn_complete, "field 'btnComplete'", Button.class);
    viewBtnComplete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.complete();
      }
    });
  }

  @Override
  public void unbind() {
    SetNewPswActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etPassword = null;
    target.etPasswordAgain = null;
    target.tvPasswordTip = null;
    target.btnComplete = null;

    // The listener is removed through the stored view, since target.btnComplete has already been
    // cleared.
    viewBtnComplete.setOnClickListener(null);
    viewBtnComplete = null;
  }
}
