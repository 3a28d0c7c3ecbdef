package com.talvetra.base.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * MIME type of a file from its extension.
 */
public class MimeTypeUtils {

    /**
     * The MIME type for the path's extension (case-insensitive); the wildcard type when unknown.
     */
    public static String getMIMEType(String path) {
        String any = "*/*";
        if (TextUtils.isEmpty(path)) {
            return any;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return any;
        }
        String extension = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (TextUtils.isEmpty(type)) {
            switch (extension) {
                case "amr":
                    return "audio/amr";
                case "apk":
                    return "application/vnd.android.package-archive";
                case "txt":
                case "log":
                    return "text/plain";
                default:
                    return any;
            }
        }
        return type;
    }
}
