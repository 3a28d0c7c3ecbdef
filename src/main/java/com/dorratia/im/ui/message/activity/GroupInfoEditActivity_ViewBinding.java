/*
 * Butter Knife binding for GroupInfoEditActivity. It finds the name field and portrait image under
 * a root view, assigns them to the activity, and sends portrait taps to selectPortrait through a
 * debouncing listener; unbind undoes all of it.
 */
package com.dorratia.im.ui.message.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorratia.im.R;

public class GroupInfoEditActivity_ViewBinding implements Unbinder {
  private GroupInfoEditActivity target;

  private View viewPortrait;

  public GroupInfoEditActivity_ViewBinding(GroupInfoEditActivity target) {
    // Uses the window's decor view as the root, so both views must be in the activity's content
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  public GroupInfoEditActivity_ViewBinding(final GroupInfoEditActivity target, View source) {
    this.target = target;

    View view;
    target.etGroupName = Utils.findRequiredViewAsType(source, R.id.et_group_name, "field 'etGroupName'", EditText.class);
    // Fetches the portrait view once, then uses it both for the field and as the click target kept
    // for unbind.
    view = Utils.findRequiredView(source, R.id.iv_portrait, "field 'ivPortrait' and method 'selectPortrait'");
    target.ivPortrait = Utils.castView(view, R.id.iv_portrait, "field 'ivPortrait'", ImageView.class);
    viewPortrait = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectPortrait();
      }
    });
  }

  @Override
  public void unbind() {
    GroupInfoEditActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etGroupName = null;
    target.ivPortrait = null;

    viewPortrait.setOnClickListener(null);
    viewPortrait = null;
  }
}
