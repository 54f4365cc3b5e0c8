/*
 * Rounds byte counts to one decimal place of their largest 1024-based unit, up to four steps, and
 * returns bytes again.
 */
package com.vivo.datausage;

import java.util.Formatter;
import java.util.Locale;

public class DataSizeFormatter {
    private static final StringBuilder builder = new StringBuilder(50);
    private static final Formatter formatter = new Formatter(builder, Locale.getDefault());

    /**
     * Divides by 1024 while above 1024, at most four times, rounds to tenths, then multiplies back
     * the same number of times; e.g. 1,600,000 becomes 1562.5, then 1.526, rounds to 1.5 and
     * returns 1,572,864.
     */
    public static long roundSize (long size) {
        float f = size;
        int i = 0;
        if (f > 1024F) {
            f /= 1024F;
            i++;
        }
        if (f > 1024F) {
            f /= 1024F;
            i++;
        }
        if (f > 1024F) {
            f /= 1024F;
            i++;
        }
        if (f > 1024F) {
            f /= 1024F;
            i++;
        }
        f = Math.round(f * 10) / 10.0F;
        while (i > 0) {
            f *= 1024F;
            i--;
        }
        return (long)f;
    }

}
