/*
 * Stand-in for OpenInstall's com.fm.openinstall.OpenInstall (not served). There is no attribution
 * service: getWakeUp hands on the data URI of the intent that opened the app, its query parameters
 * becoming AppData.data as a JSON object (values kept as written in the link, still URL-encoded)
 * and its "channelCode" parameter AppData.channel; getInstall has no install data and answers with
 * an empty AppData. Answers arrive on the main thread, like the real SDK's.
 */
package com.fm.openinstall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenInstall {
    private static final String CHANNEL_KEY = "channelCode";
    private static volatile boolean initialized;

    public static void init(Context context) {
        initialized = true;
    }

    /** Returns whether the intent carried link data; only then is the adapter called. */
    public static boolean getWakeUp(Intent intent, AppWakeUpAdapter adapter) {
        Uri uri = intent == null ? null : intent.getData();
        String query = uri == null ? null : uri.getEncodedQuery();
        if (!checkInit() || adapter == null || query == null || query.isEmpty()) {
            return false;
        }
        String channel = "";
        JSONObject data = new JSONObject();
        try {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = Uri.decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                if (CHANNEL_KEY.equals(key)) {
                    channel = Uri.decode(value);
                } else if (!key.isEmpty()) {
                    data.put(key, value);
                }
            }
        } catch (JSONException e) {
            return false;
        }
        AppData appData = new AppData(channel, data.length() == 0 ? "" : data.toString());
        new Handler(Looper.getMainLooper()).post(() -> adapter.onWakeUp(appData));
        return true;
    }

    public static void getInstall(AppInstallAdapter adapter) {
        if (checkInit() && adapter != null) {
            new Handler(Looper.getMainLooper()).post(() -> adapter.onInstall(new AppData("", "")));
        }
    }

    private static boolean checkInit() {
        if (!initialized) {
            Log.e("OpenInstall", "OpenInstall.init has not been called");
        }
        return initialized;
    }
}
