/*
 * Binds the contacts fragment's views: the constructor finds the contacts list and the side bar in
 * the given root view and puts them in the target's fields. unbind clears those fields so the
 * fragment stops holding the views.
 */
package com.dorratia.im.ui.contacts.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorratia.im.R;
import com.dorratia.im.widget.contacts.ContactsSideBar;

public class HomeContactsFragment_ViewBinding implements Unbinder {
  private HomeContactsFragment target;

  public HomeContactsFragment_ViewBinding(HomeContactsFragment target, View source) {
    this.target = target;

    target.mRvContacts = Utils.findRequiredViewAsType(source, R.id.rv_contacts, "field 'mRvContacts'", RecyclerView.class);
    target.mContactsSideBar = Utils.findRequiredViewAsType(source, R.id.contacts_sidebar, "field 'mContactsSideBar'", ContactsSideBar.class);
  }

  @Override
  public void unbind() {
    HomeContactsFragment target = this.target;
    // The target reference is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvContacts = null;
    target.mContactsSideBar = null;
  }
}
