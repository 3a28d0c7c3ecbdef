/*
 * Builds, posts and cancels call notifications from caller-supplied content, icons, PendingIntent
 * and a custom RemoteViews layout. showNotification gets a Notification from getNotification and
 * posts it under notificationId, and cancelNotification removes it by the same id. On Android O
 * and later, getNotification registers the channel itself. If the user has turned that channel
 * off, it opens the channel's settings screen and shows a toast before building.
 * createNotificationChannel only builds a channel object and does not register it.
 */
package com.talvetra.lib_im.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

public class CallNotificationUtils {

    private static final String TAG = CallNotificationUtils.class.getSimpleName();

    /**
     * 获取notificationChannel对象
     *
     * @param channelId     channelId
     * @param channelName   channelName
     * @param importance    importance
     * @param enableLights  enableLights
     * @param channelColor  channelColor
     * @param isShowBadge   isShowBadge
     */
    public static NotificationChannel createNotificationChannel(String channelId, CharSequence channelName, int importance, boolean enableLights, int channelColor, boolean isShowBadge) {
        // Importance is fixed once the channel is registered, so later app-side changes to a
        // registered channel's importance are ignored by the system.
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
        notificationChannel.enableLights(enableLights);
        notificationChannel.setLightColor(channelColor);
        notificationChannel.setShowBadge(isShowBadge);
        return notificationChannel;
    }

    /**
     * 显示通知
     *
     * @param context          context
     * @param channelId        channelId
     * @param channelName      channelName
     * @param title            title
     * @param text             text
     * @param when             when
     * @param smallIconId      smallIconId
     * @param largeIcon        largeIcon
     * @param isAutoCancel     isAutoCancel
     * @param flag             flag
     * @param pendingIntent    pendingIntent
     * @param notificationId   notificationId
     */
    public static void showNotification(Context context, String channelId, String channelName, String title, String text, long when, int smallIconId, Bitmap largeIcon, boolean isAutoCancel, int flag, PendingIntent pendingIntent, int notificationId, RemoteViews remoteViews) {
        NotificationManager systemService = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same notificationId replaces the notification already shown under
        // that id.
        systemService.notify(notificationId, getNotification(context, channelId, channelName, title, text, when, smallIconId, largeIcon, isAutoCancel, flag, pendingIntent, remoteViews));
    }

    public static Notification getNotification(Context context, String channelId, String channelName, String title, String text, long when, int smallIconId, Bitmap largeIcon, boolean isAutoCancel, int flag, PendingIntent pendingIntent, RemoteViews remoteViews) {
        NotificationManager systemService = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel uses IMPORTANCE_HIGH, with channelName as its user-visible name.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            // Registering a channel id that already exists does not override importance the user
            // has changed, so the lookup below reads the user's current setting.
            systemService.createNotificationChannel(notificationChannel);

            int importance = systemService.getNotificationChannel(channelId).getImportance();
            // IMPORTANCE_NONE means the user blocked the channel. The settings intent needs
            // FLAG_ACTIVITY_NEW_TASK because context may not be an Activity, and the notification
            // is still built and returned afterwards.
            if (importance == NotificationManager.IMPORTANCE_NONE) {
                Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, notificationChannel.getId());
                context.startActivity(intent);
                Toast.makeText(context, "请手动将通知打开", Toast.LENGTH_SHORT).show();
            }

            // When remoteViews is non-null, the custom content view replaces the standard
            // title-and-text layout.
            notification = new Notification.Builder(context, channelId)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setWhen(when)
                    .setSmallIcon(smallIconId)
                    .setLargeIcon(largeIcon)
                    .setAutoCancel(isAutoCancel)
                    .setContentIntent(pendingIntent)
                    .setCustomContentView(remoteViews)
                    .build();

        } else {
            // Below O no channels exist, so this builder is created without a channel id.
            notification = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setWhen(when)
                    .setSmallIcon(smallIconId)
                    .setLargeIcon(largeIcon)
                    .setAutoCancel(isAutoCancel)
                    .setContentIntent(pendingIntent)
                    .setCustomContentView(remoteViews)
                    .build();
        }
        // A positive flag is ORed into the flags the builder already set. For example, auto-cancel
        // plus a flag of Notification.FLAG_NO_CLEAR keeps both bits. Zero or a negative value adds
        // nothing.
        if (flag > 0) {
            notification.flags |= flag;
        }
        return notification;
    }

    /**
     * 取消通知显示
     */
    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager systemService = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only an untagged notification with this id, which matches how showNotification
        // posts it.
        systemService.cancel(notificationId);
    }

}
