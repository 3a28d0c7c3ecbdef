package com.talvetra.lib_im.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.List;
import java.util.UUID;

/**
 * Facts about this install and process.
 */
public class AndroidUtils {
    private static final String DEVICE_PREFS = "talvetra_im_device_info";
    private static final String DEVICE_ID = "deviceId";
    private static volatile String deviceId;

    /**
     * A random id made on first use and kept in the app's preferences, so it is stable for the
     * install and different on every device. It goes into the MQTT client id and every message.
     */
    public static String getDeviceId(Context context) {
        if (deviceId == null) {
            synchronized (AndroidUtils.class) {
                if (deviceId == null) {
                    SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE);
                    String id = prefs.getString(DEVICE_ID, "");
                    if (TextUtils.isEmpty(id)) {
                        id = UUID.randomUUID().toString().replace("-", "");
                        prefs.edit().putString(DEVICE_ID, id).apply();
                    }
                    deviceId = id;
                }
            }
        }
        return deviceId;
    }

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Whether this app's process is the one the user is looking at.
     */
    public static boolean isForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
