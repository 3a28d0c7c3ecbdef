/*
 * Connects ScanActivity to its layout: it fills four view fields and sends clicks on iv_picture,
 * iv_pause and iv_qrcode to onViewClicked, which tells them apart by view id. unbind() clears the
 * fields and detaches the listeners once.
 */
package com.dorratia.im.ui.message.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorratia.im.R;
import com.king.zxing.ViewfinderView;

public class ScanActivity_ViewBinding implements Unbinder {
  private ScanActivity target;

  private View ivPictureView;

  private View ivPauseView;

  private View ivQrcodeView;

  public ScanActivity_ViewBinding(ScanActivity target) {
    // Looking views up from the decor view covers the whole activity content.
    this(target, target.getWindow().getDecorView());
  }

  public ScanActivity_ViewBinding(final ScanActivity target, View source) {
    this.target = target;

    View view;
    // iv_picture is both a field and a click target, so one lookup serves the cast and the
    // listener.
    view = Utils.findRequiredView(source, R.id.iv_picture, "field 'ivPicture' and method 'onViewClicked'");
    target.ivPicture = Utils.castView(view, R.id.iv_picture, "field 'ivPicture'", ImageView.class);
    ivPictureView = view;
    // The debouncing listener drops rapid repeat taps, which keeps a double tap from opening the
    // gallery twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mViewfinderView = Utils.findRequiredViewAsType(source, R.id.viewfinderView, "field 'mViewfinderView'", ViewfinderView.class);
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", ViewGroup.class);
    target.tvImCode = Utils.findRequiredViewAsType(source, R.id.tv_im_code, "field 'tvImCode'", TextView.class);
    // iv_pause and iv_qrcode are bound only for clicks; their references are kept so unbind can
    // detach the listeners.
    view = Utils.findRequiredView(source, R.id.iv_pause, "method 'onViewClicked'");
    ivPauseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_qrcode, "method 'onViewClicked'");
    ivQrcodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ScanActivity target = this.target;
    // Unbinding twice throws rather than failing quietly on references that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPicture = null;
    target.mViewfinderView = null;
    target.mContainer = null;
    target.tvImCode = null;

    // Removing the listeners releases the anonymous classes that hold the activity.
    ivPictureView.setOnClickListener(null);
    ivPictureView = null;
    ivPauseView.setOnClickListener(null);
    ivPauseView = null;
    ivQrcodeView.setOnClickListener(null);
    ivQrcodeView = null;
  }
}
