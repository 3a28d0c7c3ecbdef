/*
 * Binds InviteLinkActivity's link text view and routes clicks on the copy, replace and share
 * controls to copyLink, replaceLink and shareLink. Every lookup is required, so a missing id fails
 * during construction. unbind clears the field and detaches all three listeners, and it throws if
 * called a second time.
 */
package com.dorratia.im.ui.contacts.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorratia.im.R;

public class InviteLinkActivity_ViewBinding implements Unbinder {
  private InviteLinkActivity target;

  private View viewCopyLink;

  private View viewReplaceLink;

  private View viewShareLink;

  public InviteLinkActivity_ViewBinding(InviteLinkActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public InviteLinkActivity_ViewBinding(final InviteLinkActivity target, View source) {
    this.target = target;

    View view;
    target.tvLink = Utils.findRequiredViewAsType(source, R.id.tv_link, "field 'tvLink'", TextView.class);
    // Only the method is bound for this view, so there is no cast; the view is kept solely so
    // unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.copy_link, "method 'copyLink'");
    viewCopyLink = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.copyLink();
      }
    });
    view = Utils.findRequiredView(source, R.id.replace_link, "method 'replaceLink'");
    viewReplaceLink = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.replaceLink();
      }
    });
    view = Utils.findRequiredView(source, R.id.share_link, "method 'shareLink'");
    viewShareLink = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareLink();
      }
    });
  }

  @Override
  public void unbind() {
    InviteLinkActivity target = this.target;
    // target is nulled just below, so this check turns a repeated unbind into a clear exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLink = null;

    viewCopyLink.setOnClickListener(null);
    viewCopyLink = null;
    viewReplaceLink.setOnClickListener(null);
    viewReplaceLink = null;
    viewShareLink.setOnClickListener(null);
    viewShareLink = null;
  }
}
