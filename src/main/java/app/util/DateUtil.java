/*
 * Formats Unix timestamps given in seconds, either as a date or as a date and time, in the
 * device's default time zone.
 */
package app.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    static {
        new SimpleDateFormat("MM月dd日");
    }


    public static String formatDate(long timestamp) {
        // Seconds become milliseconds: 86400 turns into 86400000, which formats as 1970-01-02 in
        // UTC.
        long milliseconds = timestamp * 1000;
        Date date = new Date(milliseconds);
        return dateFormat.format(date);
    }

    public static String formatDateTime(long timestamp) {
        long milliseconds = timestamp * 1000;
        Date date = new Date(milliseconds);
        return dateTimeFormat.format(date);
    }
}
