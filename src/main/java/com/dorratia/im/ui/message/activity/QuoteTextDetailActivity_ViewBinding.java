/*
 * Connects QuoteTextDetailActivity to its layout: it fills the tvText and root fields and makes
 * clicks on both root and ll_root call back(). unbind() reverses this exactly once.
 */
package com.dorratia.im.ui.message.activity;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorratia.im.R;

public class QuoteTextDetailActivity_ViewBinding implements Unbinder {
  private QuoteTextDetailActivity target;

  private View rootView;

  private View llRootView;

  public QuoteTextDetailActivity_ViewBinding(QuoteTextDetailActivity target) {
    // Searching from the window's decor view lets every view in the activity's content be found.
    this(target, target.getWindow().getDecorView());
  }

  public QuoteTextDetailActivity_ViewBinding(final QuoteTextDetailActivity target, View source) {
    this.target = target;

    View view;
    target.tvText = Utils.findRequiredViewAsType(source, R.id.tv_text, "field 'tvText'", TextView.class);
    // The root view is both a field and a click target, so it is looked up once and reused for the
    // cast and the listener.
    view = Utils.findRequiredView(source, R.id.root, "field 'root' and method 'back'");
    target.root = Utils.castView(view, R.id.root, "field 'root'", ConstraintLayout.class);
    rootView = view;
    // DebouncingOnClickListener filters rapid repeat clicks, so a double tap does not call back()
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_root, "method 'back'");
    llRootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    QuoteTextDetailActivity target = this.target;
    // A second unbind() fails loudly instead of silently clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvText = null;
    target.root = null;

    // Clearing the listeners drops the anonymous classes' references to the activity, which are
    // held by the views.
    rootView.setOnClickListener(null);
    rootView = null;
    llRootView.setOnClickListener(null);
    llRootView = null;
  }
}
