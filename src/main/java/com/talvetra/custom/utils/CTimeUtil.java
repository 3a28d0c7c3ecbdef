package com.talvetra.custom.utils;

import java.util.Locale;

/**
 * Durations as shown in calls, call records and burn-after-reading settings.
 */
public class CTimeUtil {

    /**
     * Milliseconds as "mm:ss", or "H:mm:ss" from one hour; negative counts as 0.
     */
    public static String millis2Time(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.ROOT, "%02d:%02d", minutes, secs);
    }

    /**
     * The line shown in the call-ended notification.
     */
    public static String callDurationNotication(long millis) {
        return "通话时长 " + millis2Time(millis);
    }

    /**
     * A burn-after-reading time in seconds as text: "关闭" for 0, else in the largest whole unit
     * (days, hours, minutes, seconds), e.g. 30 → "30秒", 300 → "5分钟", 3600 → "1小时".
     */
    public static String snapTimeFormat(long seconds) {
        if (seconds <= 0) {
            return "关闭";
        }
        if (seconds % 86400 == 0) {
            return seconds / 86400 + "天";
        }
        if (seconds % 3600 == 0) {
            return seconds / 3600 + "小时";
        }
        if (seconds % 60 == 0) {
            return seconds / 60 + "分钟";
        }
        return seconds + "秒";
    }
}
