/*
 * Binds QrCodeActivity's annotated view fields to views looked up by id under a source view, and
 * routes clicks on the save and share buttons to onViewClicked. unbind undoes both, clearing the
 * fields and the two listeners it kept references to.
 */
package com.dorratia.im.ui.message.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talvetra.custom.widget.RoundImageView;
import com.dorratia.im.R;

public class QrCodeActivity_ViewBinding implements Unbinder {
  private QrCodeActivity target;

  /**
   * Kept so that unbind can remove the click listener from the save button.
   */
  private View saveQrcodeView;

  private View shareQrcodeView;

  public QrCodeActivity_ViewBinding(QrCodeActivity target) {
    // Uses the window's decor view as the search root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public QrCodeActivity_ViewBinding(final QrCodeActivity target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing or the view has another type, naming the
    // field in the message.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.ivQrCode = Utils.findRequiredViewAsType(source, R.id.iv_qr_code, "field 'ivQrCode'", ImageView.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", RoundImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.save_qrcode, "field 'saveQrcode' and method 'onViewClicked'");
    target.saveQrcode = Utils.castView(view, R.id.save_qrcode, "field 'saveQrcode'", TextView.class);
    saveQrcodeView = view;
    // The debouncing listener drops clicks that come too quickly after one another, so a double
    // tap starts only one permission request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_qrcode, "field 'shareQrcode' and method 'onViewClicked'");
    target.shareQrcode = Utils.castView(view, R.id.share_qrcode, "field 'shareQrcode'", TextView.class);
    shareQrcodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.qrcodeLayout = Utils.findRequiredViewAsType(source, R.id.qrcode_layout, "field 'qrcodeLayout'", ConstraintLayout.class);
    target.ivSex = Utils.findRequiredViewAsType(source, R.id.iv_sex, "field 'ivSex'", ImageView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
  }

  @Override
  public void unbind() {
    QrCodeActivity target = this.target;
    // A second unbind call fails instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.ivQrCode = null;
    target.tvTip = null;
    target.ivAvatar = null;
    target.saveQrcode = null;
    target.shareQrcode = null;
    target.qrcodeLayout = null;
    target.ivSex = null;
    target.tvAddress = null;

    // Removing the listeners stops the buttons from keeping a reference to the activity after
    // unbinding.
    saveQrcodeView.setOnClickListener(null);
    saveQrcodeView = null;
    shareQrcodeView.setOnClickListener(null);
    shareQrcodeView = null;
  }
}
