/*
 * Binds RegisterSuccessActivity's views and click handlers from a root view, and later releases
 * them. The constructor fills two target fields and gives three views debouncing click listeners.
 * All three forward to target.onViewClicked(v) with the clicked view, so the activity tells them
 * apart by view. It keeps those three views so unbind can detach their listeners. unbind clears
 * everything and can run only once.
 */
package com.dorratia.im.ui.login.activity;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorratia.im.R;

public class RegisterSuccessActivity_ViewBinding implements Unbinder {
  private RegisterSuccessActivity target;

  private View viewBtnSave;

  private View viewBtnEnterApp;

  private View viewTvBindPhoneOrEmail;

  public RegisterSuccessActivity_ViewBinding(RegisterSuccessActivity target) {
    // Searching from the window's decor view means the activity's content view must already be set
    // before this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  public RegisterSuccessActivity_ViewBinding(final RegisterSuccessActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent or the view has another type; the quoted text names the field in
    // that error.
    target.clRoot = Utils.findRequiredViewAsType(source, R.id.cl_root, "field 'clRoot'", ConstraintLayout.class);
    target.tCardAccount = Utils.findRequiredViewAsType(source, R.id.t_card_account, "field 'tCardAccount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_save, "method 'onViewClicked'");
    // Kept so unbind can remove this listener.
    viewBtnSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_enter_app, "method 'onViewClicked'");
    viewBtnEnterApp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_bind_phone_or_email, "method 'onViewClicked'");
    viewTvBindPhoneOrEmail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    RegisterSuccessActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else makes a second unbind call hit the exception above.
    this.target = null;

    target.clRoot = null;
    target.tCardAccount = null;

    viewBtnSave.setOnClickListener(null);
    viewBtnSave = null;
    viewBtnEnterApp.setOnClickListener(null);
    viewBtnEnterApp = null;
    viewTvBindPhoneOrEmail.setOnClickListener(null);
    viewTvBindPhoneOrEmail = null;
  }
}
