/*
 * Fills the activity's list and side-bar fields with views looked up by id under a root view,
 * which is the window's decor view for the one-argument constructor. unbind nulls those fields and
 * the stored target, so a second call throws.
 */
package com.dorratia.im.ui.mine.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorratia.im.R;
import com.dorratia.im.widget.contacts.ContactsSideBar;

public class SelectAreaActivity_ViewBinding implements Unbinder {
  private SelectAreaActivity target;

  public SelectAreaActivity_ViewBinding(SelectAreaActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SelectAreaActivity_ViewBinding(SelectAreaActivity target, View source) {
    this.target = target;

    target.rvCountries = Utils.findRequiredViewAsType(source, R.id.rv_countries, "field 'rvCountries'", RecyclerView.class);
    target.mContactsSideBar = Utils.findRequiredViewAsType(source, R.id.contacts_sidebar, "field 'mContactsSideBar'", ContactsSideBar.class);
  }

  @Override
  public void unbind() {
    SelectAreaActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvCountries = null;
    target.mContactsSideBar = null;
  }
}
