/*
 * Binds LoginActivity's layout views to its fields and routes their clicks to its methods. The
 * constructor looks up each view by id under a root view, casts it where a field needs it, and
 * sets click listeners that call login, clearAccount, openAccount, register or forgetAccountOrPw
 * on the target. Each clickable view is also kept in a private field so unbind can later remove
 * its listener. unbind nulls the target's view fields, detaches every listener and can run only
 * once per binding.
 */
package com.dorratia.im.ui.login.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorratia.im.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses the null value to detect a second call.
   */
  private LoginActivity target;

  private View viewLogin;

  private View viewIvClear;

  private View viewIvAccount;

  private View viewRegister;

  private View viewForgetAccountOrPw;

  public LoginActivity_ViewBinding(LoginActivity target) {
    // Binds against the window's decor view, so the activity's content view must already be set or
    // the required lookups find nothing and fail.
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // The description string is only used to build the error message when the id is missing; one
    // lookup serves both the field and the click method.
    view = Utils.findRequiredView(source, R.id.login, "field 'mBtnLogin' and method 'login'");
    target.mBtnLogin = Utils.castView(view, R.id.login, "field 'mBtnLogin'", Button.class);
    viewLogin = view;
    // The debouncing listener drops rapid repeat taps, so a quick double tap does not start two
    // logins.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.login();
      }
    });
    // These four views only fill fields and get no listener, so unbind needs no saved view for
    // them.
    target.mAccount = Utils.findRequiredViewAsType(source, R.id.account, "field 'mAccount'", EditText.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPassword'", EditText.class);
    target.mTvAgree = Utils.findRequiredViewAsType(source, R.id.tv_agree, "field 'mTvAgree'", TextView.class);
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.iv_clear, "field 'ivClear' and method 'clearAccount'");
    target.ivClear = Utils.castView(view, R.id.iv_clear, "field 'ivClear'", ImageView.class);
    viewIvClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clearAccount();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_account, "field 'ivAccount' and method 'openAccount'");
    target.ivAccount = Utils.castView(view, R.id.iv_account, "field 'ivAccount'", ImageView.class);
    viewIvAccount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openAccount();
      }
    });
    // The register and forget links have no field on the target, so this private reference is the
    // only handle unbind has to clear their listeners.
    view = Utils.findRequiredView(source, R.id.register, "method 'register'");
    viewRegister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.register();
      }
    });
    view = Utils.findRequiredView(source, R.id.forget_account_or_pw, "method 'forgetAccountOrPw'");
    viewForgetAccountOrPw = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.forgetAccountOrPw();
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // Fails on a second unbind rather than silently re-clearing already released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field resets, so any later call hits the check above.
    this.target = null;

    target.mBtnLogin = null;
    target.mAccount = null;
    target.mPassword = null;
    target.mTvAgree = null;
    target.checkbox = null;
    target.ivClear = null;
    target.ivAccount = null;

    // Listeners are removed through the saved views because the target's own fields were just
    // nulled and two of these views were never stored there.
    viewLogin.setOnClickListener(null);
    viewLogin = null;
    viewIvClear.setOnClickListener(null);
    viewIvClear = null;
    viewIvAccount.setOnClickListener(null);
    viewIvAccount = null;
    viewRegister.setOnClickListener(null);
    viewRegister = null;
    viewForgetAccountOrPw.setOnClickListener(null);
    viewForgetAccountOrPw = null;
  }
}
