/*
 * Stand-in for Tencent Mars' com.tencent.mars.xlog.Log (not served): holds the LogImp that writes
 * the logs (the stand-in Xlog forwards them to android.util.Log).
 */
package com.tencent.mars.xlog;

public class Log {

    public interface LogImp {

        void log(int level, String tag, String msg);

        void appenderClose();
    }

    private static volatile LogImp logImp;

    public static void setLogImp(LogImp imp) {
        logImp = imp;
    }

    public static void appenderClose() {
        LogImp imp = logImp;
        if (imp != null) {
            imp.appenderClose();
        }
    }
}
