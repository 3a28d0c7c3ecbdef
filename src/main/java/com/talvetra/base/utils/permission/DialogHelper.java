package com.talvetra.base.utils.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.talvetra.base.utils.ActivityManagerUtil;

/**
 * Dialogs shown after a permission has been denied for good.
 */
public class DialogHelper {

    /**
     * On the current activity, explains that a permission was refused and offers to open this
     * app's system settings page. Does nothing when no activity is alive.
     */
    public static void showOpenAppSettingDialog() {
        final Activity activity = ActivityManagerUtil.getAppManager().currentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("权限被拒绝")
                .setMessage("所需权限已被禁止，请到设置中开启后再试。")
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                })
                .setCancelable(false)
                .show();
    }
}
