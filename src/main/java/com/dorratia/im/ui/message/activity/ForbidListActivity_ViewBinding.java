/*
 * Finds the search box and member list of a ForbidListActivity by resource id, checks their types
 * and stores them in the activity's fields. unbind() nulls both fields and throws
 * IllegalStateException if it is called again.
 */
package com.dorratia.im.ui.message.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talvetra.custom.widget.SearchEditText;
import com.dorratia.im.R;

public class ForbidListActivity_ViewBinding implements Unbinder {
  private ForbidListActivity target;

  public ForbidListActivity_ViewBinding(ForbidListActivity target) {
    // The decor view is used as the root, so this constructor needs the content view already set.
    this(target, target.getWindow().getDecorView());
  }

  public ForbidListActivity_ViewBinding(ForbidListActivity target, View source) {
    this.target = target;

    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", SearchEditText.class);
    target.rvMember = Utils.findRequiredViewAsType(source, R.id.rvMember, "field 'rvMember'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ForbidListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields so that a repeated call hits the guard above.
    this.target = null;

    target.etSearch = null;
    target.rvMember = null;
  }
}
