// Stand-in for transferee (the app's fork): shows a TransferConfig's images and videos in a
// full-screen dialog holding a TransferLayout; back or a tap on an image closes it.
package com.hitomi.tilibrary.transfer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ImageView;

public class Transferee implements DialogInterface.OnShowListener, DialogInterface.OnKeyListener,
        TransferLayout.OnLayoutResetListener {

    private final TransferLayout transLayout;
    private final Dialog transDialog;
    private TransferConfig transConfig;
    private boolean shown;

    private Transferee(Context context) {
        transLayout = new TransferLayout(context);
        transLayout.setOnLayoutResetListener(this);
        transDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        transDialog.setContentView(transLayout);
        transDialog.setOnShowListener(this);
        transDialog.setOnKeyListener(this);
    }

    public static Transferee getDefault(Context context) {
        return new Transferee(context);
    }

    public Transferee apply(TransferConfig config) {
        if (!shown) {
            transConfig = config;
        }
        return this;
    }

    public void show() {
        if (shown || transConfig == null) {
            return;
        }
        shown = true;
        transLayout.apply(transConfig);
        transDialog.show();
    }

    public void dismiss() {
        if (shown) {
            transLayout.dismiss(transConfig.getNowThumbnailIndex());
        }
    }

    public void destroy() {
        transLayout.release();
        if (transDialog.isShowing()) {
            transDialog.dismiss();
        }
        shown = false;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        transLayout.show();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
            dismiss();
            return true;
        }
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    public void onReset() {
        if (transDialog.isShowing()) {
            transDialog.dismiss();
        }
        shown = false;
    }

    public interface OnTransfereeLongClickListener {
        void onLongClick(ImageView imageView, String imageUri, int pos);
    }
}
