// Stand-in for PictureSelector: guards against a second tap within 800 ms.
package com.luck.picture.lib.tools;

public class DoubleUtils {

    private static final long TIME = 800;
    private static long lastClickTime;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < TIME) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
