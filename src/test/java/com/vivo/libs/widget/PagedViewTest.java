/*
 * Tests that a slow horizontal drag on the paged view moves it to the next page and updates its
 * indicator. The pager is given a parent, three child pages and an exact 300 by 200 layout. Touch
 * events are then fed through dispatchTouchEvent while Robolectric's clock is moved forward by
 * hand. Finally the scroll animation is advanced and computeScroll is called so the pager settles
 * before its page, scroll offset and indicator are checked.
 */
package com.vivo.libs.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class PagedViewTest {
    private int indicatorCount;
    private int indicatorIndex;

    private void touch(PagedView pager, long downTime, int action, float x) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, 100, 0);
        pager.dispatchTouchEvent(event);
        event.recycle();
        // Moving the clock 200 ms after every event keeps the drag speed low, so the outcome rests
        // on drag distance and not on fling speed.
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
    }

    @Test
    public void slowDragPastFortyPercentSnapsToTheNextPage() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        PagedView pager = new PagedView(RuntimeEnvironment.getApplication());
        parent.addView(pager);
        for (int i = 0; i < 3; i++) {
            pager.addView(new View(RuntimeEnvironment.getApplication()));
        }
        pager.setIndicator(new PageIndicator() {
            @Override
            public void setLevel(int index) {
                indicatorCount = 0;
            }

            @Override
            public void setLevel(int count, int index) {
                indicatorCount = count;
                indicatorIndex = index;
            }
        });
        pager.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        // Each page is 300 px wide, so page 1 begins at a scroll offset of 300.
        pager.layout(0, 0, 300, 200);

        long downTime = SystemClock.uptimeMillis();
        // The finger goes from 250 to 110, a 140 px drag to the left, about 47% of the 300 px page
        // and past the 40% threshold.
        touch(pager, downTime, MotionEvent.ACTION_DOWN, 250);
        // Moves at 230, 210 and on down to 110 give seven steps of 20 px each.
        for (float x = 230; x >= 110; x -= 20) {
            touch(pager, downTime, MotionEvent.ACTION_MOVE, x);
        }
        touch(pager, downTime, MotionEvent.ACTION_UP, 110);

        // Moving the clock a full second lets the scroll animation reach its end; computeScroll is
        // then called twice to take the pager to the settled page.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        pager.computeScroll();
        pager.computeScroll();

        assertEquals(1, pager.mCurrentPage);
        assertEquals(300, pager.getScrollX());
        assertEquals(3, indicatorCount);
        assertEquals(1, indicatorIndex);
    }
}
