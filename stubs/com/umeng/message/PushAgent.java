/*
 * Stand-in for Umeng's com.umeng.message.PushAgent (the real SDK fails verification on Java 17 and
 * needs Android-only native code). No push service reaches this host: register answers with a
 * device token made on the device once (a random UUID kept in SharedPreferences), and the handlers
 * the app sets are kept, so getNotificationClickHandler() leads a notification click to the app's.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushAgent {
    private static final String PREFS = "umeng_push_stub";
    private static final String KEY_DEVICE_TOKEN = "device_token";
    private static volatile PushAgent instance;

    private final Context context;
    private volatile UmengNotificationClickHandler notificationClickHandler;
    private volatile UmengMessageHandler messageHandler;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static PushAgent getInstance(Context context) {
        if (instance == null) {
            synchronized (PushAgent.class) {
                if (instance == null) {
                    instance = new PushAgent(context);
                }
            }
        }
        return instance;
    }

    /** Counts app starts for the real service; there is none here. */
    public void onAppStart() {
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    /** No push message arrives here, so no notification is shown in the foreground or otherwise. */
    public void setNotificationOnForeground(boolean show) {
    }

    /** Answers onSuccess on the main thread with this device's token. */
    public void register(IUmengRegisterCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String token;
            synchronized (PushAgent.class) {
                SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                token = prefs.getString(KEY_DEVICE_TOKEN, null);
                if (token == null) {
                    token = UUID.randomUUID().toString().replace("-", "");
                    prefs.edit().putString(KEY_DEVICE_TOKEN, token).apply();
                }
            }
            if (callback != null) {
                callback.onSuccess(token);
            }
        });
    }
}
