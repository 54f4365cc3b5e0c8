/*
 * Truncates a timestamp to midnight in the device's default time zone, which Calendar.getInstance
 * uses: 14:30:15.250 local becomes 00:00:00.000 of the same day.
 */
package com.vivo.datausage;

import java.util.Calendar;

public class TimeUtil {

    /**
     * Local midnight of the day holding the given time, in milliseconds.
     */
    public static long getStartOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
