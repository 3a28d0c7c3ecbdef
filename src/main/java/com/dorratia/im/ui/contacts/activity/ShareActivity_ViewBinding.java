/*
 * Connects ShareActivity's share_to_other_app view to onViewClicked through a debounced click
 * listener and removes that listener on unbind. The activity gets no view fields, so unbind only
 * has to detach the listener and clear the stored view.
 */
package com.dorratia.im.ui.contacts.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorratia.im.R;

public class ShareActivity_ViewBinding implements Unbinder {
  private ShareActivity target;

  private View shareToOtherAppView;

  public ShareActivity_ViewBinding(ShareActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ShareActivity_ViewBinding(final ShareActivity target, View source) {
    this.target = target;

    View view;
    // The view is only a click target here; a missing id throws instead of returning null.
    view = Utils.findRequiredView(source, R.id.share_to_other_app, "method 'onViewClicked'");
    shareToOtherAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    ShareActivity target = this.target;
    // Calling unbind twice throws, because the target was already set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;


    shareToOtherAppView.setOnClickListener(null);
    shareToOtherAppView = null;
  }
}
