/*
 * Butter Knife binding that assigns the mention picker's list, title bar and search views to the
 * activity's fields. It routes taps on the cancel label to cancelSearch through a debouncing
 * listener. The cancel view is also kept in this object, so unbind can detach that listener after
 * clearing the fields and the activity reference.
 */
package com.dorratia.im.ui.message.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorratia.im.R;
import com.talvetra.custom.widget.SearchEditText;
import com.talvetra.custom.widget.TitleBarLayout;

/**
 * Butter Knife binding for SelectMentionPersonActivity. tv_cancel is both a field and the click
 * target for cancelSearch().
 */
public class SelectMentionPersonActivity_ViewBinding implements Unbinder {
  private SelectMentionPersonActivity target;

  /**
   * Kept only so unbind can remove the click listener; the activity's own tvCancel field is
   * cleared separately.
   */
  private View viewCancel;

  public SelectMentionPersonActivity_ViewBinding(SelectMentionPersonActivity target) {
    // Searches the whole window's decor view, so it must be called after the content view is set.
    this(target, target.getWindow().getDecorView());
  }

  public SelectMentionPersonActivity_ViewBinding(final SelectMentionPersonActivity target, View source) {
    this.target = target;

    View view;
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
    target.titleBarLayout = Utils.findRequiredViewAsType(source, R.id.mtitleBar, "field 'titleBarLayout'", TitleBarLayout.class);
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", SearchEditText.class);
    // One lookup serves both the field and the click binding; castView then throws if the view is
    // not a TextView.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'cancelSearch'");
    target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    viewCancel = view;
    // The debouncing listener ignores taps that come right after another, so a fast double tap
    // runs cancelSearch only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelSearch();
      }
    });
    target.llSearch = Utils.findRequiredViewAsType(source, R.id.ll_search, "field 'llSearch'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SelectMentionPersonActivity target = this.target;
    // Unbinding works once. A second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerview = null;
    target.titleBarLayout = null;
    target.rlTitle = null;
    target.etSearch = null;
    target.tvCancel = null;
    target.llSearch = null;

    // Detaching the listener stops the view from holding the anonymous listener and, through it,
    // the activity.
    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
