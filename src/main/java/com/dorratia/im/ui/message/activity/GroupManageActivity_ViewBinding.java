/*
 * Butter Knife binding for GroupManageActivity. It assigns tvWorldList and gives both tvForbidList
 * and llGroupFlitter debounced click listeners that call click with the tapped view, which
 * switches on its id. unbind clears the field and both listeners, and it may run only once.
 */
package com.dorratia.im.ui.message.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorratia.im.R;

public class GroupManageActivity_ViewBinding implements Unbinder {
  private GroupManageActivity target;

  private View viewForbidList;

  private View viewGroupFilter;

  public GroupManageActivity_ViewBinding(GroupManageActivity target) {
    // Uses the window's decor view as the root, so all three views must be in the activity's
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  public GroupManageActivity_ViewBinding(final GroupManageActivity target, View source) {
    this.target = target;

    View view;
    target.tvWorldList = Utils.findRequiredViewAsType(source, R.id.tvWorldList, "field 'tvWorldList'", TextView.class);
    // Required lookup: Butter Knife throws if the layout lacks this id, naming the method in its
    // message.
    view = Utils.findRequiredView(source, R.id.tvForbidList, "method 'click'");
    viewForbidList = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llGroupFlitter, "method 'click'");
    viewGroupFilter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
  }

  @Override
  public void unbind() {
    GroupManageActivity target = this.target;
    // Guards against a second unbind, since the first one nulls target and both stored views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvWorldList = null;

    viewForbidList.setOnClickListener(null);
    viewForbidList = null;
    viewGroupFilter.setOnClickListener(null);
    viewGroupFilter = null;
  }
}
