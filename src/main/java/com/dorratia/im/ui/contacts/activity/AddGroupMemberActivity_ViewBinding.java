/*
 * Connects the add-member screen's layout to the activity: it looks up the selected-contacts list,
 * confirm button, invite link and selected bar, stores them in the activity's fields, and routes
 * clicks on the button and link to assure and inviteLink. unbind reverses this, and because it
 * clears the target first, a second call throws.
 */
package com.dorratia.im.ui.contacts.activity;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorratia.im.R;

public class AddGroupMemberActivity_ViewBinding implements Unbinder {
  private AddGroupMemberActivity target;

  private View assureView;
  private View inviteLinkView;

  public AddGroupMemberActivity_ViewBinding(AddGroupMemberActivity target) {
    // The window's decor view serves as the root that every view is searched under.
    this(target, target.getWindow().getDecorView());
  }

  public AddGroupMemberActivity_ViewBinding(AddGroupMemberActivity target, View source) {
    this.target = target;

    // Each required lookup throws, with a message naming the field, if the id is missing from the
    // layout.
    target.mRvSelectedContacts = Utils.findRequiredViewAsType(source, R.id.rv_selected_contacts, "field 'mRvSelectedContacts'", RecyclerView.class);
    View view = Utils.findRequiredView(source, R.id.btn_assure, "field 'mBtnAssure' and method 'assure'");
    target.mBtnAssure = Utils.castView(view, R.id.btn_assure, "field 'mBtnAssure'", Button.class);
    assureView = view;
    // The debouncing listener drops rapid repeated clicks before calling the activity's method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.assure();
      }
    });
    view = Utils.findRequiredView(source, R.id.invite_link, "field 'inviteLink' and method 'inviteLink'");
    target.inviteLink = view;
    inviteLinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.inviteLink();
      }
    });
    target.mSelectedContactsBar = Utils.findRequiredView(source, R.id.selected_contacts_bar, "field 'mSelectedContactsBar'");
  }

  @Override
  public void unbind() {
    AddGroupMemberActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvSelectedContacts = null;
    target.mBtnAssure = null;
    target.inviteLink = null;
    target.mSelectedContactsBar = null;

    // Listeners are detached so the views no longer reference the activity.
    assureView.setOnClickListener(null);
    assureView = null;
    inviteLinkView.setOnClickListener(null);
    inviteLinkView = null;
  }
}
