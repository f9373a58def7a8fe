package com.fenlemex.funmoney.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Formats times given in epoch milliseconds.
 */
public class DateUtils {

    public static String formatPattern(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(millis);
    }

    /**
     * Today as the date pickers write it, e.g. "2016年01月31日".
     */
    public static String formatNow() {
        return formatPattern(System.currentTimeMillis(), "yyyy年MM月dd日");
    }

    public static String formatDatePattern(long millis, String pattern) {
        return formatPattern(millis, pattern);
    }

    /**
     * The time alone for today, the date and time for other days of this year, else the full date.
     */
    public static String formatSmart(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        if (now.get(Calendar.YEAR) != time.get(Calendar.YEAR)) {
            return formatPattern(millis, "yyyy-MM-dd");
        }
        if (now.get(Calendar.DAY_OF_YEAR) != time.get(Calendar.DAY_OF_YEAR)) {
            return formatPattern(millis, "MM-dd HH:mm");
        }
        return formatPattern(millis, "HH:mm");
    }
}
