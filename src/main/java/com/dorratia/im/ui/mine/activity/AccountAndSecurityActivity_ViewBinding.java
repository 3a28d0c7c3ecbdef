/*
 * Connects the activity's annotated fields and click handlers to views in its layout, and undoes
 * that on unbind. The constructor looks up each view by id and stores it in the activity's field
 * or in its own field. It then sets a click listener that forwards to the matching activity
 * method. Unbind clears those fields and listeners so the views no longer hold the activity.
 */
package com.dorratia.im.ui.mine.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorratia.im.R;

public class AccountAndSecurityActivity_ViewBinding implements Unbinder {
  private AccountAndSecurityActivity target;

  private View encryptedEmailView;

  private View encryptedPhoneView;

  private View editPasswordView;

  public AccountAndSecurityActivity_ViewBinding(AccountAndSecurityActivity target) {
    // When only an activity is given, lookups search its whole window through the decor view.
    this(target, target.getWindow().getDecorView());
  }

  public AccountAndSecurityActivity_ViewBinding(final AccountAndSecurityActivity target,
      View source) {
    this.target = target;

    View view;
    // Required lookups throw if the id is missing or the view has the wrong type, so a layout
    // change fails at binding time rather than later.
    target.tvEncryptedEmail = Utils.findRequiredViewAsType(source, R.id.tv_encrypted_email, "field 'tvEncryptedEmail'", TextView.class);
    target.tvEncryptedPhone = Utils.findRequiredViewAsType(source, R.id.tv_encrypted_phone, "field 'tvEncryptedPhone'", TextView.class);
    view = Utils.findRequiredView(source, R.id.encrypted_email, "field 'encryptedEmail' and method 'encryptedEmail'");
    target.encryptedEmail = Utils.castView(view, R.id.encrypted_email, "field 'encryptedEmail'", RelativeLayout.class);
    encryptedEmailView = view;
    // Butterknife's debouncing listener suppresses rapid repeated clicks, so a quick double tap
    // does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.encryptedEmail();
      }
    });
    view = Utils.findRequiredView(source, R.id.encrypted_phone, "field 'encryptedPhone' and method 'encryptedPhone'");
    target.encryptedPhone = Utils.castView(view, R.id.encrypted_phone, "field 'encryptedPhone'", RelativeLayout.class);
    encryptedPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.encryptedPhone();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_pwd, "method 'editPassword'");
    editPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editPassword();
      }
    });
  }

  @Override
  public void unbind() {
    AccountAndSecurityActivity target = this.target;
    // Unbinding twice is an error. The target is set to null before anything else, so a repeat
    // call hits this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvEncryptedEmail = null;
    target.tvEncryptedPhone = null;
    target.encryptedEmail = null;
    target.encryptedPhone = null;

    encryptedEmailView.setOnClickListener(null);
    encryptedEmailView = null;
    encryptedPhoneView.setOnClickListener(null);
    encryptedPhoneView = null;
    editPasswordView.setOnClickListener(null);
    editPasswordView = null;
  }
}
