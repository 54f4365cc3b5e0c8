/*
 * Subclasses implement transform for a page at a scroll position and write the result into the
 * shared TransformationInfo.
 */
package com.vivo.libs.scrolleffect;

import android.view.View;

/**
 * A page transition: transform() computes a page's translation, scale and pivot for its scroll
 * position into mTransformationInfo.
 */
public abstract class BaseTransition {
    protected String mAnimationType;
    protected boolean mEndAnim;
    protected int mPageSpacing;
    protected int mLayout_type;
    protected TransformationInfo mTransformationInfo = new TransformationInfo();

    /**
     * One instance per transition is overwritten for each page, so its values must be applied
     * before transform runs for the next page. Scale starts at 1, so a transition that never sets
     * it leaves the page unscaled.
     */
    public static class TransformationInfo {
        public float mTranslationX;
        public float mScaleX = 1f;
        public float mPivotX;
        public boolean mMatrixDirty;
    }

    public boolean hasEndAnim() {
        return false;
    }

    public abstract boolean transform(int index, boolean isShowIndex, boolean isShowIndexProgress,
            float position, View page, float scaleRatio);
}
