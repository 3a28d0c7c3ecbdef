/*
 * Adds a home-screen shortcut that launches a named activity. It can carry a chat session's fields
 * as intent extras. Below Android O it first looks up the launcher's favorites provider for the
 * title, then broadcasts the legacy INSTALL_SHORTCUT intent. On O and above it asks
 * ShortcutManager to pin a shortcut whose id is the title. The two resource-icon overloads decode
 * the drawable and delegate to the Bitmap overload, which does all the work.
 */
package com.talvetra.base.utils;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.utils.LogUtils;

/**
 * 桌面快捷方式工具类
 */
public class ShortCutUtils {

    /**
     *
     * @param context
     * @param mainActivityName  入口activity的名字，桌面图标的点击点
     * @param title			       标题
     * @param resId			       图标id
     */
    public static void addShortcut(Context context,
                                   String mainActivityName, int title, int resId, SessionListResponse session) {
        // A string resource for the title is resolved here. The rest matches the String-title
        // overload.
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                resId, null);
        addShortcut(context, mainActivityName, context.getResources().getString(title), icon, session);
    }

    /**
     * @param context
     * @param mainActivityName  入口activity的名字，桌面图标的点击点
     * @param title			       标题
     * @param resId			       图标id
     */
    public static void addShortcut(Context context,
                                   String mainActivityName, String title, int resId, SessionListResponse session) {
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                resId, null);

        addShortcut(context, mainActivityName, title, icon, session);

    }

    /**
     * @param context
     * @param mainActivityName  入口activity的名字，桌面图标的点击点
     * @param title			       标题
     * @param icon				       图标Bitmap
     */
    public static void addShortcut(Context context,
                                   String mainActivityName, String title, Bitmap icon, SessionListResponse session) {

        // 创建快捷方式的Intent
        Intent shortcutIntent = new Intent(
                Intent.ACTION_MAIN);

        // The target class is resolved inside the calling context's own package.
        shortcutIntent.setClassName(context, mainActivityName);

        // setFlags replaces any existing flags, so it must come before the addFlags calls or it
        // would clear them.
        shortcutIntent
                .setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // A null session yields a plain launcher shortcut with no chat extras. userId records the
        // user who was logged in when the shortcut was made.
        if (session != null) {
            shortcutIntent.putExtra("sessionName", session.sessionName);
            shortcutIntent.putExtra("sessionType", session.sessionType);
            shortcutIntent.putExtra("sessionKey", session.sessionKey);
            shortcutIntent.putExtra("topic", session.topic);
            shortcutIntent.putExtra("receiveId", session.receiveId);
            shortcutIntent.putExtra("isFromDeskTop", true);
            shortcutIntent.putExtra("userId", UserInfoUtil.getUserId());
        }


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // If isShortCutExist cannot query the launcher, it reports false, and the broadcast is
            // then sent anyway.
            if (isShortCutExist(context, title)) {
                LogUtils.i("ShortCutUtils", "shortcut already exist.");
                return;
            }

            Intent addShortcutIntent = new Intent(
                    "com.android.launcher.action.INSTALL_SHORTCUT");

            // 快捷方式的标题
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);

            // duplicate=false asks the launcher not to add a second shortcut with this title.
            addShortcutIntent.putExtra("duplicate", false); // 不允许重复创建

            // 快捷方式的图标
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);

            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

            context.sendBroadcast(addShortcutIntent);


        } else {

            ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
            // If the system service is unavailable, the failure is logged and no shortcut is
            // created.
            if (shortcutManager == null) {
                LogUtils.e("ShortCutUtils", "创建快捷方式失败");
                return;
            }

            // The pinned-shortcut path sends the intent with ACTION_VIEW in place of ACTION_MAIN.
            shortcutIntent.setAction(Intent.ACTION_VIEW);

            // Because the title is also the shortcut id, pinning the same title again refers to
            // the same shortcut.
            ShortcutInfo shortCutInfo = new ShortcutInfo.Builder(context, title)
                    .setShortLabel(title)
                    .setIcon(Icon.createWithBitmap(icon))
                    .setIntent(shortcutIntent)
                    .setLongLabel(title)
                    .build();

            // The callback PendingIntent reuses the shortcut intent with request code 0.
            // FLAG_UPDATE_CURRENT refreshes the extras of a matching pending intent, and
            // FLAG_IMMUTABLE is required by newer Android releases. ShortcutManager fires this
            // sender once the pin succeeds.
            PendingIntent shortcutCallbackIntent = PendingIntent.getActivity(context, 0, shortcutIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            IntentSender intentSender = shortcutCallbackIntent.getIntentSender();

            shortcutManager.requestPinShortcut(shortCutInfo, intentSender);
        }
    }

    /**
     * 查找要创建的快捷方式是否存在
     * @param context
     * @param title
     * @return
     */
    public static boolean isShortCutExist(Context context, String title) {
        boolean isExist = false;
        // A null context or an empty title returns false without any query.
        if (context == null || TextUtils.isEmpty(title)) {
            return isExist;
        }

        String authority = getAuthority();
        ContentResolver cr = context.getContentResolver();

        if (!TextUtils.isEmpty(authority)) {
            try {
                // The query matches the trimmed title, and any returned row counts as an existing
                // shortcut.
                Cursor cursor = cr.query(
                        Uri.parse(authority),
                        new String[] { "title" }, "title=?",
                        new String[] { title.trim() }, null);

                if (cursor != null && cursor.getCount() > 0) {
                    isExist = true;
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {
                LogUtils.e("ShortCutUtils", "isShortCutExist:" + e.getMessage());
            }
        }
        return isExist;
    }

    /**
     * 获取手机桌面的authority
     * @return
     */
    public static String getAuthority() {
        int version = Build.VERSION.SDK_INT;
        String AUTHORITY;
        if (version < 8) {
            AUTHORITY = "com.android.launcher.settings";
        } else if (version <= 19) {
            AUTHORITY = "com.android.launcher2.settings";
        } else {
            AUTHORITY = "com.android.launcher3.settings";
        }

        return "content://" + AUTHORITY + "/favorites?notify=true";
    }
}
