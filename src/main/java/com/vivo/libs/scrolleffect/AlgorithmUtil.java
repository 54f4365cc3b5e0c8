/*
 * Mirrors a pivot measured from the left edge for right-to-left layouts: a width of 1080 and a
 * pivot of 100 give 980.
 */
package com.vivo.libs.scrolleffect;

import android.view.View;

public class AlgorithmUtil {
    /**
     * A pivot given from the page's left edge, mirrored for a right-to-left page.
     */
    public static float transformPivotX(View page, float pivot) {
        if (page.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            return page.getWidth() - pivot;
        }
        return pivot;
    }
}
