/*
 * Connects a PromptCenterDialog to the views in its layout. The constructor looks up the title,
 * content, both buttons and the scroll view, stores them in the dialog's fields and routes clicks
 * on both buttons to onViewClicked. unbind reverses this by nulling the fields and removing the
 * click listeners, and it may run only once.
 */
package com.talvetra.base.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talvetra.base.R;

public class PromptCenterDialog_ViewBinding implements Unbinder {
  private PromptCenterDialog target;

  private View dialogLeftView;

  private View dialogRightView;

  /**
   * Binds against the dialog window's decor view, so setContentView must run before this.
   */
  public PromptCenterDialog_ViewBinding(PromptCenterDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws if the view id is missing from the layout or has the wrong type, so a
   * layout change that drops one of these ids fails at bind time.
   */
  public PromptCenterDialog_ViewBinding(final PromptCenterDialog target, View source) {
    this.target = target;

    View view;
    target.tvDialogTitle = Utils.findRequiredViewAsType(source, R.id.tvDialogTitle, "field 'tvDialogTitle'", TextView.class);
    target.tvDialogContent = Utils.findRequiredViewAsType(source, R.id.tvDialogContent, "field 'tvDialogContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvDialogLeft, "field 'tvDialogLeft' and method 'onViewClicked'");
    target.tvDialogLeft = Utils.castView(view, R.id.tvDialogLeft, "field 'tvDialogLeft'", TextView.class);
    // The button views are kept here so unbind can remove their listeners after the dialog's
    // fields are cleared.
    dialogLeftView = view;
    // ButterKnife's debouncing listener ignores a click that follows another one too closely, so a
    // double tap triggers onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvDialogRight, "field 'tvDialogRight' and method 'onViewClicked'");
    target.tvDialogRight = Utils.castView(view, R.id.tvDialogRight, "field 'tvDialogRight'", TextView.class);
    dialogRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
  }

  @Override
  public void unbind() {
    PromptCenterDialog target = this.target;
    // A second unbind throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDialogTitle = null;
    target.tvDialogContent = null;
    target.tvDialogLeft = null;
    target.tvDialogRight = null;
    target.scrollView = null;

    dialogLeftView.setOnClickListener(null);
    dialogLeftView = null;
    dialogRightView.setOnClickListener(null);
    dialogRightView = null;
  }
}
