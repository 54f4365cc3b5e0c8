/*
 * Turns a millisecond duration into a localized, pluralized string in a single unit (hours,
 * minutes or seconds), rounding to the nearest whole unit. The plural resource for that unit is
 * found by name at runtime through ReflactionUtil.getIdByName.
 */
package com.vivo.download.hide;

import android.content.Context;
import android.content.res.Resources;

import com.vivo.download.utils.ReflactionUtil;

public class ConstantsMethod {
    public static final long SECOND_IN_MILLIS = (long) 1000;
    public static final long MINUTE_IN_MILLIS = SECOND_IN_MILLIS * 60;
    public static final long HOUR_IN_MILLIS = MINUTE_IN_MILLIS * 60;
    public static final long DAY_IN_MILLIS = HOUR_IN_MILLIS * 24;

    /**
     * The largest unit that fits is chosen first, so 59,600 ms stays in the seconds branch and
     * renders as 60 seconds, not 1 minute. Zero or negative input also falls to the seconds
     * branch.
     */
    public static CharSequence formatDuration(Context context, long millis) {
        CharSequence duration;
        final Resources res = context.getResources();
        if (millis >= HOUR_IN_MILLIS) {
            // Adding half an hour before dividing rounds half up, e.g. 5,400,000 ms gives
            // (5,400,000 + 1,800,000) / 3,600,000 = 2 hours.
            final int hours = (int) ((millis + HOUR_IN_MILLIS / 2) / HOUR_IN_MILLIS);
            // The rounded count is passed twice: once to pick the plural form and once as the
            // format argument.
            duration = res.getQuantityString(ReflactionUtil.getIdByName(context, "plurals", "library_download_manager_duration_hours"),
                    hours, hours);
        } else if (millis >= MINUTE_IN_MILLIS) {
            final int minutes = (int) ((millis + MINUTE_IN_MILLIS / 2) / MINUTE_IN_MILLIS);
            duration = res.getQuantityString(ReflactionUtil.getIdByName(context, "plurals", "library_download_manager_duration_minutes"),
                    minutes, minutes);
        } else {
            final int seconds = (int) ((millis + SECOND_IN_MILLIS / 2) / SECOND_IN_MILLIS);
            duration = res.getQuantityString(ReflactionUtil.getIdByName(context, "plurals", "library_download_manager_duration_seconds"),
                    seconds, seconds);
        }
        return duration;
    }

}
