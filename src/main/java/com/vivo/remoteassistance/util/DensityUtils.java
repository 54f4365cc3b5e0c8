/*
 * Converts density-independent pixels to whole pixels, rounding to the nearest one.
 */
package com.vivo.remoteassistance.util;

import android.content.Context;

public class DensityUtils {

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before the int cast rounds halves up: 10 dp at density 2.75 gives 27.5 + 0.5
        // = 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
