/*
 * Binds RegisterActivity's registration form views to its fields and connects two clickable views
 * to its methods. The constructor fetches each required view under a root view and assigns it to
 * the matching field. The "set more" text calls setMoreInfo and the register button calls
 * register. Both views are kept privately so unbind can detach their listeners after nulling all
 * twelve target fields. A binding can be released only once.
 */
package com.dorratia.im.ui.login.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorratia.im.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  private View viewSetMore;

  private View viewBtnRegister;

  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // Uses the decor view as root, so setContentView must have run before this binding is created.
    this(target, target.getWindow().getDecorView());
  }

  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    target.etNickname = Utils.findRequiredViewAsType(source, R.id.et_nickname, "field 'etNickname'", EditText.class);
    // One lookup fills mSetMore and also receives the setMoreInfo click listener.
    view = Utils.findRequiredView(source, R.id.set_more, "field 'mSetMore' and method 'setMoreInfo'");
    target.mSetMore = Utils.castView(view, R.id.set_more, "field 'mSetMore'", TextView.class);
    viewSetMore = view;
    // Debounced so repeated taps in quick succession produce one setMoreInfo call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setMoreInfo();
      }
    });
    // The view is bound as a LinearLayout field, so the layout must hold a LinearLayout under this
    // id or the cast fails at bind time.
    target.mSsetMoreInfo = Utils.findRequiredViewAsType(source, R.id.viewstub_set_more_info, "field 'mSsetMoreInfo'", LinearLayout.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    target.etPasswordAgain = Utils.findRequiredViewAsType(source, R.id.et_password_again, "field 'etPasswordAgain'", EditText.class);
    target.etAccount = Utils.findRequiredViewAsType(source, R.id.et_account, "field 'etAccount'", EditText.class);
    // The register button is both stored on the target and wired to register(), so it needs the
    // same single-lookup pattern as mSetMore.
    view = Utils.findRequiredView(source, R.id.btn_register, "field 'btnRegister' and method 'register'");
    target.btnRegister = Utils.castView(view, R.id.btn_register, "field 'btnRegister'", Button.class);
    viewBtnRegister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.register();
      }
    });
    // The agree text, checkbox and the three error labels are plain fields; no listener is
    // attached to them here.
    target.mTvAgree = Utils.findRequiredViewAsType(source, R.id.tv_agree, "field 'mTvAgree'", TextView.class);
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", CheckBox.class);
    target.tvAccountError = Utils.findRequiredViewAsType(source, R.id.tv_account_error, "field 'tvAccountError'", TextView.class);
    target.tvPwdError = Utils.findRequiredViewAsType(source, R.id.tv_pwd_error, "field 'tvPwdError'", TextView.class);
    target.tvPwdAgainError = Utils.findRequiredViewAsType(source, R.id.tv_pwd_again_error, "field 'tvPwdAgainError'", TextView.class);
  }

  @Override
  public void unbind() {
    RegisterActivity target = this.target;
    // A null target means unbind already ran; throwing stops a double release.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etNickname = null;
    target.mSetMore = null;
    target.mSsetMoreInfo = null;
    target.etPassword = null;
    target.etPasswordAgain = null;
    target.etAccount = null;
    target.btnRegister = null;
    target.mTvAgree = null;
    target.checkbox = null;
    target.tvAccountError = null;
    target.tvPwdError = null;
    target.tvPwdAgainError = null;

    // Only these two views ever received listeners, so only they are detached.
    viewSetMore.setOnClickListener(null);
    viewSetMore = null;
    viewBtnRegister.setOnClickListener(null);
    viewBtnRegister = null;
  }
}
