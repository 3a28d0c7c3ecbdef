/*
 * Posts and cancels app message notifications, acting as a ContextWrapper around a caller context,
 * all under one tag and one high-importance channel. sendNotification stores the notification id
 * as requestCode, then getNotification builds an O-and-later or older-style notification. It
 * attaches a PendingIntent that opens the given Intent as an Activity, and the cached
 * NotificationManager posts the result under the tag and id.
 */
package com.talvetra.lib_im.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.talvetra.lib_im.R;

public class NotificationUtil extends ContextWrapper {

    /**
     * These are the channel id, the user-visible channel name and the notification tag used for
     * every notification this class posts.
     */
    public static final String sChannelId = "dorratia.im.message";
    public static final String sName = "dorratia";
    public static final String sTag = "dorratia";
    private NotificationManager notificationManager;
    /**
     * Shared between sendNotification and getNotification; it holds the id from the last
     * sendNotification call and is zero before any call.
     */
    private int requestCode;

    public NotificationUtil(Context base) {
        super(base);
    }

    /**
     * 发送通知
     */
    public void sendNotification(int id, String title, String content, Intent intent) {
        // Must be set before getNotification runs, because that method reads this field instead of
        // taking the id as a parameter.
        requestCode = id;
        Notification notification = getNotification(title, content, intent, sChannelId);
        // Notifications are keyed by tag and id together, so the same id posted untagged or under
        // another tag does not replace these.
        getNotificationManager().notify(sTag,id, notification);
    }

    public Notification getNotification(String title, String content, Intent intent, String channelId) {
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(channelId);
            // Request code is the notification id, so each id keeps its own PendingIntent and
            // extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder builder = getNotification_26(title, content, channelId);
            notification = builder.build();
            notification.contentIntent = pendingIntent;
        } else {
            NotificationCompat.Builder builder = getNotification_25(title, content);
            notification = builder.build();
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
            // request code and intent, so the newest intent's data is delivered.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = pendingIntent;
        }
        return notification;
    }

    /**
     * 取消通知
     */
    public void cancelNotification(int id) {
        // Uses the same tag as sendNotification, since a cancel without the tag would not match
        // these notifications.
        getNotificationManager().cancel(sTag, id);
    }

    /**
     * 获取NotificationManager对象
     * @return NotificationManager对象
     */
    private NotificationManager getNotificationManager() {
        // The manager is looked up once per instance and then reused.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * 创建渠道ID
     * @param channelID 渠道ID
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createNotificationChannel(String channelID) {
        // Re-creating an existing channel is allowed and keeps the importance the user set, so
        // this runs on every O-and-later notification without resetting that choice.
        NotificationChannel channel = new NotificationChannel(channelID, sName, NotificationManager.IMPORTANCE_HIGH);
        getNotificationManager().createNotificationChannel(channel);
    }

    /**
     * 获取通知-适用于 Android 8.0 以上
     * @param title 标题
     * @param content 内容
     * @return Notification.Builder对象
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notification.Builder getNotification_26(String title, String content, String channelID) {
        return new Notification.Builder(getApplicationContext(), channelID)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.mipmap.icon_logo)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_logo))
                .setNumber(1)
                .setAutoCancel(true);
    }

    /**
     * 获取通知-适用于 Android 8.0 以下
     * @param title 标题
     * @param content 内容
     * @return NotificationCompat.Builder对象
     */
    public NotificationCompat.Builder getNotification_25(String title, String content) {
        // The big-text style shows the full content when the notification is expanded, not just
        // the one-line text.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(content);
        return new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.mipmap.icon_logo)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_logo))
                .setStyle(bigTextStyle)
                .setAutoCancel(true);
    }
}
