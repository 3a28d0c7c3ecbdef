/*
 * Finds the message RecyclerView under a given root view and stores it in the fragment's mRvMsg
 * field, and unbind clears that field again.
 */
package com.dorratia.im.ui.message.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorratia.im.R;

public class HomeMessageFragment_ViewBinding implements Unbinder {
  private HomeMessageFragment target;

  public HomeMessageFragment_ViewBinding(HomeMessageFragment target, View source) {
    this.target = target;

    // Throws if rv_msg is missing or is not a RecyclerView, so the source layout must contain it.
    target.mRvMsg = Utils.findRequiredViewAsType(source, R.id.rv_msg, "field 'mRvMsg'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    HomeMessageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvMsg = null;
  }
}
