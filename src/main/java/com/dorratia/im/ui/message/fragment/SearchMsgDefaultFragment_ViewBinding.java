/*
 * Binds the fragment's three view fields from a source view and sends debounced clicks on the
 * search button to searchText; unbind clears the fields and the listener once, and a second call
 * throws.
 */
package com.dorratia.im.ui.message.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorratia.im.R;

public class SearchMsgDefaultFragment_ViewBinding implements Unbinder {
  private SearchMsgDefaultFragment target;

  private View clickView;

  public SearchMsgDefaultFragment_ViewBinding(final SearchMsgDefaultFragment target,
      View source) {
    this.target = target;

    target.llSearchRoot = Utils.findRequiredViewAsType(source, R.id.ll_search_root, "field 'llSearchRoot'", LinearLayout.class);
    View view = Utils.findRequiredView(source, R.id.tv_search_btn, "field 'tvSearchBtn' and method 'searchText'");
    target.tvSearchBtn = Utils.castView(view, R.id.tv_search_btn, "field 'tvSearchBtn'", TextView.class);
    clickView = view;
    // DebouncingOnClickListener drops repeated taps that arrive before the previous click has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchText();
      }
    });
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SearchMsgDefaultFragment target = this.target;
    // Nulling target first makes a repeated unbind throw instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llSearchRoot = null;
    target.tvSearchBtn = null;
    target.recyclerview = null;

    // The click view is kept separately so its listener can still be removed after the fields are
    // nulled.
    clickView.setOnClickListener(null);
    clickView = null;
  }
}
