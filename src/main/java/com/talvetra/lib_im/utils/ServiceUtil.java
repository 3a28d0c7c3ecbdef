/*
 * Reports whether any running service has exactly the given fully qualified class name, asking
 * ActivityManager for the list. It returns false when the system service or its list is
 * unavailable.
 */
package com.talvetra.lib_im.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtil {

    /**
     * Whether a service of the given class name is running in this app.
     */
    public static boolean isServiceExisted(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Integer.MAX_VALUE puts no cap on how many entries come back, so a short list does not
        // hide a match.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : services) {
            // Exact, case-sensitive match on the full class name, so a simple class name alone
            // never matches.
            if (service.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
