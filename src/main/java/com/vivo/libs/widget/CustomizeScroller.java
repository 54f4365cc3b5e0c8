/*
 * Adds only the constructor, so the given interpolator shapes the scroll positions that
 * android.widget.Scroller computes.
 */
package com.vivo.libs.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * The pager's scroller: android.widget.Scroller with the pager's interpolator.
 */
public class CustomizeScroller extends Scroller {
    public CustomizeScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }
}
