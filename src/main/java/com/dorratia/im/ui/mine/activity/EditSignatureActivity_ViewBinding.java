/*
 * Binds the signature EditText of an EditSignatureActivity from a root view and nulls it again on
 * unbind. The one-argument form searches the window's decor view, so the content view must already
 * be set.
 */
package com.dorratia.im.ui.mine.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorratia.im.R;

public class EditSignatureActivity_ViewBinding implements Unbinder {
  private EditSignatureActivity target;

  public EditSignatureActivity_ViewBinding(EditSignatureActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EditSignatureActivity_ViewBinding(EditSignatureActivity target, View source) {
    this.target = target;

    target.etSignature = Utils.findRequiredViewAsType(source, R.id.et_signature, "field 'etSignature'", EditText.class);
  }

  @Override
  public void unbind() {
    EditSignatureActivity target = this.target;
    // A second unbind throws, since the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etSignature = null;
  }
}
