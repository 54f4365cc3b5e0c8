/*
 * Image view that spins with the loading_rotate animation while it is visible. Construction starts
 * the spin if the view is already visible; setVisibility starts it when the view is shown and
 * clears it when the view is hidden.
 */
package com.vivo.remoteassistance.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.vivo.remoteassistance.R;

public class LoadingCircle extends AppCompatImageView {

    public LoadingCircle(Context context) {
        super(context);
        startLoadingAnimation();
    }

    public LoadingCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        startLoadingAnimation();
    }

    public LoadingCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        startLoadingAnimation();
    }

    private void startLoadingAnimation() {
        // The null check keeps a second animation from replacing one that is already attached.
        if (getVisibility() == VISIBLE && getAnimation() == null) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_rotate);
            setAnimation(animation);
            animation.start();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE) {
            // When showing, visibility is applied before the animation starts; when hiding, the
            // animation is cleared before visibility changes.
            super.setVisibility(visibility);
            if (getAnimation() == null) {
                Animation animation = AnimationUtils.loadAnimation(getContext(),
                        R.anim.loading_rotate);
                setAnimation(animation);
                animation.start();
            }
        } else {
            clearAnimation();
            super.setVisibility(visibility);
        }
    }
}
