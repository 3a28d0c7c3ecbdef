/*
 * Connects LockActivity to its layout. The constructor looks up lockScreenPanel and tvTitle by id
 * and puts a debouncing click listener on the cancel view that calls lockScreenPswCancel. unbind
 * undoes all of it.
 */
package com.dorratia.im.ui.main.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talvetra.custom.widget.LockScreenPanel;
import com.dorratia.im.R;

public class LockActivity_ViewBinding implements Unbinder {
  private LockActivity target;

  private View cancelView;

  public LockActivity_ViewBinding(LockActivity target) {
    // Uses the window's decor view as the root, so the layout views must already exist or the
    // required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public LockActivity_ViewBinding(final LockActivity target, View source) {
    this.target = target;

    View view;
    target.lockScreenPanel = Utils.findRequiredViewAsType(source, R.id.lock_screen_panel, "field 'lockScreenPanel'", LockScreenPanel.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lock_screen_psw_cancel, "method 'lockScreenPswCancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.lockScreenPswCancel();
      }
    });
  }

  @Override
  public void unbind() {
    LockActivity target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lockScreenPanel = null;
    target.tvTitle = null;

    // Removing the listener stops clicks from reaching the released activity.
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
