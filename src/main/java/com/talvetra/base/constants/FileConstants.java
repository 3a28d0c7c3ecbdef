package com.talvetra.base.constants;

import android.content.Context;

import com.blankj.utilcode.util.Utils;

import java.io.File;

/**
 * Fixed file locations of the app.
 */
public class FileConstants {

    /**
     * Folder the update APK is downloaded to, in the app's external files area (its internal files
     * area when there is no external storage).
     */
    public static final String FILE_DOWNLOAD_DIR = appDir() + "/apk/";

    private static String appDir() {
        Context context = Utils.getApp();
        File dir = context.getExternalFilesDir("Dorratia");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "Dorratia");
        }
        return dir.getAbsolutePath();
    }
}
