// Stand-in for the X5 SDK, which downloads its browser core from its maker's servers and so can't
// run here; pages load in the system WebView (android.webkit).
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * Set-up of the browser core. There is no X5 core to download or load, so initialisation reports
 * at once that the system WebView is in use; nothing goes over the network.
 */
public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        /**
         * True when the X5 core is in use, false when pages use the system WebView.
         */
        void onViewInitFinished(boolean isX5Core);
    }

    /**
     * These settings tune how the X5 core is loaded; with no core they have nothing to apply to.
     */
    public static void initTbsSettings(Map<String, Object> settings) {
    }

    /**
     * There is no core download, over Wi-Fi or otherwise.
     */
    public static void setDownloadWithoutWifi(boolean downloadWithoutWifi) {
    }

    /**
     * Reports on the main looper that the core is ready and that the system WebView is used.
     */
    public static void initX5Environment(Context context, final PreInitCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCoreInitFinished();
                callback.onViewInitFinished(false);
            }
        });
    }
}
