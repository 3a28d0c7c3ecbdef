/*
 * Wires the cancel, share, browser, copy and refresh views of a WebViewMoreDialog to the dialog's
 * single onViewClicked handler, and undoes that wiring on unbind. The constructor finds each view
 * under the given source view, keeps a reference to it and installs a debouncing listener that
 * passes the clicked view on. After unbind, the target and all five view references are null, and
 * unbind may run only once.
 */
package com.talvetra.base.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talvetra.base.R;

public class WebViewMoreDialog_ViewBinding implements Unbinder {
  private WebViewMoreDialog target;

  private View viewTvCancel;

  private View viewTvShare;

  private View viewTvBrowser;

  private View viewTvCopy;

  private View viewTvRefresh;

  public WebViewMoreDialog_ViewBinding(WebViewMoreDialog target) {
    // Searches the dialog window's decor view, so the dialog's content must already hold all five
    // ids when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public WebViewMoreDialog_ViewBinding(final WebViewMoreDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent under source; the string names the bound method
    // in that error message.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onViewClicked'");
    viewTvCancel = view;
    // The debouncing listener ignores a click that comes too soon after the previous one, so a
    // quick double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share, "method 'onViewClicked'");
    viewTvShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_browser, "method 'onViewClicked'");
    viewTvBrowser = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_copy, "method 'onViewClicked'");
    viewTvCopy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_refresh, "method 'onViewClicked'");
    viewTvRefresh = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind fails here rather than hitting the already-null view fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners drops the anonymous classes that capture target, so the views no
    // longer keep the dialog reachable.
    viewTvCancel.setOnClickListener(null);
    viewTvCancel = null;
    viewTvShare.setOnClickListener(null);
    viewTvShare = null;
    viewTvBrowser.setOnClickListener(null);
    viewTvBrowser = null;
    viewTvCopy.setOnClickListener(null);
    viewTvCopy = null;
    viewTvRefresh.setOnClickListener(null);
    viewTvRefresh = null;
  }
}
