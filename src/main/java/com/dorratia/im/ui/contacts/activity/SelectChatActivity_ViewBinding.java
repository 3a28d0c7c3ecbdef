/*
 * Binds SelectChatActivity's list, search box and share row, and attaches debounced click
 * listeners that call onViewClicked for the share row and cancelSearch for the cancel text. The
 * clicked views are kept in private fields so unbind can detach their listeners and stop them from
 * calling the activity later.
 */
package com.dorratia.im.ui.contacts.activity;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talvetra.custom.widget.SearchEditText;
import com.dorratia.im.R;

public class SelectChatActivity_ViewBinding implements Unbinder {
  private SelectChatActivity target;

  private View shareToOtherAppView;

  private View cancelView;

  public SelectChatActivity_ViewBinding(SelectChatActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SelectChatActivity_ViewBinding(final SelectChatActivity target, View source) {
    this.target = target;

    View view;
    target.rvSessionList = Utils.findRequiredViewAsType(source, R.id.rv_session_list, "field 'rvSessionList'", RecyclerView.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", SearchEditText.class);
    // share_to_other_app is both a field and a click target, so the view is looked up once, cast
    // for the field and then kept here for unbind.
    view = Utils.findRequiredView(source, R.id.share_to_other_app, "field 'share_to_other_app' and method 'onViewClicked'");
    target.share_to_other_app = Utils.castView(view, R.id.share_to_other_app, "field 'share_to_other_app'", RelativeLayout.class);
    shareToOtherAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // tv_cancel gets no field on the target; only its listener is wired up, and this binding keeps
    // the view.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'cancelSearch'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.cancelSearch();
      }
    });
  }

  @Override
  public void unbind() {
    SelectChatActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvSessionList = null;
    target.etSearch = null;
    target.share_to_other_app = null;

    // Removing the listeners drops their captured reference to target, which holds the activity.
    shareToOtherAppView.setOnClickListener(null);
    shareToOtherAppView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
