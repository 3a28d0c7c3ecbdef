/*
 * Connects AddFriendActivity's annotated fields and click methods to the views of a source tree.
 * The one-argument constructor searches the window's decor view, so the content view must already
 * be set. Each clickable view is kept in a field so that unbind can detach its listener, and
 * unbind clears the activity's view fields.
 */
package com.dorratia.im.ui.message.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talvetra.custom.widget.SearchEditText;
import com.dorratia.im.R;

public class AddFriendActivity_ViewBinding implements Unbinder {
  private AddFriendActivity target;

  private View myQrcodeView;

  private View phoneContactView;

  private View scanView;

  public AddFriendActivity_ViewBinding(AddFriendActivity activity) {
    this(activity, activity.getWindow().getDecorView());
  }

  public AddFriendActivity_ViewBinding(final AddFriendActivity target, View source) {
    this.target = target;

    View view;
    // The lookup throws if the id is missing from source, and the description string names the
    // field in the error message.
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", SearchEditText.class);
    // tv_my_im is both a bound field and a click target, so a single lookup is cast for the field
    // and also given the listener.
    view = Utils.findRequiredView(source, R.id.tv_my_im, "field 'tvMyIm' and method 'myQrcodeCard'");
    target.tvMyIm = Utils.castView(view, R.id.tv_my_im, "field 'tvMyIm'", TextView.class);
    myQrcodeView = view;
    // ButterKnife's DebouncingOnClickListener suppresses rapid repeated clicks, so a double tap
    // does not open the screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.myQrcodeCard();
      }
    });
    view = Utils.findRequiredView(source, R.id.phone_contact, "method 'phoneContact'");
    phoneContactView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.phoneContact();
      }
    });
    view = Utils.findRequiredView(source, R.id.scan, "method 'scan'");
    scanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scan();
      }
    });
  }

  @Override
  public void unbind() {
    AddFriendActivity target = this.target;
    // A second call finds target already null and throws, so each binding can be unbound only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etSearch = null;
    target.tvMyIm = null;

    // Removing the listeners means the views no longer reach the activity through the anonymous
    // listener objects.
    myQrcodeView.setOnClickListener(null);
    myQrcodeView = null;
    phoneContactView.setOnClickListener(null);
    phoneContactView = null;
    scanView.setOnClickListener(null);
    scanView = null;
  }
}
