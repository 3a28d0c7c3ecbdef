/*
 * Binds the activity's editText field to the required EditText with id editText inside a view
 * tree, and sets that field back to null on unbind.
 */
package com.dorratia.im.ui.message.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorratia.im.R;

public class EditGroupWordActivity_ViewBinding implements Unbinder {
  private EditGroupWordActivity target;

  /**
   * Uses the window's decor view as the lookup root, so the activity's content view must already
   * be set when this runs.
   */
  public EditGroupWordActivity_ViewBinding(EditGroupWordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EditGroupWordActivity_ViewBinding(EditGroupWordActivity target, View source) {
    this.target = target;

    target.editText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'editText'", EditText.class);
  }

  @Override
  public void unbind() {
    EditGroupWordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;
  }
}
