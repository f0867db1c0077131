/*
 * Returns today's date from the system clock as text in the yyyy-MM-dd pattern, formatted with the
 * default FORMAT locale, and logs it.
 */
package app.utils;

import app.log.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class DateUtil2 {

    public static String getSysDate(){
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault(Locale.Category.FORMAT));
        String formatDate = simpleDateFormat.format(date);
        DebugLog.debug("DateUtil","getSysDate:"+formatDate);
        return formatDate;
    }
}
