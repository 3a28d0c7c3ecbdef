/*
 * Stand-in for update_app's com.vector.update_app.utils.AppUpdateUtils (not served): where the
 * APK of an UpdateAppBean is saved, whether it is there, and the system install screen for it.
 */
package com.vector.update_app.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.vector.update_app.UpdateAppBean;

import java.io.File;

public class AppUpdateUtils {

    /** targetPath/<last segment of the URL>, or targetPath/temp.apk when that is no .apk name. */
    public static File getAppFile(UpdateAppBean bean) {
        String url = bean.getApkFileUrl();
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        if (!name.endsWith(".apk")) {
            name = "temp.apk";
        }
        return new File(bean.getTargetPath(), name);
    }

    public static boolean appIsDownloaded(UpdateAppBean bean) {
        File file = getAppFile(bean);
        return file.isFile() && file.length() > 0;
    }

    /** Opens the package installer on the file, shared through the app's FileProvider. */
    public static void installApp(Context context, File file) {
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        } catch (IllegalArgumentException e) {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
