/*
 * Keeps a fixed-size rectangle; setPosition moves its top-left corner to x, y and leaves the width
 * and height unchanged.
 */
package com.vivo.remoteassistance;

import android.graphics.Rect;

/**
 * Something drawn over the remote screen at a position, such as the remote pointer; bounds is the
 * area to redraw.
 */
public class DrawableOverlay {
    final Rect bounds;

    public DrawableOverlay(int width, int height) {
        bounds = new Rect(0, 0, width, height);
    }

    public void setPosition(int x, int y) {
        bounds.offsetTo(x, y);
    }
}
