/*
 * Maps input 0..1 along a perspective-style curve, normalized so input 0 gives 0 and input 1 gives
 * 1.
 */
package com.vivo.libs.scrolleffect;

import android.animation.TimeInterpolator;

public class ZInterpolator implements TimeInterpolator {
    private float focalLength;

    public ZInterpolator(float foc) {
        focalLength = foc;
    }

    public float getInterpolation(float input) {
        // Example: focal length 1 and input 0.5 give (1 - 1/1.5) / (1 - 1/2) = 0.333 / 0.5 ≈
        // 0.667.
        return (1.0f - focalLength / (focalLength + input)) /
                (1.0f - focalLength / (focalLength + 1.0f));
    }
}
