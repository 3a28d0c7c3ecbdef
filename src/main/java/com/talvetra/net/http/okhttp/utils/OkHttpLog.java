/*
 * Writes error messages under the OkHttp tag, but only when the static loggable flag, false by
 * default, is set.
 */
package com.talvetra.net.http.okhttp.utils;

import android.util.Log;

public class OkHttpLog {

    private static boolean loggable = false;

    public static void e(String e) {
        if (loggable) {
            Log.e("OkHttp", e);
        }
    }
}
