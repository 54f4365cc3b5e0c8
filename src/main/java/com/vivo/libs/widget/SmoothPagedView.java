/*
 * Speeds up page swipes by giving the pages in the moving range a hardware layer when the view is
 * hardware accelerated, or a drawing cache otherwise, and removing it when movement ends. Each
 * PagedView movement callback picks a page range and passes it to updateChildrenLayersEnabled or
 * enableChildrenCache. The range runs from the current page to the target page, or covers the
 * current page's two neighbours. onPageEndMoving then updates every page or clears the cache.
 */
package com.vivo.libs.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SmoothPagedView extends PagedView {
    private static final boolean DEBUG = false;
    private static final String TAG = "SmoothPagedView";
    private static final Paint sPaint = new Paint();
    /**
     * Last layer state chosen by updateChildrenLayersEnabled; true while pages are given hardware
     * layers.
     */
    boolean mChildrenLayersEnabled = true;

    public SmoothPagedView(Context context) {
        super(context);
    }

    public SmoothPagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmoothPagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void updateChildrenLayersEnabled() {
        updateChildrenLayersEnabled(0, getPageCount() - 1);
    }

    private void updateChildrenLayersEnabled(int start, int end) {
        updateChildrenLayersEnabled(start, end, false);
    }

    /**
     * Layers are wanted when forced or while a page is moving. The range is ordered, clamped and
     * then applied to every child in it, with mod mapping each index back into the child count.
     */
    private void updateChildrenLayersEnabled(int start, int end, boolean force) {
        boolean small = false;
        if (force || isPageMoving()) {
            small = true;
        }
        if (small != this.mChildrenLayersEnabled) {
            this.mChildrenLayersEnabled = small;
        }
        int tmp;
        if (start > end) {
            tmp = start;
            start = end;
            end = tmp;
        }
        int childCount = getChildCount();
        int mLayerScrollFlag;
        if (this.mCycleScroll) {
            mLayerScrollFlag = -1;
        } else {
            mLayerScrollFlag = 0;
        }
        // Cycle scrolling lets the lower bound reach -1 and the upper bound reach childCount, so
        // pages on both sides of the wrap point are included.
        int count = this.mCycleScroll ? childCount + 1 : childCount;
        start = Math.max(start, mLayerScrollFlag);
        count = Math.min(end, count);
        int layerType = 0;
        // end is reused as the loop index and count as the inclusive upper bound. In Android,
        // layer type 0 is View.LAYER_TYPE_NONE and 2 is View.LAYER_TYPE_HARDWARE, so when nothing
        // is moving every child in range has its layer removed.
        for (end = start; end <= count; end++) {
            View c = getChildAt(mod(end, childCount));
            if (small) {
                layerType = 2;
            }
            c.setLayerType(layerType, sPaint);
        }
    }

    void clearChildrenCache() {
        setChildrenDrawnWithCacheEnabled(false);
        setChildrenDrawingCacheEnabled(false);
    }

    /**
     * Swaps a reversed range and clamps it to valid child indices, e.g. -1..1 with 3 children
     * becomes 0..1. It then turns on cached drawing for the group and a drawing cache for each
     * child in range.
     */
    void enableChildrenCache(int start, int end) {
        int tmp;
        if (start > end) {
            tmp = start;
            start = end;
            end = tmp;
        }
        int childCount = getChildCount();
        start = Math.max(start, 0);
        end = Math.min(end, childCount - 1);
        setChildrenDrawnWithCacheEnabled(true);
        for (int i = start; i <= end; i++) {
            getChildAt(i).setDrawingCacheEnabled(true);
        }
    }

    @Override
    protected void init() {
        super.init();
        // Set after super.init, so this value wins over anything the base initialisation assigns.
        this.mAheadScroll = true;
    }

    @Override
    protected void onPageBeginMoving() {
        super.onPageBeginMoving();
        int leftScreen;
        int rightScreen;
        // A pending target page (not -1) gives the range current..target, which the callees
        // reorder if the target is lower. Otherwise the range is the current page and its two
        // neighbours, e.g. page 2 gives 1..3.
        if (this.mNextPage != -1) {
            leftScreen = this.mCurrentPage;
            rightScreen = this.mNextPage;
        } else {
            leftScreen = this.mCurrentPage - 1;
            rightScreen = this.mCurrentPage + 1;
        }
        if (isHardwareAccelerated()) {
            updateChildrenLayersEnabled(leftScreen, rightScreen);
        } else {
            enableChildrenCache(leftScreen, rightScreen);
        }
    }

    @Override
    protected void onPageEndMoving() {
        super.onPageEndMoving();
        if (isHardwareAccelerated()) {
            // No range or force is passed here, so the whole page set is updated and layers stay
            // only if isPageMoving still reports movement.
            updateChildrenLayersEnabled();
        } else {
            clearChildrenCache();
        }
    }

    @Override
    protected void onPageSecondlyBeginMoving() {
        super.onPageSecondlyBeginMoving();
        int leftScreen;
        int rightScreen;
        // Centres the range on the target page when one is set, so a second movement prepares the
        // target's neighbours rather than the current page's.
        if (this.mNextPage != -1) {
            leftScreen = this.mNextPage - 1;
            rightScreen = this.mNextPage + 1;
        } else {
            leftScreen = this.mCurrentPage - 1;
            rightScreen = this.mCurrentPage + 1;
        }
        if (isHardwareAccelerated()) {
            updateChildrenLayersEnabled(leftScreen, rightScreen);
        } else {
            enableChildrenCache(leftScreen, rightScreen);
        }
    }
}
