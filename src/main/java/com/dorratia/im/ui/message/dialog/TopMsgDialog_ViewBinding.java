/*
 * Wires a TopMsgDialog's views into the dialog. It puts the message RecyclerView and the clear-all
 * text into the dialog's fields and sends clicks on clear-all and the close icon to the dialog's
 * onclick. unbind then drops both field references and listeners.
 */
package com.dorratia.im.ui.message.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorratia.im.R;

public class TopMsgDialog_ViewBinding implements Unbinder {
  private TopMsgDialog target;

  private View viewClearAllMsg;

  private View viewClose;

  public TopMsgDialog_ViewBinding(TopMsgDialog target) {
    // Uses the dialog window's decor view as the root, so the ids are searched across the whole
    // dialog layout.
    this(target, target.getWindow().getDecorView());
  }

  public TopMsgDialog_ViewBinding(final TopMsgDialog target, View source) {
    this.target = target;

    View view;
    target.msgRecyclerView = Utils.findRequiredViewAsType(source, R.id.rvMsg, "field 'msgRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tvClearAllMsg, "field 'tvClearAllMsg' and method 'onclick'");
    target.tvClearAllMsg = Utils.castView(view, R.id.tvClearAllMsg, "field 'tvClearAllMsg'", TextView.class);
    viewClearAllMsg = view;
    // Both listeners pass the clicked view itself, so onclick has to tell clear-all and close
    // apart by its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onclick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivClose, "method 'onclick'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onclick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    TopMsgDialog target = this.target;
    // A second unbind call throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.msgRecyclerView = null;
    target.tvClearAllMsg = null;

    // The anonymous listeners hold the dialog, so removing them stops the views from keeping it
    // reachable.
    viewClearAllMsg.setOnClickListener(null);
    viewClearAllMsg = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
