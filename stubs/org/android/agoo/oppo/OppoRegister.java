/*
 * Stand-in for Umeng's OPPO channel org.android.agoo.oppo.OppoRegister. Like the real one on a
 * device of another maker it registers nothing; no vendor push service exists on this host.
 */
package org.android.agoo.oppo;

import android.content.Context;

public class OppoRegister {

    public static void register(Context context, String appKey, String appSecret) {
    }
}
