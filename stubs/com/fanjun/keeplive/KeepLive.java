/*
 * Stand-in for KeepLive's com.fanjun.keeplive.KeepLive (not served). It starts no keep-alive
 * services (no second process or foreground service here); it tells the KeepLiveService once, on
 * the main thread, that the work is running.
 */
package com.fanjun.keeplive;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.fanjun.keeplive.config.ForegroundNotification;
import com.fanjun.keeplive.config.KeepLiveService;

public final class KeepLive {

    public enum RunMode {
        ENERGY, ROGUE
    }

    public static void startWork(Application application, RunMode runMode,
                                 ForegroundNotification foregroundNotification, KeepLiveService keepLiveService) {
        new Handler(Looper.getMainLooper()).post(keepLiveService::onWorking);
    }
}
