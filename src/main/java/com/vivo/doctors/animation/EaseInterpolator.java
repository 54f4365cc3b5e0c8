/*
 * Maps animation progress t in 0..1 to eased progress by the chosen curve; both curves give 0 at 0
 * and 1 at 1.
 */
package com.vivo.doctors.animation;

import android.view.animation.Interpolator;

/**
 * Easing curves for the page and indicator animations.
 */
public class EaseInterpolator implements Interpolator {

    public enum EaseType {
        easeOutQuad,
        easeInQuart
    }

    private final EaseType type;

    public EaseInterpolator(EaseType type) {
        this.type = type;
    }

    @Override
    public float getInterpolation(float t) {
        switch (type) {
            // easeInQuart starts slowly (t=0.5 gives 0.0625); easeOutQuad starts fast and slows
            // (t=0.5 gives 0.75).
            case easeInQuart:
                return t * t * t * t;
            case easeOutQuad:
            default:
                return 1 - (1 - t) * (1 - t);
        }
    }
}
