/*
 * Binds the start-group screen's contacts bar, avatar list and confirm button to the activity. It
 * wires the confirm button to assure and the group row to selectGroup, and undoes this in unbind,
 * which throws if called a second time.
 */
package com.dorratia.im.ui.message.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorratia.im.R;

public class StartGroupChatActivity_ViewBinding implements Unbinder {
  private StartGroupChatActivity target;

  private View assureButtonView;

  private View selectGroupView;

  public StartGroupChatActivity_ViewBinding(StartGroupChatActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public StartGroupChatActivity_ViewBinding(final StartGroupChatActivity target, View source) {
    this.target = target;

    target.selectedContactsBar = Utils.findRequiredViewAsType(source, R.id.selected_contacts_bar, "field 'selectedContactsBar'", LinearLayout.class);
    target.mRvSelectedContacts = Utils.findRequiredViewAsType(source, R.id.rv_selected_contacts, "field 'mRvSelectedContacts'", RecyclerView.class);
    View view;
    // One lookup serves both the button field and its click handler; castView then checks that the
    // view is a Button.
    view = Utils.findRequiredView(source, R.id.btn_assure, "field 'mBtnAssure' and method 'assure'");
    target.mBtnAssure = Utils.castView(view, R.id.btn_assure, "field 'mBtnAssure'", Button.class);
    assureButtonView = view;
    // Debounced, so rapid repeated taps do not each call assure.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.assure();
      }
    });
    view = Utils.findRequiredView(source, R.id.select_a_group, "method 'selectGroup'");
    selectGroupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectGroup();
      }
    });
  }

  @Override
  public void unbind() {
    StartGroupChatActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectedContactsBar = null;
    target.mRvSelectedContacts = null;
    target.mBtnAssure = null;

    // Detaching the listeners drops their hold on the activity, which they capture as the
    // constructor's final target.
    assureButtonView.setOnClickListener(null);
    assureButtonView = null;
    selectGroupView.setOnClickListener(null);
    selectGroupView = null;
  }
}
