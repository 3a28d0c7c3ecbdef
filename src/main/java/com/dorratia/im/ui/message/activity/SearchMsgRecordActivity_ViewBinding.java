/*
 * Looks up the search screen's required views in the source view and assigns them to the
 * activity's fields, and routes clicks on the cancel view to OnCancel through a debouncing
 * listener. unbind undoes both; the target is nulled first, so a second call throws.
 */
package com.dorratia.im.ui.message.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talvetra.custom.widget.SearchEditText;
import com.dorratia.im.R;

public class SearchMsgRecordActivity_ViewBinding implements Unbinder {
  private SearchMsgRecordActivity target;

  private View viewCancel;

  public SearchMsgRecordActivity_ViewBinding(SearchMsgRecordActivity target) {
    // The decor view is the window's root, so every id is searched across the whole activity
    // window.
    this(target, target.getWindow().getDecorView());
  }

  public SearchMsgRecordActivity_ViewBinding(final SearchMsgRecordActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or has another type; the quoted text names
    // the field in that error.
    target.llSearch = Utils.findRequiredViewAsType(source, R.id.ll_search, "field 'llSearch'", LinearLayout.class);
    target.frameRoot = Utils.findRequiredViewAsType(source, R.id.frame_root, "field 'frameRoot'", FrameLayout.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", SearchEditText.class);
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'OnCancel'");
    // The cancel view is kept only so unbind can detach its listener.
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnCancel();
      }
    });
  }

  @Override
  public void unbind() {
    SearchMsgRecordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields makes any later unbind call fail at the guard above.
    this.target = null;

    target.llSearch = null;
    target.frameRoot = null;
    target.etSearch = null;

    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
