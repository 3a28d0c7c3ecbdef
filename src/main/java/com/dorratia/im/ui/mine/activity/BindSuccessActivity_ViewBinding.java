/*
 * Connects a BindSuccessActivity to its layout. The constructor finds the tip text view and the
 * enter-app view, stores the tip in the activity, and sends debounced clicks on the other view to
 * onViewClicked. unbind undoes this once by clearing the field and the listener; a second call
 * throws.
 */
package com.dorratia.im.ui.mine.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorratia.im.R;

public class BindSuccessActivity_ViewBinding implements Unbinder {
  private BindSuccessActivity target;

  private View viewEnterApp;

  public BindSuccessActivity_ViewBinding(BindSuccessActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set
    // for the ids to be found.
    this(target, target.getWindow().getDecorView());
  }

  public BindSuccessActivity_ViewBinding(final BindSuccessActivity target, View source) {
    this.target = target;

    View view;
    target.mBindSuccessTip = Utils.findRequiredViewAsType(source, R.id.bind_success_tip, "field 'mBindSuccessTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.enter_app, "method 'onViewClicked'");
    viewEnterApp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    BindSuccessActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the rest of the teardown is what makes a repeated unbind hit the
    // exception above.
    this.target = null;

    target.mBindSuccessTip = null;

    viewEnterApp.setOnClickListener(null);
    viewEnterApp = null;
  }
}
