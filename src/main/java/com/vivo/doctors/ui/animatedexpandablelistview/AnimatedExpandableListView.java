/*
 * Animates one group at a time by swapping its children for a single Holder row. animateGroup
 * marks the group on the adapter and drives shownFraction with a ValueAnimator; each tick calls
 * requestLayout, and the Holder then measures itself at that fraction of its children's total
 * height. animatingGroup and shownFraction are shared by the list, the adapter and every Holder.
 * Expanding opens the group at once behind a holder that starts at zero height; collapsing keeps
 * the group open until the animation ends, and only then collapses it.
 */
package com.vivo.doctors.ui.animatedexpandablelistview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose groups open and close with a height animation. While a group
 * animates, its adapter shows a single row in place of its children: a holder with the real child
 * views, whose height runs between 0 and theirs.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final int ANIMATION_DURATION = 300;

    private AnimatedExpandableListAdapter adapter;
    private ValueAnimator animator;

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // With any other adapter the animated methods fall back to plain expand and collapse,
        // because the animation needs this adapter's shared state.
        if (adapter instanceof AnimatedExpandableListAdapter) {
            this.adapter = (AnimatedExpandableListAdapter) adapter;
        }
    }

    public boolean expandGroupWithAnimation(int groupPos) {
        if (adapter != null) {
            // The group is marked as animating before expandGroup runs, so when the list lays the
            // group out, its only child is a holder that starts at height 0.
            animateGroup(groupPos, true);
        }
        return expandGroup(groupPos);
    }

    public boolean collapseGroupWithAnimation(int groupPos) {
        // A group that is not expanded, or a list without the animated adapter, collapses straight
        // away. Otherwise the group stays expanded: notifyDataSetChanged makes the list query the
        // adapter again, so its children become the shrinking holder, and collapseGroup runs in
        // onAnimationEnd. This path always returns true.
        if (adapter == null || !isGroupExpanded(groupPos)) {
            return collapseGroup(groupPos);
        }
        animateGroup(groupPos, false);
        adapter.notifyDataSetChanged();
        return true;
    }

    // A running animation is ended first, so only one group is ever shown by a holder.
    private void animateGroup(final int groupPos, final boolean expand) {
        if (animator != null) {
            // end() runs the old animation's end listener at once, which resets the adapter and
            // collapses a group that was closing, before the new group is marked.
            animator.end();
        }
        adapter.animatingGroup = groupPos;
        adapter.shownFraction = expand ? 0f : 1f;
        // Expanding runs the fraction from 0 to 1 and collapsing from 1 to 0; 1f minus the start
        // value gives the other end.
        animator = ValueAnimator.ofFloat(adapter.shownFraction, 1f - adapter.shownFraction);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each tick stores the fraction and requests a layout, so the holder is measured
                // again at its new height.
                adapter.shownFraction = (Float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                // Setting animatingGroup back to -1 makes the adapter report the real children
                // again, and notifyDataSetChanged makes the list pick them up, or drop them once
                // the collapse has run.
                adapter.animatingGroup = -1;
                if (!expand) {
                    collapseGroup(groupPos);
                }
                adapter.notifyDataSetChanged();
            }
        });
        animator.start();
    }

    /**
     * Adapter for an AnimatedExpandableListView: subclasses give their children through
     * getRealChildrenCount and getRealChildView.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        /**
         * REAL_CHILD and HOLDER are separate view types, and getChildTypeCount reports 2, so
         * recycling keeps holders and real rows apart.
         */
        private static final int REAL_CHILD = 0;
        private static final int HOLDER = 1;

        private int animatingGroup = -1;
        private float shownFraction = 1f;

        public abstract View getRealChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public final int getChildrenCount(int groupPosition) {
            // During an animation the group has exactly one child, the holder, whatever its real
            // count. The method is final, so subclasses report their counts through
            // getRealChildrenCount.
            return groupPosition == animatingGroup ? 1 : getRealChildrenCount(groupPosition);
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            return groupPosition == animatingGroup ? HOLDER : REAL_CHILD;
        }

        @Override
        public int getChildTypeCount() {
            return 2;
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            if (groupPosition != animatingGroup) {
                return getRealChildView(groupPosition, childPosition, isLastChild, convertView,
                        parent);
            }
            Holder holder = convertView instanceof Holder ? (Holder) convertView
                    : new Holder(parent.getContext(), this);
            // Children are built once per group and kept while the same holder is reused during
            // the animation, so layout passes do not rebuild them. Each one is built with a null
            // convertView and the holder as its parent.
            if (holder.group != groupPosition) {
                holder.removeAllViews();
                int count = getRealChildrenCount(groupPosition);
                for (int i = 0; i < count; i++) {
                    holder.addView(getRealChildView(groupPosition, i, i == count - 1, null, holder));
                }
                holder.group = groupPosition;
            }
            return holder;
        }
    }

    // Stacks the real child views and shows as much of them as the adapter's fraction says.
    private static class Holder extends ViewGroup {

        private final AnimatedExpandableListAdapter adapter;
        private int group = -1;

        Holder(Context context, AnimatedExpandableListAdapter adapter) {
            super(context);
            this.adapter = adapter;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Children get the holder's exact width and an unlimited height, so each reports its
            // full height; only the holder's own height is scaled. For example, three rows of 100
            // px at a fraction of 0.25 give a total of 300 and a holder 75 px high.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int total = 0;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(childWidthSpec, childHeightSpec);
                total += getChildAt(i).getMeasuredHeight();
            }
            setMeasuredDimension(width, Math.round(total * adapter.shownFraction));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Children are laid out at full height, one below another; those past the holder's
            // scaled height fall outside its bounds, so the visible part grows from the top.
            int top = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.layout(0, top, r - l, top + child.getMeasuredHeight());
                top += child.getMeasuredHeight();
            }
        }
    }
}
