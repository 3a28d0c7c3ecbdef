/*
 * Stand-in for KeepLive's com.fanjun.keeplive.config.ForegroundNotificationClickListener: what a
 * tap on the keep-alive notification does.
 */
package com.fanjun.keeplive.config;

import android.content.Context;
import android.content.Intent;

public interface ForegroundNotificationClickListener {

    void foregroundNotificationClick(Context context, Intent intent);
}
