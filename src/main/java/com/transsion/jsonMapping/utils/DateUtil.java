/*
 * Static helpers that turn the current time or an epoch-millisecond value into text with a
 * SimpleDateFormat pattern, and parse such text back. Each call builds a new formatter in the
 * default FORMAT locale, so no formatter instance is shared between threads. Errors are swallowed:
 * formatting returns "" and parsing returns 0.
 */
package com.transsion.jsonMapping.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public DateUtil() {
    }

    public static String getCurDate( String fmt) {
        String curDate = "";
        SimpleDateFormat format = null;
        try {
            format = getSimpleDateFormat(fmt);
            Date curDateObj = new Date();
            curDate = format.format(curDateObj);
        } catch (Exception e) {
        }
        return curDate;
    }

    public static String getDateToString(long time, String fmt) {
        String strDate = "";
        Date date = null;
        SimpleDateFormat format = null;
        try {
            date = new Date(time);
            format = getSimpleDateFormat(fmt);
            strDate = format.format(date);
        } catch (Exception e) {
        }
        return strDate;
    }

    private static SimpleDateFormat getSimpleDateFormat(String fmt) {
        SimpleDateFormat sdf = null;
        try {
            // A bad pattern makes this return null. The calling helper then fails inside its own
            // try block and returns its fallback.
            sdf = new SimpleDateFormat(fmt, Locale.getDefault(Locale.Category.FORMAT));
        } catch (Exception e) {
        }
        return sdf;
    }

    /**
     * Text that does not match fmt makes parse throw, so the method returns 0. A return of 0
     * cannot be told apart from a successful parse of the epoch instant.
     */
    public static long getStringToDate(String strDate, String fmt) {
        long time = 0;
        SimpleDateFormat sdf = null;
        Date date = null;
        try {
            sdf = getSimpleDateFormat(fmt);
            date = sdf.parse(strDate);
            if (date != null) {
                time = date.getTime();
            }
        } catch (Exception e) {
        }
        return time;
    }

    /**
     * Unlike the other helpers, this is an instance method, so it needs a DateUtil object.
     */
    public long getCurTimeLong() {
        return System.currentTimeMillis();
    }
}
