/*
 * Converts epoch-millisecond timestamps into short Chinese relative labels and formatted date
 * strings, and parses text back into timestamps. The today, yesterday and morning checks rebuild
 * their boundaries on every call: they format the current date as text, append a fixed clock time
 * and parse the result back through dateToStamp, all in the default time zone. The three
 * friendly-span methods differ in their minute thresholds and in how they decide "yesterday". No
 * state is shared between calls, because each call creates its own SimpleDateFormat and Calendar.
 */
package com.talvetra.custom.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeAgoUtils {
    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String TIME_FORMAT_1 = "yyyy-MM-dd";
    public static final String TIME_FORMAT_2 = "HH:mm";
    public static final String TIME_FORMAT_3 = "M月d日";
    public static final String TIME_FORMAT_4 = "M月d日 HH:mm";
    public static final String TIME_FORMAT_5 = "MM-dd";
    public static final String TIME_FORMAT_6 = "yyyy年MM月";

    public static final String DAY_START = " 00:00:00";
    public static final String DAY_MIDDLE = " 12:00:00";
    public static final String DAY_END = " 23:59:59";

    public static String getFriendlyTimeSpanByNow(long timeInMillis) {
        long now = System.currentTimeMillis();
        long span = now - timeInMillis;
        // A future timestamp gives a negative span and gets the same "刚刚" label as anything under
        // a minute.
        if (span < 0) {
            return "刚刚";
        }
        //1分钟
        if (span < 60000L) {
            return "刚刚";
        }
        //5分钟
        if (span <= 5 * 60000L) {
            long mis = toMinutes(span);
            mis = mis <= 0 ? 1 : mis;
            return mis + "分钟前";
        }
        // A time older than five minutes but still on today's calendar date gets the morning or
        // afternoon prefix plus HH:mm.
        if (isToday(timeInMillis)) {
            //今天
            StringBuilder bulider = new StringBuilder();
            if (isTodayMorning(timeInMillis)) {
                bulider.append("上午 ");
            } else {
                bulider.append("下午 ");
            }
            bulider.append(stampToDate(timeInMillis, TIME_FORMAT_2));
            return bulider.toString();
        }
        if (isYesterday(timeInMillis)) {
            //昨天
            return "昨天";
        }
        // Anything before yesterday's start is shown as month and day only, with no year.
        return stampToDate(timeInMillis, TIME_FORMAT_3);
    }

    /**
     * There is no just-now or minutes branch, so any time today, including later today, gets the
     * prefixed clock time, and "yesterday" also carries the clock time.
     */
    public static String getFriendlyTimeSpanByNow2(long timeInMillis) {
        if (isToday(timeInMillis)) {
            //今天
            StringBuilder bulider = new StringBuilder();
            if (isTodayMorning(timeInMillis)) {
                bulider.append("上午 ");
            } else {
                bulider.append("下午 ");
            }
            bulider.append(stampToDate(timeInMillis, TIME_FORMAT_2));
            return bulider.toString();
        }
        if (isYesterday(timeInMillis)) {
            //昨天
            return "昨天" + " " + stampToDate(timeInMillis, TIME_FORMAT_2);
        }
        return stampToDate(timeInMillis, TIME_FORMAT_4);
    }

    public static String getFriendlyTimeSpanByNow3(long timeInMillis) {
        long now = System.currentTimeMillis();
        long span = now - timeInMillis;
        if (span < 0) {
            return "刚刚";
        }
        // 1分钟
        if (span < 60000L) {
            return "刚刚";
        }
        // 5分钟
        if (span < 5 * 60000L) {
            long mins = span / 60000L;
            return String.format(Locale.getDefault(), "%d分钟前", mins);
        }

        // 今天开始时间
        long todayStart = getTodayStartMillis();
        // The comparison uses local midnight computed through Calendar; future times already
        // returned above, so anything from midnight onward is today.
        if (timeInMillis >= todayStart) {
            // 今天
            if (isTodayMorning(timeInMillis)) {
                return "上午" + stampToDate(timeInMillis, TIME_FORMAT_2);
            } else {
                return "下午" + stampToDate(timeInMillis, TIME_FORMAT_2);
            }
        } else if (timeInMillis >= todayStart - 86400000L) {
            // 昨天开始时间
            return "昨天";
        } else {
            return stampToDate(timeInMillis, TIME_FORMAT_3);
        }
    }

    /**
     * Year and month are compared in the default time zone, so the same month of a different year
     * is formatted as year plus month.
     */
    public static String getFriendlyMonth(long timeInMillis) {
        final Calendar calendar = Calendar.getInstance();
        final Calendar calendarTarget = Calendar.getInstance();
        calendarTarget.setTime(new Date(timeInMillis));

        if (calendar.get(Calendar.YEAR) == calendarTarget.get(Calendar.YEAR)
                && calendar.get(Calendar.MONTH) == calendarTarget.get(Calendar.MONTH)) {
            return "这个月";
        } else {
            return stampToDate(timeInMillis, TIME_FORMAT_6);
        }
    }

    /**
     * Only the time fields of the current instant are cleared and the date is kept, which gives
     * today's local midnight.
     */
    private static long getTodayStartMillis() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static long toSeconds(long date) {
        return date / 1000L;
    }

    private static long toMinutes(long date) {
        return toSeconds(date) / 60L;
    }

    //字符串转时间戳
    public static long dateToStamp(String time, String format) {
        // A null or empty format falls back to DEFAULT_FORMAT.
        format = isNullOrEmpty(format) ? DEFAULT_FORMAT : format;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = simpleDateFormat.parse(time);
        } catch (ParseException e) {
            // On a ParseException the trace is only printed and date remains null, so the getTime
            // call below throws a NullPointerException.
            e.printStackTrace();
        }
        long ts = date.getTime();
        return ts;
    }

    //时间戳转字符串
    public static String stampToDate(long timeMillis, String format) {
        format = isNullOrEmpty(format) ? DEFAULT_FORMAT : format;
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // The long is boxed to a Number, which format treats as epoch milliseconds.
        return sdf.format(timeMillis);
    }

    /**
     * Returns today's 00:00:00 and 23:59:59 as milliseconds, each with second precision.
     */
    private static long[] getTodayBounds() {
        long[] bounds = new long[2];
        String today = stampToDate(System.currentTimeMillis(), TIME_FORMAT_1);

        String start = new StringBuilder(today).append(DAY_START).toString();//Data start time of today
        String end = new StringBuilder(today).append(DAY_END).toString();//Data end time of today

        bounds[0] = dateToStamp(start, null);
        bounds[1] = dateToStamp(end, null);
        return bounds;

    }

    /**
     * 是否为今天
     */
    public static boolean isToday(long timeMillis) {
        long bounds[] = getTodayBounds();
        // Adding 1000 covers the whole last second, so 23:59:59.500 still counts as today.
        return (timeMillis >= bounds[0] && timeMillis < bounds[1] + 1000L);
    }

    public static boolean isYesterday(long timeMillis) {
        long bounds[] = getTodayBounds();
        // Both bounds are shifted back by one fixed day instead of being recomputed from
        // yesterday's date.
        bounds[0] -= 86400000L;
        bounds[1] -= 86400000L;
        return (timeMillis >= bounds[0] && timeMillis < bounds[1] + 1000L);
    }

    public static boolean isTodayMorning(long timeMillis) {
        long bounds[] = new long[2];
        String today = stampToDate(System.currentTimeMillis(), TIME_FORMAT_1);

        String start = new StringBuilder(today).append(DAY_START).toString();//Data start time of today
        String end = new StringBuilder(today).append(DAY_MIDDLE).toString();//Noon of today

        bounds[0] = dateToStamp(start, null);
        bounds[1] = dateToStamp(end, null);
        // Noon is inclusive: 12:00:00.000 counts as morning and 12:00:00.001 does not; times on
        // other days are never morning.
        return (timeMillis >= bounds[0] && timeMillis <= bounds[1]);
    }

    private static boolean isNullOrEmpty(String format) {
        return null == format || format.equals("");
    }

    public static int getYear(long timeMillis) {
        Date date = new Date(timeMillis);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        return year;
    }

    public static int getMonth(long timeMillis) {
        Date date = new Date(timeMillis);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH is zero-based, so January returns 0.
        int month = calendar.get(Calendar.MONTH);

        return month;
    }
}
