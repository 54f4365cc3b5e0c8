/*
 * Turns a pager's horizontal scroll into a per-child progress value. The progress is the scroll
 * distance past a child's left offset, measured in units of that child's scaled width plus paging,
 * and clamped to the range -1 to 1.
 */
package com.vivo.libs.scrolleffect;

import android.view.View;
import android.view.ViewGroup;

public class TransitionUtil {

    // calculate child x-position sum by child index
    private static int getChildOffset(ViewGroup transitionPager, int index, int paging, boolean drawWithCache, int loopPagesOffset) {
        int childCount = transitionPager.getChildCount();

        int total = 0;
        // Sums the scaled width plus paging of every child before the index taken modulo the child
        // count. With an empty pager mod returns 0, so the loop does not run.
        for (int i = 0; i < mod(index, childCount); i++) {
            View view = transitionPager.getChildAt(mod(i, childCount));
            total += view.getMeasuredWidth() * view.getScaleX() + paging;
        }

        // Example: 3 children and index 4 give mod 1 and one full loop, so loopPagesOffset is
        // added once.
        if (drawWithCache) {
            // loop mode
            return total + ((int) ((index - mod(index, childCount)) / childCount)) * loopPagesOffset;
        }
        return total;
    }

    public static float getScrollProgress(ViewGroup transitionPager, int scrollX, View view, int index, int paging, boolean drawWithCache, int loopPagesOffset) {
        int w = (int) (view.getWidth() * view.getScaleX() + paging);

        // Example: scrollX 1200, child offset 1000, w 400 gives 0.5; scrollX 2000 gives 2.5,
        // clamped to 1.
        float temp = (scrollX - getChildOffset(transitionPager, index, paging, drawWithCache, loopPagesOffset)) / (float) w;
        return Math.max(Math.min(temp, 1), -1);
    }

    // calculate mod (modulo operation)
    private static int mod(int a, int b) {
        if(b == 0) {
            return 0;
        }
        // Keeps the result non-negative for negative a, e.g. mod(-1, 3) = (-1 + 3) % 3 = 2.
        return (a%b + b) % b;
    }
}
