/*
 * Stand-in for update_app's com.vector.update_app.UpdateAppManager (not served). download fetches
 * the APK for real through the bean's HttpManager.download into AppUpdateUtils.getAppFile(bean),
 * reports to the DownloadCallback, shows a progress notification unless the bean dismisses it, and
 * opens the installer when the callback asks for the library's install (as the real service does
 * with the app in the foreground).
 */
package com.vector.update_app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.vector.update_app.service.DownloadService;
import com.vector.update_app.utils.AppUpdateUtils;

import java.io.File;

public class UpdateAppManager {
    private static final String CHANNEL_ID = "app_update_id";
    private static final int NOTIFY_ID = 0x5d1;

    public static void download(Context context, UpdateAppBean bean, DownloadService.DownloadCallback callback) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        File target = AppUpdateUtils.getAppFile(bean);
        File dir = target.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder notification = bean.isDismissNotificationProgress() ? null : progressNotification(app, manager);
        bean.getHttpManager().download(bean.getApkFileUrl(), target.getParent(), target.getName(), new HttpManager.FileCallback() {
            private int oldRate = -1;

            @Override
            public void onBefore() {
                if (callback != null) {
                    callback.onStart();
                }
                if (notification != null) {
                    manager.notify(NOTIFY_ID, notification.setProgress(100, 0, false).build());
                }
            }

            @Override
            public void onProgress(float progress, long total) {
                int rate = Math.round(progress * 100);
                if (rate == oldRate) {
                    return;
                }
                oldRate = rate;
                if (callback != null) {
                    callback.setMax(total);
                    callback.onProgress(progress, total);
                }
                if (notification != null) {
                    manager.notify(NOTIFY_ID, notification.setContentText(rate + "%").setProgress(100, rate, false).build());
                }
            }

            @Override
            public void onError(String error) {
                manager.cancel(NOTIFY_ID);
                if (callback != null) {
                    callback.onError(error);
                }
            }

            @Override
            public void onResponse(File file) {
                manager.cancel(NOTIFY_ID);
                if (callback != null && !callback.onFinish(file)) {
                    return;
                }
                if (callback == null || !callback.onInstallAppAndAppOnForeground(file)) {
                    AppUpdateUtils.installApp(app, file);
                }
            }
        });
    }

    private static Notification.Builder progressNotification(Context context, NotificationManager manager) {
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        return builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(appName)
                .setOngoing(true);
    }
}
