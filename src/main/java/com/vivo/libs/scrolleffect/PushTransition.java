/*
 * Sets per-page scale, pivot and translation for a paging effect from each page's scroll position
 * and always reports success; pages shrink horizontally as they move away from centre, and near
 * the end of the scroll (|position| of 0.9 or more, with end animation on) only a translation is
 * applied.
 */
package com.vivo.libs.scrolleffect;

import android.view.View;

public class PushTransition extends BaseTransition {
    @Override
    public boolean hasEndAnim() {
        return true;
    }

    public PushTransition() {
        mAnimationType = "2D";
    }

    @Override
    public boolean transform(
            int index,
            boolean isShowIndex,
            boolean isShowIndexProgress,
            float position,
            View page,
            float scaleRatio) {
        // Outside this branch the page is shrunk. Example: position -0.3 gives scale 0.7, pivot
        // taken from the full width; position 0.3 gives scale 0.7, pivot from 0.
        if (mEndAnim && Math.abs(position) >= 0.9f) {
            int pageWidth = page.getMeasuredWidth();
            // Half the width left uncovered by the scaled page, minus two spacings. Example: width
            // 1000, scaleX 0.9, spacing 10 gives (1000-900-20)/2 = 40.
            float translationX = (pageWidth - pageWidth * page.getScaleX() - mPageSpacing * 2) / 2;
            mTransformationInfo.mTranslationX = translationX * (scaleRatio - 1) * position;
            mTransformationInfo.mMatrixDirty = true;
        } else {
            int width = page.getWidth();

            float rotation = 0;
            float scale;
            if (position < 0) {
                scale = 1 + position;
                rotation = width;
            } else {
                scale = 1 - position;
            }

            mTransformationInfo.mScaleX = scale;
            mTransformationInfo.mPivotX = AlgorithmUtil.transformPivotX(
                    page, rotation);

            // Offset by the page's own scaled width only for layout type 0 when neither index flag
            // is set.
            if (mLayout_type == 0 && !isShowIndex && !isShowIndexProgress) {
                mTransformationInfo.mTranslationX =  width * position * page.getScaleX();
            }
            mTransformationInfo.mMatrixDirty = true;
        }
        return true;
    }
}
