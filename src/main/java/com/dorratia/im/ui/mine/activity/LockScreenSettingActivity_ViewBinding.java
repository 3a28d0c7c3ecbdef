/*
 * Looks up the open-status and close-status view stubs of a LockScreenSettingActivity in a root
 * view, writes them into its fields, and clears them on unbind. The one-argument constructor
 * searches the window's decor view, so it works only after the content view is set.
 */
package com.dorratia.im.ui.mine.activity;

import android.view.View;
import android.view.ViewStub;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorratia.im.R;

public class LockScreenSettingActivity_ViewBinding implements Unbinder {
  private LockScreenSettingActivity target;

  public LockScreenSettingActivity_ViewBinding(LockScreenSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LockScreenSettingActivity_ViewBinding(LockScreenSettingActivity target, View source) {
    this.target = target;

    // Throws if either stub id is absent from source or is not a ViewStub, so the layout must
    // contain both.
    target.stubOpenStatus = Utils.findRequiredViewAsType(source, R.id.stub_open_status, "field 'stubOpenStatus'", ViewStub.class);
    target.stubCloseStatus = Utils.findRequiredViewAsType(source, R.id.stub_close_status, "field 'stubCloseStatus'", ViewStub.class);
  }

  @Override
  public void unbind() {
    LockScreenSettingActivity target = this.target;
    // Guards against a double unbind, which would otherwise silently null fields of an activity
    // that is no longer bound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stubOpenStatus = null;
    target.stubCloseStatus = null;
  }
}
