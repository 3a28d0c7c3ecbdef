/*
 * Stand-in for Umeng's com.umeng.commonsdk.UMConfigure (the real SDK fails verification on Java 17
 * and needs Android-only native code). Nothing is reported anywhere; init only logs when logging is on.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    private static volatile boolean logEnabled;

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        if (logEnabled) {
            Log.i("UMConfigure", "init appkey=" + appkey + " channel=" + channel);
        }
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }
}
