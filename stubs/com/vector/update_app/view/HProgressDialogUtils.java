/*
 * Stand-in for update_app's com.vector.update_app.view.HProgressDialogUtils (not served): one
 * horizontal ProgressDialog (0 to 100) for the download.
 */
package com.vector.update_app.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

public class HProgressDialogUtils {
    private static ProgressDialog progressDialog;

    /** Needs an activity that is not finishing; isShowSize shows the "n/100" count too. */
    public static void showHorizontalProgressDialog(Context context, String msg, boolean isShowSize) {
        cancel();
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        if (!isShowSize) {
            progressDialog.setProgressNumberFormat(null);
        }
        if (!TextUtils.isEmpty(msg)) {
            progressDialog.setMessage(msg);
        }
        progressDialog.show();
    }

    public static void setProgress(int current) {
        if (progressDialog != null) {
            progressDialog.setProgress(current);
        }
    }

    public static void cancel() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
