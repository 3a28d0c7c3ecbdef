/*
 * Shows a centered dialog that moves from a spinner with text to a success or fail icon, then
 * closes itself one second later. A main-looper Handler carries that delayed dismiss. showLoading
 * removes any pending dismiss, so a new load started within that second keeps the dialog open. The
 * result calls are ignored unless the dialog is already showing.
 */
package com.dorratia.im.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorratia.im.R;

public class LoadingStatusDialog extends Dialog{
    private ProgressBar progressBar;
    private ImageView statusIcon;
    private TextView statusText;
    /**
     * This is the message code for the delayed dismiss; removeMessages and sendEmptyMessageDelayed
     * both match on it.
     */
    private final int dismissMessage = 0x0002;
    /**
     * Bound to the main looper, so dismiss runs on the UI thread whichever thread sent the
     * message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == dismissMessage) {
                dismiss();
            }
        }
    };

    public LoadingStatusDialog(Context context) {
        super(context, R.style.loading_theme);
        initView();
    }

    private void initView() {
        View view = getLayoutInflater().inflate(R.layout.loading_status_dialog, null);
        setContentView(view);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(false);

        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        statusIcon = (ImageView) view.findViewById(R.id.iv_status);
        statusText = (TextView) view.findViewById(R.id.tv_status);
    }

    public void showLoading(String msg) {
        // Example: showSuccess at 0 ms queues a dismiss for 1000 ms, and showLoading at 500 ms
        // removes it, so the dialog stays up with the spinner.
        handler.removeMessages(dismissMessage);
        progressBar.setVisibility(View.VISIBLE);
        statusIcon.setVisibility(View.GONE);
        statusText.setText(msg);
        if (!isShowing()) {
            show();
        }
    }

    public void showSuccess(String successMessage) {
        // A result that arrives with no dialog on screen is dropped, rather than opening the
        // dialog just to close it again.
        if (!isShowing()) {
            return;
        }

        progressBar.setVisibility(View.GONE);
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(R.drawable.icon_dialog_success);
        statusText.setText(successMessage);
        if (isShowing()) {
            // Each result call queues its own dismiss message, and only showLoading removes
            // pending ones.
            handler.sendEmptyMessageDelayed(dismissMessage, 1000);
        }
    }

    public void showFail(String errosMessage) {
        if (!isShowing()) {
            return;
        }

        progressBar.setVisibility(View.GONE);
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(R.drawable.icon_dialog_fail);
        statusText.setText(errosMessage);
        if (isShowing()) {
            handler.sendEmptyMessageDelayed(dismissMessage, 1000);
        }
    }
}
