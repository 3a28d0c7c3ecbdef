package com.talvetra.base.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Clipboard access.
 */
public class ClipboardUtils {

    /**
     * Puts plain text on the system clipboard; null is copied as "".
     */
    public static void setClipeBoardContent(Context context, String content) {
        ClipboardManager manager = (ClipboardManager) context.getApplicationContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            manager.setPrimaryClip(ClipData.newPlainText("text", content == null ? "" : content));
        }
    }
}
