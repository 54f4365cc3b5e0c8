/*
 * Each method receives one MotionEvent and returns whether it consumed it.
 */
package com.vivo.remoteassistance;

import android.view.MotionEvent;

/**
 * Turns the local touches of one input mode into remote pointer events.
 */
public interface InputHandler {
    boolean handleTouch(MotionEvent event);

    boolean handleHover(MotionEvent event);
}
