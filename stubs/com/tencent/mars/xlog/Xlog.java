/*
 * Stand-in for Tencent Mars' com.tencent.mars.xlog.Xlog (not served; the real one is native). It
 * writes no log files: messages at or above the level given to appenderOpen go to android.util.Log.
 */
package com.tencent.mars.xlog;

public class Xlog implements Log.LogImp {
    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARNING = 3;
    public static final int LEVEL_ERROR = 4;
    public static final int AppednerModeAsync = 0;

    private static volatile int level = LEVEL_VERBOSE;

    public static void appenderOpen(int level, int mode, String cacheDir, String logDir, String namePrefix,
                                    int cacheDays, String pubKey) {
        Xlog.level = level;
    }

    /** The real one also echoes to the console; here android.util.Log is the only output. */
    public static void setConsoleLogOpen(boolean isOpen) {
    }

    @Override
    public void log(int level, String tag, String msg) {
        if (level >= Xlog.level) {
            toAndroidLog(level, tag, msg);
        }
    }

    @Override
    public void appenderClose() {
    }

    private static void toAndroidLog(int level, String tag, String msg) {
        int priority = level <= LEVEL_VERBOSE ? android.util.Log.VERBOSE
                : level == LEVEL_DEBUG ? android.util.Log.DEBUG
                : level == LEVEL_INFO ? android.util.Log.INFO
                : level == LEVEL_WARNING ? android.util.Log.WARN : android.util.Log.ERROR;
        android.util.Log.println(priority, tag, msg);
    }
}
