/*
 * Shows or hides a group of views and plays a staggered entrance in which the first four views
 * fade in while sliding down 300 pixels into place; neither method reads the stored context.
 */
package com.vivo.doctors.animation;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;

public class ViewAnimationHelper {

    private Context context;

    public ViewAnimationHelper(Context context) {
        super();
        this.context = context;
    }

    /**
     * INVISIBLE keeps each hidden view's layout space.
     */
    public void setViewsVisible(boolean isVisible, View[] views) {
        if (isVisible) {
            for (int i = 0; i < views.length; i++) {
                views[i].setVisibility(View.VISIBLE);
            }
        } else {
            for (int i = 0; i < views.length; i++) {
                views[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Needs at least four views, and only views 0 to 3 are animated. All views are set transparent
     * first, so the delayed ones stay hidden until their turn and any views past the fourth stay
     * transparent. The four start 100 ms apart and each runs 300 ms, so the last one finishes at
     * 600 ms.
     */
    public void animateIn(View[] views) {
        for (int i = 0; i < views.length; i++){
            views[i].setAlpha(0f);
        }
        PropertyValuesHolder pv_alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f);
        PropertyValuesHolder pv_trans_Y = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -300f, 0f);

        ObjectAnimator anim1 = ObjectAnimator.ofPropertyValuesHolder(views[0], pv_alpha, pv_trans_Y);
        ObjectAnimator anim2 = ObjectAnimator.ofPropertyValuesHolder(views[1], pv_alpha, pv_trans_Y);
        ObjectAnimator anim3 = ObjectAnimator.ofPropertyValuesHolder(views[2], pv_alpha, pv_trans_Y);
        ObjectAnimator anim4 = ObjectAnimator.ofPropertyValuesHolder(views[3], pv_alpha, pv_trans_Y);

        anim1.setStartDelay(0);
        anim2.setStartDelay(100);
        anim3.setStartDelay(200);
        anim4.setStartDelay(300);

        AnimatorSet as = new AnimatorSet();
        as.setDuration(300);
        as.playTogether(anim1, anim2, anim3, anim4);
        as.start();
    }
}
