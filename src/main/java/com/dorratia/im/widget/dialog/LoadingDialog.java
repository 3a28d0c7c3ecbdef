/*
 * A centered loading dialog, built from the loading_dialog layout, that shows a replaceable
 * message and ignores taps outside it. Its key listener sends the back key through two flags,
 * which callers set before the key arrives, to decide whether back closes the dialog, finishes the
 * owning Activity, or does both.
 */
package com.dorratia.im.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorratia.im.R;

public class LoadingDialog extends Dialog{

    private TextView loadingText;
    /**
     * With the defaults, back closes only the dialog. If both flags are false, back does nothing
     * at all, because the key is still consumed.
     */
    private boolean backFinishActivity = false;
    private boolean backDismissDialog = true;
    private Activity activity ;

    public LoadingDialog(Activity context) {
        this(context, R.style.loading_theme);
    }

    public LoadingDialog(Activity context, int theme) {
        super(context, theme);
        this.activity = context ;
        View view = getLayoutInflater().inflate(R.layout.loading_dialog, null);
        setContentView(view);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        bindViews(view);
        //不触摸取消
        setCanceledOnTouchOutside(false);

        // The lambda captures the constructor's Activity, and that is the one handleBackKey
        // finishes.
        setOnKeyListener((di, keyCode, event) -> handleBackKey(context, di, keyCode, event));
    }

    /**
     * 处理返回键：按设置关闭弹窗和/或结束Activity
     */
    private boolean handleBackKey(Activity context, DialogInterface di, int keyCode, KeyEvent event) {
        // Returning true consumes the back key whatever the flags say, so the Dialog's own
        // cancel-on-back never runs. Other keys return false and keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backDismissDialog) {
                di.dismiss();
            }

            if (backFinishActivity) {
                context.finish();
            }

            return true;
        }

        return false;
    }

    private void bindViews(View view) {
        loadingText = (TextView) view.findViewById(R.id.tv_loading);
    }

    public void setLoadingText(String msg) {
        // This guard covers a layout without tv_loading, where findViewById returned null.
        if (loadingText != null) {
            loadingText.setText(msg);
        }
    }

    /**
     * 返回键是否关闭Activity
     * @param aClass
     */
    public void setBackFinishActivity(boolean aClass) {
        this.backFinishActivity = aClass;
    }

    /**
     * 设置返回键是否取消弹窗
     * @param backDismissDialog
     */
    public void setBackDismissDialog(boolean backDismissDialog) {
        this.backDismissDialog = backDismissDialog;
    }
}
