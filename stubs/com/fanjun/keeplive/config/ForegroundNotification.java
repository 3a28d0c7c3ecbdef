/*
 * Stand-in for KeepLive's com.fanjun.keeplive.config.ForegroundNotification: title, text, icon and
 * tap action of the keep-alive notification. The stand-in KeepLive starts no foreground service, so
 * nothing shows it.
 */
package com.fanjun.keeplive.config;

public class ForegroundNotification {

    public ForegroundNotification(String title, String description, int iconRes,
                                  ForegroundNotificationClickListener foregroundNotificationClickListener) {
    }
}
