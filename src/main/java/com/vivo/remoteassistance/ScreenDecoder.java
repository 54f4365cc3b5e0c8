/*
 * Base for decoders that turn framebuffer updates from a VncConnection into drawing on a
 * VncCanvas. Subclasses supply the pixel buffer, the drawing operations and update handling. This
 * class keeps the shared sizes, buffers and dirty flag, and it positions the pointer overlay.
 */
package com.vivo.remoteassistance;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.IOException;

abstract class ScreenDecoder {
    int bufferWidth;
    int bufferHeight;
    int remoteWidth;
    int remoteHeight;
    boolean dirty;
    int[] pixels;
    VncConnection connection;
    Canvas canvas;
    Bitmap bitmap;
    VncCanvas vncCanvas;

    ScreenDecoder(VncConnection Connection, VncCanvas VncView) {
        connection = Connection;
        vncCanvas = VncView;
        // The remote size is copied once, when the decoder is built.
        remoteWidth = connection.framebufferWidth;
        remoteHeight = connection.framebufferHeight;

    }

    abstract int pixelOffset(int x, int y);

    abstract void drawRect(int x, int y, int w, int h, Paint paint);

    abstract void drawRegion(Rect r1, Rect r2, Paint paint);

    abstract void setPixel(int x, int y);

    abstract void fillRect(int x, int y, int w, int h);

    abstract boolean containsRect(int x, int y, int w, int h);

    abstract void reset();

    abstract DrawableOverlay createOverlay();

    abstract void handleUpdate(boolean isCursorUpdate) throws IOException;

    private DrawableOverlay overlay;

    // Lazily creates the overlay, moves it to the canvas position and redraws its area
    final void refreshOverlay() {
        // Nothing happens while the overlay setting is off, and the overlay is only built on first
        // use.
        if (vncCanvas.settings.isOverlayEnabled()) {
            if (overlay == null)
                overlay = createOverlay();
            overlay.setPosition(vncCanvas.pointerX, vncCanvas.pointerY);
            vncCanvas.invalidate(overlay.bounds);
        }
    }

    /**
     * The bitmap is recycled but its reference is kept, while canvas and pixels are dropped.
     */
    void releaseBuffers() {
        if (bitmap != null)
            bitmap.recycle();
        canvas = null;
        pixels = null;
    }

    /**
     * Synchronized so that clearing the flag is ordered with other synchronized access to this
     * decoder.
     */
    synchronized void resetDirty()
    {
        dirty=false;
    }
}
