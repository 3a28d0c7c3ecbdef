/*
 * Stand-in for Umeng's Xiaomi channel org.android.agoo.xiaomi.MiPushRegistar. Like the real one on
 * a device of another maker it registers nothing; no vendor push service exists on this host.
 */
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {

    public static void register(Context context, String appId, String appKey) {
    }
}
