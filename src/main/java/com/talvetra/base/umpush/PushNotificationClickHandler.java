package com.talvetra.base.umpush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.talvetra.net.http.utils.LogUtils;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

/**
 * Tap on a push notification: the "appScheme" extra is kept where MainActivity looks for a pending
 * scheme ("sp_app_scheme"), then the app is brought up through its launcher, so the scheme opens
 * once the user is in.
 */
public class PushNotificationClickHandler extends UmengNotificationClickHandler {

    @Override
    public void launchApp(Context context, UMessage msg) {
        saveScheme(msg);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            super.launchApp(context, msg);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("wakeup", true);
        context.startActivity(intent);
    }

    @Override
    public void dealWithCustomAction(Context context, UMessage msg) {
        launchApp(context, msg);
    }

    private static void saveScheme(UMessage msg) {
        if (msg == null || msg.extra == null) {
            return;
        }
        String appScheme = msg.extra.get("appScheme");
        LogUtils.i("PushNotificationClickHandler", "appScheme=" + appScheme);
        if (!TextUtils.isEmpty(appScheme)) {
            SPUtils.getInstance().put("sp_app_scheme", appScheme);
        }
    }
}
