/*
 * Connects AccountSetupDialog's fields to views in its layout and routes taps on the OK view to
 * onViewClicked; unbind clears both the fields and the click listener.
 */
package com.talvetra.base.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talvetra.base.R;

public class AccountSetupDialog_ViewBinding implements Unbinder {
  private AccountSetupDialog dialog;

  private View okView;

  public AccountSetupDialog_ViewBinding(AccountSetupDialog target) {
    // Without an explicit root, views are looked up under the dialog window's decor view, so the
    // content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public AccountSetupDialog_ViewBinding(final AccountSetupDialog target, View source) {
    dialog = target;

    target.etAccount = Utils.findRequiredViewAsType(source, R.id.et_account, "field 'etAccount'", EditText.class);
    // The required lookups throw if a view is missing, so a layout without et_account or tv_ok
    // fails here rather than on first use.
    View view = Utils.findRequiredView(source, R.id.tv_ok, "field 'tvOk' and method 'onViewClicked'");
    target.tvOk = Utils.castView(view, R.id.tv_ok, "field 'tvOk'", TextView.class);
    okView = view;
    // The debouncing listener drops taps that arrive too soon after an accepted one, which helps
    // keep a double tap from sending the request twice.
    okView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    AccountSetupDialog target = this.dialog;
    // A second unbind throws, since the first one cleared the dialog reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.dialog = null;

    target.etAccount = null;
    target.tvOk = null;

    okView.setOnClickListener(null);
    okView = null;
  }
}
