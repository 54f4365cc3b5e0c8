/*
 * Lays out its child views side by side as horizontal pages and moves between them by drag, fling,
 * focus keys, programmatic snaps or a timed auto-play runnable. Touches pass through
 * onInterceptTouchEvent and onTouchEvent. determineScrollingStart decides when a drag begins,
 * initiateScroll follows the finger, and on release a target page is chosen and handed to
 * snapToPage, which starts mScroller. computeScroll then calls scrollTo each frame and, once the
 * animation ends, moves mNextPage into mCurrentPage and notifies the listener and the indicator.
 * Page positions come from getChildOffset and getRelativeChildOffset, whose per-page caches are
 * reset on measure, spacing and child changes, and mMaxScrollX and mCycleX are derived from them.
 * With cycle scrolling, mUnboundedScrollX may run past either end and is wrapped modulo mCycleX,
 * while dispatchDraw translates page copies so the last and first pages appear adjacent.
 */
package com.vivo.libs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;

import java.util.ArrayList;

/**
 * init registers the view as its own hierarchy-change listener, so adding or removing a page
 * rebuilds the offset caches, the scroll bounds, the indicator and the cycle-scroll flag.
 */
public class PagedView extends ViewGroup implements ViewGroup.OnHierarchyChangeListener {
    private static final boolean DEBUG = false;
    private static final String TAG = "PagedView";

    protected static final String TAG_SCROLL = "PagedView.scroll";
    protected static final boolean DEBUG_SCROLL = false;
    protected static final boolean DEBUG_TOUCH = false;

    /**
     * Converts System.nanoTime() to seconds for mSmoothingTime.
     */
    protected static final float NANOTIME_DIV = 1000000000.0f;

    /**
     * A drag that is not a fling moves to the adjacent page only if it exceeds this fraction of
     * the page width; with a 1000 px page it must go past 400 px.
     */
    private static final float SIGNIFICANT_MOVE_THRESHOLD = 0.4f;
    /**
     * A fling against the drag direction keeps the current page only when the drag has already
     * passed this fraction of the page width.
     */
    private static final float RETURN_TO_ORIGINAL_PAGE_THRESHOLD = 0.33f;
    /**
     * Minimum total finger travel in pixels, taken from mTotalMotionX, before a release can count
     * as a fling.
     */
    private static final int MIN_LENGTH_FOR_FLING = 25;

    protected static final int PAGE_SNAP_ANIMATION_DURATION = 550;
    protected static final int SLOW_PAGE_SNAP_ANIMATION_DURATION = 950;
    private static final int PAGE_SNAP_DURATION = 130;

    /**
     * Scale factors for the three over-scroll styles: accelerated reaches its full offset at half
     * a screen of drag, damped caps at 0.14 of the width, and half caps at half the width.
     */
    private static final float OVERSCROLL_ACCELERATE_FACTOR = 2;
    private static final float OVERSCROLL_DAMP_FACTOR = 0.14f;
    private static final float OVERSCROLL_HALF_FACTOR = 0.5f;

    protected static final float ALPHA_QUANTIZE_LEVEL = 0.0001f;

    /**
     * Stored in mNextPage when no snap is pending.
     */
    protected static final int INVALID_PAGE = -1;
    protected static final int INVALID_POINTER = -1;
    /**
     * Velocities in density-independent units; init multiplies them by mDensity to get the pixel
     * values held in the fields below.
     */
    private static final int FLING_THRESHOLD_VELOCITY = 200;
    private static final int MIN_FLING_VELOCITY = 170;
    private static final int MIN_SNAP_VELOCITY = 1500;
    /**
     * onMeasure compares mPageSpacing with the literal -1 and, on a match, computes a spacing from
     * the first page's inset.
     */
    static final int AUTOMATIC_PAGE_SPACING = -1;
    protected float mDensity;
    protected int mFlingThresholdVelocity;
    protected int mPageSpacing;
    /**
     * Optional gate consulted by autoPlayRun before each automatic page turn; null means always
     * allowed.
     */
    private AutoPlayDetermine mAutoPlayDetermine;
    protected boolean mCenterPagesHorizontally;
    protected boolean mCenterPagesVertically;
    /**
     * Cache of each page's absolute left edge in scroll coordinates, where -1 means not computed
     * yet; it is null when there are no children.
     */
    private int[] mChildOffsets;
    /**
     * Cache of each page's left inset inside the viewport, with the same -1 and null rules as
     * mChildOffsets.
     */
    private int[] mChildRelativeOffsets;
    protected int mCurrentPage;
    /**
     * Width of one full round of pages including the trailing spacing; it is the modulus used by
     * cycle scrolling and the shift applied to wrapped page copies.
     */
    protected int mCycleX;
    /**
     * X where the current gesture went down; the release logic measures the drag delta from it.
     */
    private float mDownMotionX;
    /**
     * Forces every page to be drawn in the next frame regardless of visibility; dispatchDraw
     * clears it after each draw.
     */
    protected boolean mForceDrawAllChildrenNextFrame;
    protected View.OnLongClickListener mLongClickListener;
    protected int mMinFlingVelocity;
    protected int mMinSnapVelocity;
    private int mMinimumWidth;
    /**
     * Scroll position as the drawing code sees it, which can lie outside 0..mMaxScrollX during
     * over-scroll even while the real scroll is pinned; dispatchDraw derives the screen center
     * from it.
     */
    protected int mOverScrollX;
    private PageSwitchListener mPageSwitchListener;
    protected CustomizeScroller mScroller;
    protected ScrollInterpolator mScrollerInterpolator;
    protected float mSmoothingTime;
    /**
     * Total absolute finger travel in the current gesture, used to tell a fling from a short
     * flick.
     */
    protected float mTotalMotionX;
    protected int mTouchSlop;
    /**
     * Scroll x that follows the finger; initiateScroll checks it against 0 and mMaxScrollX to
     * decide whether a drag has run off an edge.
     */
    protected float mTouchX;
    private VelocityTracker mVelocityTracker;
    protected int mPageSnapAnimDuration;
    protected boolean mFirstLayout;
    /**
     * Page that a running snap will settle on, or INVALID_PAGE when none is pending.
     */
    protected int mNextPage;
    /**
     * Screen center at the last screenScrolled call; the initial -1 forces the first draw to call
     * it.
     */
    private int mLastScreenCenter;
    protected int mTouchState;
    protected boolean mForceScreenScrolled;
    protected float mLastMotionX;
    /**
     * Fraction of a pixel of finger movement not yet applied, because scrollBy only takes whole
     * pixels.
     */
    protected float mLastMotionXRemainder;
    protected float mLastMotionY;
    protected boolean mAllowLongPress;
    private int mPagingTouchSlop;
    protected int mCellCountX;
    protected int mCellCountY;
    protected boolean mAllowOverScroll;
    /**
     * Reused two-element array holding the first and last visible page index, filled by
     * getVisiblePages.
     */
    protected int[] mTempVisiblePagesRange;
    protected PageIndicator mIndicator;
    /**
     * When true, a drag whose first qualifying move exceeds 1.5 times the slop scrolls in that
     * same event instead of only setting the reference point.
     */
    protected boolean mAheadScroll;
    /**
     * Id of the pointer that drives the drag, or INVALID_POINTER when none is tracked.
     */
    protected int mActivePointerId;
    /**
     * When true, screenScrolled sets each page's alpha by its distance from the screen center.
     */
    protected boolean mFadeInAdjacentScreens;
    private int mMaximumVelocity;
    /**
     * True between pageBeginMoving and pageEndMoving; autoPlayRun skips its turn while it is set.
     */
    protected boolean mIsPageMoving;
    /**
     * Last x requested through scrollTo before any wrapping or clamping; snaps and scrollBy start
     * from it so distance lost to wrapping is not lost to the math.
     */
    protected int mUnboundedScrollX;
    /**
     * Scroll x at which the last page rests; the upper scroll bound when cycle scrolling is off.
     */
    protected int mMaxScrollX;
    /**
     * When true, touches are handled while a snap is still animating, so a new drag can catch the
     * moving pages.
     */
    protected boolean mPageSecondlyMoveEnable;
    private boolean mDrawLeftPageFirst;
    /**
     * mEnableCycleScroll is the requested setting; mCycleScroll is the effective one, which also
     * requires enough pages and is recomputed whenever pages change.
     */
    protected boolean mEnableCycleScroll = false;
    protected boolean mCycleScroll = false;//画布循环滚动
    /**
     * True from any touch event until UP or CANCEL, so auto-play never turns a page under the
     * user's finger.
     */
    private boolean mUnderTouch = false;
    private boolean mAutoPlay = false;
    /**
     * Auto-play delay in milliseconds between page turns, on top of the snap duration.
     */
    private int mAutoPlayFrequency = 5000;
    
    /**
     * With mChildScrollFirst set, the first horizontal move past the slop only sets
     * mChildScrollChance instead of starting a drag, giving a nested child one more event to claim
     * the gesture; down, up and cancel reset the chance.
     */
    private boolean mChildScrollFirst = false;//子View竞争优先
    private boolean mChildScrollChance = false;//处理滑动事件的机会

    public PagedView(Context context) {
        this(context, null);
    }

    public PagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Same value as PAGE_SNAP_ANIMATION_DURATION.
        mPageSnapAnimDuration = 550;
        mFirstLayout = true;
        // 0xffffffff is the int -1, equal to INVALID_PAGE, so no snap is pending at start.
        mNextPage = 0xffffffff;
        mLastScreenCenter = -1;
        mTouchState = TOUCH_STATE_REST;
        mForceScreenScrolled = false;
        mAllowLongPress = false;
        mCellCountX = 0;
        mCellCountY = 0;
        mAllowOverScroll = false;
        mTempVisiblePagesRange = new int[2];
        mAheadScroll = false;
        mActivePointerId= INVALID_POINTER;
        mFadeInAdjacentScreens = false;
        mIsPageMoving = false;
        mPageSecondlyMoveEnable = true;
        mDrawLeftPageFirst = true;
        
        setHapticFeedbackEnabled(false);
        init();
    }

    /**
     * The tracker is obtained lazily on the first event of a gesture and recycled on UP or CANCEL
     * through releaseVelocityTracker.
     */
    private void acquireVelocityTrackerAndAddMovement(MotionEvent motionevent)
    {
        if (mVelocityTracker == null)
        {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(motionevent);
    }

    /**
     * Resting scroll x of the current page: its absolute offset minus its inset, e.g. page 2 with
     * 1000 px pages, no spacing and no inset gives 2000.
     */
    private int getCurrentPageScroll()
    {
        return getChildOffset(mCurrentPage) - getRelativeChildOffset(mCurrentPage);
    }

    /**
     * Runs when a non-primary pointer lifts; if it was the tracked pointer, tracking moves to
     * another pointer and the reference positions are reset so the next move does not jump by the
     * distance between fingers.
     */
    private void onSecondaryPointerUp(MotionEvent ev){
    	
    	final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == mActivePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = (pointerIndex == 0)?1:0;
            mLastMotionX = mDownMotionX = ev.getX(newPointerIndex);
            mLastMotionY = ev.getY(newPointerIndex);
            mLastMotionXRemainder = 0.0f;
            mActivePointerId = ev.getPointerId(newPointerIndex);
            if (mVelocityTracker != null) {
                // The recorded history belongs to the lifted pointer and would distort the release
                // velocity.
                mVelocityTracker.clear();
            }
        }
    }

    /**
     * Cubic ease-out on 0..1: 0 maps to 0, 0.5 to 0.875 and 1 to 1, so small over-scrolls grow
     * quickly and then flatten.
     */
    private float overScrollInfluenceCurve(float f) {
        return (f - 1.0f) * (f - 1.0f) * (f - 1.0f) + 1.0f;
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
    
    /**
     * The view's real scroll stays pinned at 0 or mMaxScrollX and only mOverScrollX records the
     * excess, doubled and capped at one screen width; with a 1080 px width, a raw 270 px gives f
     * 0.5 and an offset of 540 px.
     */
    protected void acceleratedOverScroll(float amount) {
        int screenSize = getMeasuredWidth();

        // We want to reach the max over scroll effect when the user has
        // over scrolled half the size of the screen
        float f = OVERSCROLL_ACCELERATE_FACTOR * (amount / screenSize);

        if (f == 0) return;

        // Clamp this factor, f, to -1 < f < 1
        if (Math.abs(f) >= 1f) {
            // Keeps the sign and sets the magnitude to exactly 1, so the offset never exceeds one
            // screen width.
            f /= Math.abs(f);
        }

        int overScrollAmount = Math.round(f * screenSize);
        if (amount < 0) {
            mOverScrollX = overScrollAmount;
            super.scrollTo(0, getScrollY());
        } else {
            mOverScrollX = mMaxScrollX + overScrollAmount;
            super.scrollTo(mMaxScrollX, getScrollY());
        }
        invalidate();
    }

    /**
     * Focus may go to the current page and to the single neighbour in the direction of travel, so
     * directional focus can step into the next page but never skip over it.
     */
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        if (mCurrentPage >= 0 && mCurrentPage < getPageCount()) {
            getPageAt(mCurrentPage).addFocusables(views, direction, focusableMode);
        }
        if (direction == View.FOCUS_LEFT) {
            if (mCurrentPage > 0) {
                getPageAt(mCurrentPage - 1).addFocusables(views, direction, focusableMode);
            }
        } else if (direction == View.FOCUS_RIGHT) {
            if (mCurrentPage < getPageCount() - 1) {
                getPageAt(mCurrentPage + 1).addFocusables(views, direction, focusableMode);
            }
        }
    }

    public boolean allowLongPress()
    {
        return mAllowLongPress;
    }

    /**
     * Clearing mAllowLongPress first makes repeated calls during one drag do nothing.
     */
    protected void cancelCurrentPageLongPress() {
        if (mAllowLongPress) {
            mAllowLongPress = false;
            View currentPage = getPageAt(mCurrentPage);
            if (currentPage != null)
                currentPage.cancelLongPress();
        }
    }

    public void computeScroll() {
        computeScrollHelper();
    }
    
    /**
     * Returns true when it did work this frame: either it advanced the running scroll animation or
     * it committed the page the finished animation was heading to.
     */
    protected boolean computeScrollHelper() {
        if (mScroller.computeScrollOffset()) {
        	// Don't bother scrolling if the page does not move
            if (getScrollX() != mScroller.getCurrX() ||
            		getScrollY() != mScroller.getCurrY() || mOverScrollX != mScroller.getCurrX()) {            		
                scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            }
            invalidate();
            return true;
        } else if (mNextPage != INVALID_PAGE) {
            // The target page is clamped, so a virtual page from cycle scrolling such as -1 or the
            // page count ends as 0 or the last index.
            mCurrentPage = Math.max(0, Math.min(mNextPage, getPageCount() - 1));
            mNextPage = INVALID_PAGE;
            if(mCycleScroll){
                // Wraps the unbounded position into one cycle; on page 0 the negative equivalent
                // is kept when it is nearer zero, e.g. mCycleX 3000 and a position of 2990 becomes
                // -10, because 10 is not larger than 2990.
                mUnboundedScrollX = mod(mUnboundedScrollX, mCycleX);
            	if(mCurrentPage == 0){
            		int tmpX = mUnboundedScrollX - mCycleX;
            		if( (Math.abs(tmpX)) <= mUnboundedScrollX)
        				mUnboundedScrollX = tmpX;
            	}
            }
            notifyPageSwitchListener(true);
            onPagePeddingChanged(mCurrentPage);

            // While a drag is still in progress the moving state is left for the touch handling to
            // end.
            if (mTouchState == TOUCH_STATE_REST) {
                pageEndMoving();
            }
            return true;
        }
        return false;
    }
    
    public boolean cycleScrollEnable(){
    	return mCycleScroll;
    }

    /**
     * Applies the cubic influence curve and caps the result at OVERSCROLL_DAMP_FACTOR of the
     * width; with a 1000 px width, a raw 500 px gives f 0.5, a curve value of 0.875 and an offset
     * of 123 px.
     */
    protected void dampedOverScroll(float amount) {
        int screenSize = getMeasuredWidth();

        float f = (amount / screenSize);

        if (f == 0) return;
        f = f / (Math.abs(f)) * overScrollInfluenceCurve(Math.abs(f));

        // Clamp this factor, f, to -1 < f < 1
        if (Math.abs(f) >= 1) {
            f /= Math.abs(f);
        }

        int overScrollAmount = Math.round(OVERSCROLL_DAMP_FACTOR * f * screenSize);
        if (amount < 0) {
            mOverScrollX = overScrollAmount;
            super.scrollTo(0, getScrollY());
        } else {
            mOverScrollX = mMaxScrollX + overScrollAmount;
            super.scrollTo(mMaxScrollX, getScrollY());
        }
        invalidate();
    }

    protected void determineScrollingStart(MotionEvent motionevent)
    {
        determineScrollingStart(motionevent, 1.0f);
    }

    /**
     * A drag starts only when the move since the reference point is mostly horizontal, exceeds the
     * scaled slop and has room to scroll in that direction; slopScale lets callers require more or
     * less movement, e.g. a slop of 12 with a scale of 1.5 becomes 18.
     */
    protected void determineScrollingStart(MotionEvent motionevent, float slopScale)
    {
        int pointerIndex = motionevent.findPointerIndex(mActivePointerId);
        // findPointerIndex returns -1 when the tracked pointer is not in this event, which equals
        // INVALID_POINTER.
        if (pointerIndex == INVALID_POINTER) {
            return;
        }
        float x = motionevent.getX(pointerIndex);
        float y = motionevent.getY(pointerIndex);
        int deltaX = (int) (x - mLastMotionX);
        int deltaY = (int) (y - mLastMotionY);
        int xDiff = Math.abs(deltaX);
        int yDiff = Math.abs(deltaY);
        int touchSlop = Math.round((float) mTouchSlop * slopScale);
        boolean xPaged = (float) xDiff > (float) mPagingTouchSlop;
        boolean xMoved = (float) xDiff > (float) touchSlop;
        boolean yMoved = (float) yDiff > (float) touchSlop;
        // Small moves return here without updating mLastMotionX, so they keep accumulating against
        // the same reference point until one exceeds a slop.
        if (!xMoved && !xPaged && !yMoved) {
            return;
        }
        // A positive deltaX means the finger moved right, which scrolls toward page 0 and needs
        // getScrollX() > 0. Cycle scroll and over-scroll always have room.
        if (mCycleScroll || mAllowOverScroll || deltaX > 0 && getScrollX() > 0 || deltaX < 0 && getScrollX() < mMaxScrollX) {
        	
        	if (xMoved && xDiff > yDiff) {
        		// 为了实现嵌套在另一个PagedView中时，子视图需要更多触摸判断的item，在父视图优先的情况下，给子视图多一次抢占事件的机会
        		if (mChildScrollFirst && !mChildScrollChance) {
        			mChildScrollChance = true;
        		} else {
		            mTouchState = TOUCH_STATE_SCROLLING;
		            mLastMotionXRemainder = 0.0f;
		            // mTouchX starts from the current scroll so initiateScroll's edge check
		            // measures from where the drag began.
		            mTouchX = getScrollX();
		            pageBeginMoving();
		            
		            // Only mAheadScroll and a move beyond 1.5 times the slop scroll at once;
		            // otherwise the current x becomes the new reference, so the slop distance
		            // itself is never scrolled.
		            if (mAheadScroll && (float)xDiff > (float)touchSlop * 1.5F)
		            {
		                initiateScroll(motionevent);
		            } else
		            {
		                mTotalMotionX += Math.abs(mLastMotionX - x);
		                mLastMotionX = x;
		                mSmoothingTime = (float)System.nanoTime() / NANOTIME_DIV;
		            }
		            // Once a drag starts, a long press on the page under the finger must not fire.
		            cancelCurrentPageLongPress();
        		}
	        }
        }
    }

    /**
     * Calls screenScrolled only when the screen center moves or a refresh is forced, then draws
     * only the visible pages, clipped to the viewport; with cycle scrolling, page indices outside
     * 0..count-1 are drawn as copies shifted by whole multiples of mCycleX.
     */
    protected void dispatchDraw(Canvas canvas) {
        int pageCount = getChildCount();
        if (pageCount > 0){
            // Uses mOverScrollX rather than getScrollX so over-scroll offsets still reach the
            // per-page effects.
            int screenCenter = mOverScrollX + getMeasuredWidth() / 2;
            if (screenCenter != mLastScreenCenter || mForceScreenScrolled) {
                // set mForceScreenScrolled before calling screenScrolled so that screenScrolled can
                // set it for the next frame
                mForceScreenScrolled = false;
                screenScrolled(screenCenter);
                mLastScreenCenter = screenCenter;
            }

            // Find out which screens are visible; as an optimization we only call draw on them
            getVisiblePages(mTempVisiblePagesRange);
            final int leftScreen = mTempVisiblePagesRange[0];
            final int rightScreen = mTempVisiblePagesRange[1];
            // getVisiblePages reports -1 for both ends only when there are no pages.
            if (leftScreen != -1 || rightScreen != -1) {
                final long drawingTime = getDrawingTime();
                canvas.save();
                // The clip is in scrolled coordinates, so it matches exactly what is on screen.
                canvas.clipRect(getScrollX(), getScrollY(), getScrollX() + getRight() - getLeft(),
                                getScrollY() + getBottom() - getTop());
                pageCount = getChildCount();
            	int start = 0, end = pageCount - 1;
            	if(mCycleScroll){
            		// In cycle mode the visible range may start below 0 or end past the last
            		// index, so the loop widens to include those wrapped copies.
            		start = Math.min(leftScreen, start);
            		end = Math.max(end, rightScreen);
            	}
            	if(mDrawLeftPageFirst){
                	for(int i = start;i<=end;i++){
                		int realIdx = mod(i, pageCount);
                		View page = getPageAt(realIdx);
                		if(mForceDrawAllChildrenNextFrame || (leftScreen<=i && i<=rightScreen) && shouldDrawChild(page)){
                            // Number of whole cycles between the virtual index and the real page:
                            // with 4 pages, i = -1 maps to page 3 and a result of -1, so page 3 is
                            // drawn one mCycleX to the left, just before page 0.
                            int result = (i - realIdx) / pageCount;
                			canvas.save();
                			canvas.translate(result * mCycleX, 0);
                            drawChild(canvas, page, drawingTime);
                            canvas.restore();
                		}
                	}
            	} else {
                	// Draws from right to left so that pages further left end up on top.
                	for(int i = end;i>=start;i--){
                		View page = getPageAt(i % pageCount);
                		if(mForceDrawAllChildrenNextFrame || (leftScreen<=i && i<=rightScreen) && shouldDrawChild(page)){
                			canvas.save();
                			canvas.translate(i / pageCount * mCycleX, 0);
                            drawChild(canvas, page, drawingTime);
                            canvas.restore();
                		}
                	}
            	}
                mForceDrawAllChildrenNextFrame = false;
                canvas.restore();
            }
        } else {
            super.dispatchDraw(canvas);
        }

    }

    /**
     * Only tracks whether a finger is down, for auto-play; the event is always passed on
     * unchanged.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mUnderTouch = false;
                break;
            default:
                mUnderTouch = true;
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * When focus cannot move further inside a page, a left or right key press snaps to the
     * neighbouring page instead.
     */
    public boolean dispatchUnhandledMove(View focused, int direction) {
        if (direction == FOCUS_LEFT) {
            if (getCurrentPage() > 0) {
                snapToPage(getCurrentPage() - 1);
                return true;
            }
        } else if (direction == FOCUS_RIGHT){
            if (getCurrentPage() < getPageCount() - 1) {
                snapToPage(getCurrentPage() + 1);
                return true;
            }
        }
        return super.dispatchUnhandledMove(focused, direction);
    }

    /**
     * Sine shaping curve for fling snap duration: it returns 0 at f = 0.5, negative values below
     * that and positive values above.
     */
    float distanceInfluenceForSnapDuration(float f){
        return (float)Math.sin((float)((f - 0.5F) * 0.4712389167638204));
    }

    /**
     * Hook for subclasses; when it returns true, a down event within 25 px of either side edge is
     * intercepted.
     */
    boolean excludeEdgeTouch() {
    	return false;
    }

    /**
     * Walks up from the view and forwards the notice only when the view lies inside the current
     * page, so focusables on off-screen pages do not take focus; the walk stops at this view or at
     * a parent that is not a View.
     */
    public void focusableViewAvailable(View view) {
        View currentPage = getPageAt(mCurrentPage);
        View v = view;
        do {
            if (v == currentPage) {
                super.focusableViewAvailable(view);
                return;
            }
            if (v == this) {
                return;
            }
            Object parent = v.getParent();
            if (!(parent instanceof View)) {
                return;
            }
            v = (View)parent;
        } while (true);
    }

    /**
     * Returns the first page whose inset range [left, left + width] contains the offset, so a
     * value on a shared boundary matches the earlier page, or -1 when none does.
     */
    protected int getChildIndexForRelativeOffset(int relativeOffset) {
        final int childCount = getChildCount();
        int left;
        int right;
        for (int i = 0; i < childCount; ++i) {
            left = getRelativeChildOffset(i);
            right = (left + getScaledMeasuredWidth(getPageAt(i)));
            if (left <= relativeOffset && relativeOffset <= right) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A page's absolute left edge is page 0's inset plus the width and spacing of every earlier
     * page, e.g. inset 0, 1000 px pages and 20 px spacing give 2040 for page 2; results are cached
     * until invalidateCachedOffsets runs.
     */
    protected int getChildOffset(int i)
    {
        int k = 0;
        // When the cache exists, i must be below its length, which is the child count at the last
        // invalidation.
        if (mChildOffsets != null && mChildOffsets[i] != -1) {
            k = mChildOffsets[i];
        } else {

            // With no children there is nothing to measure, so the offset is 0 and nothing is
            // cached.
            if (getChildCount() == 0)
                return k;
            k = getRelativeChildOffset(0);
            for (int j = 0; j < i; j++) {
                k += getScaledMeasuredWidth(getPageAt(j)) + mPageSpacing;
            }

            if (mChildOffsets != null) {
                mChildOffsets[i] = k;
            }

        }
        return k;
    }

    /**
     * Measured width of the page, raised to mMinimumWidth when that is larger.
     */
    protected int getChildWidth(int i)
    {
        int j = getPageAt(i).getMeasuredWidth();
        if (mMinimumWidth > j) {
            j = mMinimumWidth;
        }
        return j;
    }

    int getCurrentPage() {
        return mCurrentPage;
    }

    int getCycleX(){
    	return mCycleX;
    }
    
    public PageIndicator getIndicator() {
        return mIndicator;
    }

    /**
     * Page the view is resting on or heading to, so consecutive scrollLeft or scrollRight calls
     * during a snap step from the target rather than from the old page.
     */
    int getNextPage() {
        return mNextPage != INVALID_PAGE ? mNextPage : mCurrentPage;
    }

    protected View getPageAt(int i)
    {
        return getChildAt(i);
    }

    protected int getPageCount() {
        return getChildCount();
    }

    /**
     * Matches only when the view's direct parent is a page; a view nested deeper, or a page
     * itself, yields -1.
     */
    public int getPageForView(View view)
    {
        if(view != null){
            ViewParent viewParent = view.getParent();
            int pageCount = getChildCount();
            for(int j = 0; j < pageCount; j++)
            {
                if(viewParent == getPageAt(j)){
                    return j;
                }
            }
            
        }
        return -1;
    }

    /**
     * Compares each page's center with the screen center in unbounded coordinates; with cycle
     * scrolling the virtual pages -1 and count, copies of the last and first pages, are also
     * candidates, so the result can lie outside 0..count-1 for snapToPage to wrap. When two pages
     * are equally close, the one whose index is nearer mCurrentPage wins.
     */
    int getPageNearestToCenterOfScreen()
    {
        int i;
        int minDistance;
        int screenCenter;
        int closestPage;
        int firstPage;
        int lastPage;
        i = getChildCount();
        firstPage = mCycleScroll?(-1):0;
        lastPage = mCycleScroll?i:(i-1);
        minDistance = 0;
        // Holds the smallest center distance found so far, starting at Integer.MAX_VALUE so the
        // first page always qualifies.
        closestPage = 2147483647;
        screenCenter = mUnboundedScrollX + getMeasuredWidth() / 2;
        int targetPage = -1;
        int count;
        for(count=firstPage; count<=lastPage; count++){
            int distanceFromCurrentPage = Math.abs(count - mCurrentPage);
            int realIdx = mod(count, i);
            View v = getPageAt(realIdx);
    		int pageCenter = getScaledMeasuredWidth(v)/2 + getChildOffset(realIdx);
            // (count - realIdx) / i is -1 for virtual page -1, 1 for virtual page count and 0
            // otherwise, shifting that copy's center by one cycle.
            int delta = Math.abs((count - realIdx)/i * mCycleX + pageCenter - screenCenter);
            if ((delta < closestPage) ||
                    (delta == closestPage && distanceFromCurrentPage < minDistance)) {
            	minDistance = distanceFromCurrentPage;
                closestPage = delta;
                targetPage = count;
            }
        }
        return targetPage;
    }

    /**
     * A page's inset is the left padding, or, when centering, the left padding plus half the spare
     * padded width; e.g. a 1080 px view with 20 px side padding and a 900 px page gives 20 + (1080
     * - 40 - 900) / 2 = 90.
     */
    protected int getRelativeChildOffset(int i)
    {
        int j = 0;
        if (mChildRelativeOffsets != null && mChildRelativeOffsets[i] != -1) {
            j = mChildRelativeOffsets[i];
        } else {
                int paddingVertical = getPaddingRight() + getPaddingLeft();
                int paddingHorizontal = getPaddingLeft();

                j = paddingHorizontal;
                if (mCenterPagesHorizontally) {
                    j = paddingHorizontal + (getMeasuredWidth() - paddingVertical - getChildWidth(i)) / 2;
                }

            if (mChildRelativeOffsets != null) {
                mChildRelativeOffsets[i] = j;
            }
        }
        return j;
    }

    /**
     * Same rule as getChildWidth but takes the view directly: the measured width, raised to
     * mMinimumWidth.
     */
    protected int getScaledMeasuredWidth(View v)
    {
        int measuredWidth = v.getMeasuredWidth();
        int j;
        if (mMinimumWidth > measuredWidth) {
            j = mMinimumWidth;
        } else {
            j = measuredWidth;
        }

        return j;
    }

    /**
     * Signed distance of the screen center from the center the page has when resting, in units of
     * page width plus spacing, clamped to -1..1; e.g. 1000 px pages, no spacing or inset and a
     * 1000 px screen put page 1's resting center at 1500, so a screen center of 2000 gives 0.5.
     */
    protected float getScrollProgress(int screenCenter, View v, int page)
    {
        int halfScreenSize = getMeasuredWidth() / 2;
        float f4;
        int count = getChildCount();
        if(mCycleScroll){
            int realIdx = mod(page, count);
            int idx = (page - realIdx) / count;
            int totalDistance = getScaledMeasuredWidth(v) + mPageSpacing;
            float scrollProgress = (screenCenter - 
            							(halfScreenSize + getChildOffset(realIdx) - getRelativeChildOffset(realIdx) + (idx * mCycleX))
            						)/(totalDistance * 1.0F);
            scrollProgress = Math.min(scrollProgress, 1.0F);
            scrollProgress = Math.max(scrollProgress, -1.0F);
            f4 = scrollProgress;
        } else {
            int totalDistance = getScaledMeasuredWidth(v) + mPageSpacing;
            float scrollProgress = (screenCenter - 
    										(halfScreenSize + getChildOffset(page) - getRelativeChildOffset(page))
    									)/(totalDistance * 1.0F);
            scrollProgress = Math.min(scrollProgress, 1.0F);
            scrollProgress = Math.max(scrollProgress, -1.0F);
            f4 = scrollProgress;
        }
        return f4;
    }

    protected void getVisiblePages(int[] range)
    {
        getVisiblePages(range, false);
    }

    /**
     * Fills range with the first and last page index that overlap the viewport; useLeft chooses
     * layout positions from getLeft over getX, which includes any translation. Without cycle
     * scrolling it steps right from page 0 past pages that end left of the scroll, then extends
     * while pages start before the right edge; with cycle scrolling the scroll is first brought
     * into one cycle and the indices may be negative or past the last page.
     */
    protected void getVisiblePages(int[] range, boolean useLeft)
    {
    	final int pageCount = getChildCount();
    	if (pageCount > 0) {
            final int pageWidth = getMeasuredWidth();

        	View child;

        	int visibleLeftEndX = 0, visiblePage = 0;

            if(mCycleScroll){
            	int currentPage = 0, targetPage = 0, count = 0;
            	int scrollX = getScrollX();
                int startX = getChildOffset(currentPage) - getRelativeChildOffset(currentPage);
            	// Brings the scroll x into one cycle, above page 0's resting scroll and at most
            	// mCycleX.
            	while(scrollX < startX){
            		scrollX += mCycleX;
            	}
            	while(scrollX > mCycleX){
            		scrollX -= mCycleX;
            	}
            	
            	child = getPageAt(mod(currentPage - 1, pageCount));
                visiblePage = (currentPage - 1 - mod(currentPage - 1, pageCount)) / pageCount;
                currentPage = 0;
            	// Steps left while the previous page, wrapped and shifted by its cycle, still ends
            	// to the right of the viewport's left edge, so the first visible index can become
            	// negative.
            	while(child.getX() + child.getWidth() + visiblePage * mCycleX > scrollX){
            		currentPage --;

                	child = getPageAt(mod(currentPage - 1, pageCount));
                    visiblePage = (currentPage - 1 - mod(currentPage - 1, pageCount)) / pageCount;
            	}
            	visibleLeftEndX = currentPage;

            	child = getPageAt(mod(visibleLeftEndX, pageCount));
            	while(visibleLeftEndX >= 0 && visibleLeftEndX < (pageCount - 1) 
            			&& ((useLeft ? child.getLeft() : child.getX()) + child.getWidth() <= scrollX)){
                	visibleLeftEndX ++;
                	child = getPageAt(visibleLeftEndX);
            	}
            	targetPage = Math.max(0, visibleLeftEndX);

            	child = getPageAt(mod(targetPage + 1, pageCount));
                count = (targetPage + 1 - mod(targetPage + 1, pageCount)) / pageCount;

            	// Extends right while the next page, possibly a copy in the next cycle, starts
            	// before the viewport's right edge.
            	while((useLeft ? child.getLeft() : child.getX()) + count * mCycleX < (scrollX + pageWidth)){
            		targetPage ++;

            		child = getPageAt(mod(targetPage + 1, pageCount));
                    count = (targetPage + 1 - mod(targetPage + 1, pageCount)) / pageCount;
            	}	
            	visiblePage = targetPage;
            } else {
                child = getPageAt(0);
                visibleLeftEndX = 0;

                while (visibleLeftEndX < (pageCount - 1) && 
                		((useLeft ? child.getLeft() : child.getX()) + child.getWidth() <= getScrollX())) {
                	visibleLeftEndX ++;
                	child = getPageAt(visibleLeftEndX);
                }

                // When the left end is already the last page this fetch goes past the end, but the
                // loop below tests the index before it uses the child.
                child = getPageAt(visibleLeftEndX + 1);
                int visibleRightEndX = visibleLeftEndX;

                while (visibleRightEndX < (pageCount - 1)
                		&& ((useLeft ? child.getLeft() : child.getX()) < (getScrollX() + pageWidth))) {
                	visibleRightEndX ++;
                	child = getPageAt(visibleRightEndX + 1);
                }
                visiblePage = visibleRightEndX;
            }
            range[0] = visibleLeftEndX;
            range[1] = visiblePage;
    	} else {
	        // No pages gives -1 for both ends, which dispatchDraw treats as nothing to draw.
	        range[0] = -1;
	        range[1] = -1;
    	}
    }

    /**
     * Unlike the accelerated and damped styles, this moves the real scroll to mOverScrollX, so
     * content visibly slides past the edge by half the raw amount, capped at half the width; with
     * a 1000 px width, -300 gives -150, and 1200 past the end is capped at mMaxScrollX + 500.
     */
    protected void halfOverScroll(float amount) {
        int screenSize = getMeasuredWidth();

        float f = OVERSCROLL_HALF_FACTOR * (amount / screenSize);

        if (f == 0) {
            return;
        }

        // Clamp this factor, f, to -0.5 <= f <= 0.5
        if (Math.abs(f) >= OVERSCROLL_HALF_FACTOR) {
            f /= Math.abs(f);
            f *= OVERSCROLL_HALF_FACTOR;
        }

        int overScrollAmount = Math.round(f * screenSize);
        if (amount < 0) {
            mOverScrollX = overScrollAmount;
        } else {
            mOverScrollX = overScrollAmount + mMaxScrollX;
        }
        // The vertical scroll is reset to 0 here rather than preserved.
        super.scrollTo(mOverScrollX, 0);
        invalidate();
    }

    protected int indexToPage(int index) {
        return index;
    }

    /**
     * Builds the scroller with the cubic ScrollInterpolator and converts the velocity constants to
     * pixels using the screen density.
     */
    protected void init() {
        mScrollerInterpolator = new ScrollInterpolator();
        mScroller = new CustomizeScroller(getContext(), mScrollerInterpolator);
        mCurrentPage = 0;
        mCenterPagesVertically = true;

        ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        mTouchSlop = viewConfiguration.getScaledTouchSlop();
        mPagingTouchSlop = viewConfiguration.getScaledPagingTouchSlop();
        mMaximumVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
        mDensity = getResources().getDisplayMetrics().density;


        mFlingThresholdVelocity = (int) (FLING_THRESHOLD_VELOCITY * mDensity);
        mMinFlingVelocity = (int) (MIN_FLING_VELOCITY * mDensity);
        mMinSnapVelocity = (int) (MIN_SNAP_VELOCITY * mDensity);

        setOnHierarchyChangeListener(this);

        // The system touch slop read above is replaced by fixed values chosen by density: 6 up to
        // 1, 12 above 1, 18 above 2 and 24 above 3, so a density of exactly 2.0 gives 12 and 3.0
        // gives 18.
        mTouchSlop = 6;

        if (mDensity > 1) {
            mTouchSlop = 12;
        } 
        if (mDensity > 2){
            mTouchSlop = 18;
        } 
        if (mDensity > 3){
            mTouchSlop = 24;
        }

    }

    /**
     * Scrolls by the distance the finger moved since mLastMotionX, plus the carried fraction; a
     * finger moving left gives a positive step toward higher pages, e.g. last x 100, remainder 0.4
     * and current x 97.2 give a step of 3.2, a scroll of 3 px and a new remainder of about 0.2.
     */
    protected void initiateScroll(MotionEvent motionevent)
    {
        float f = motionevent.getX(motionevent.findPointerIndex(mActivePointerId));
        float f1 = mLastMotionX + mLastMotionXRemainder - f;
        mTotalMotionX = mTotalMotionX + Math.abs(f1);

        // Under one pixel nothing is applied and mLastMotionX keeps its value, so the movement
        // adds into the next event's delta.
        if(Math.abs(f1) >= 1.0F){
            mTouchX = f1 + mTouchX;
            mSmoothingTime = (float)System.nanoTime() / NANOTIME_DIV;
            scrollBy((int)f1, 0);

            mLastMotionX = f;
            mLastMotionXRemainder = f1 - (float)(int)f1;

            // Without cycle scrolling or over-scroll, a drag past either end stops at once: touch
            // state is reset, the page nearest the center is adopted without animation and the
            // parent may intercept again, so an enclosing scroller can take over the gesture.
            if (!mCycleScroll && !mAllowOverScroll && (mTouchX < 0.0F || mTouchX > (float)mMaxScrollX)){
                mTouchState = TOUCH_STATE_REST;
                mAllowLongPress = false;
                mChildScrollChance = false;
                mActivePointerId = INVALID_POINTER;
                releaseVelocityTracker();
                setCurrentPage(getPageNearestToCenterOfScreen());
                mNextPage = INVALID_PAGE;

                pageEndMoving();

                getParent().requestDisallowInterceptTouchEvent(false);
            }
        } else {
            awakenScrollBars();
        }
    }

    /**
     * Recreates both caches at the current child count, filled with -1; it must run whenever
     * pages, sizes, padding or spacing change, because cached offsets are never refreshed
     * otherwise.
     */
    protected void invalidateCachedOffsets() {
        int count = getChildCount();
        if (count == 0) {
            mChildOffsets = null;
            mChildRelativeOffsets = null;
            return;
        }

        mChildOffsets = new int[count];
        mChildRelativeOffsets = new int[count];
        for (int i = 0; i < count; i++) {
            mChildOffsets[i] = -1;
            mChildRelativeOffsets[i] = -1;
        }
    }

    /**
     * mMaxScrollX is the last page's resting scroll, and mCycleX runs from page 0's inset to past
     * the last page plus one spacing; e.g. three 1000 px pages, 20 px spacing and no inset give
     * 2040 and 3060. The offset caches must be rebuilt before this runs.
     */
    protected void invalidateScrollData(){
    	int pageCount = getChildCount();
        if(pageCount > 0){
            mMaxScrollX= getChildOffset(pageCount - 1) - getRelativeChildOffset(pageCount - 1);
            mCycleX = getChildOffset(pageCount - 1) 
            		+ getScaledMeasuredWidth(getPageAt(pageCount - 1)) 
            		+ mPageSpacing - getRelativeChildOffset(0);
        } else {
            mMaxScrollX= 0;
            mCycleX = 0;
        }
    }

    protected boolean isPageMoving() {
        return mIsPageMoving;
    }

    /**
     * With f fixed at 1 the curve also yields 1, so the result is exactly OVERSCROLL_DAMP_FACTOR,
     * the largest fraction of the width that dampedOverScroll produces.
     */
    protected float maxOverScroll() {
        float f = 1.0f;
        f /= Math.abs(f);
        f = OVERSCROLL_DAMP_FACTOR * f * overScrollInfluenceCurve(Math.abs(f));
        return f;
    }
    
    /**
     * Always returns a value in 0..denominator-1, e.g. mod(-1, 4) is 3 where -1 % 4 would be -1; a
     * zero denominator returns 0 instead of throwing, which covers a pager with no pages.
     */
    public int mod(int numerator, int denominator){
    	return (denominator == 0) ? 0 : ( numerator % denominator + denominator ) % denominator;
    }

    /**
     * executeChangePage is true for snaps and for the commit at the end of a snap, and false for
     * jumps without animation.
     */
    protected void notifyPageSwitchListener(boolean executeChangePage) {
        if (mPageSwitchListener != null) {
            mPageSwitchListener.onPageSwitch(getPageAt(mCurrentPage), mCurrentPage, executeChangePage);
        }
    }

    /**
     * After the first layout a new page is measured and laid out at once so the offsets rebuilt
     * below use its real width; before that the normal first pass does it. The caches are rebuilt
     * before the scroll data because the latter reads them.
     */
    public void onChildViewAdded(View view, View view2) {
        mForceScreenScrolled = true;
        if(!mFirstLayout){
            reMeasureImmediately();
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
        invalidate();
        invalidateCachedOffsets();
        invalidateScrollData();
        updateIndicator();
        // Cycle scrolling needs at least two pages.
        mCycleScroll = mEnableCycleScroll && (getChildCount() > 1);
    }

    public void onChildViewRemoved(View view, View view2) {
        mForceScreenScrolled = true;
        invalidate();
        invalidateCachedOffsets();
        invalidateScrollData();

        updateIndicator();

        // After a removal, platform versions below API 18 need at least three pages for cycle
        // scrolling.
        int sdk = Build.VERSION.SDK_INT;
        if(sdk < 18){
            mCycleScroll = mEnableCycleScroll && (getChildCount() > 2);
        } else {
        	mCycleScroll = mEnableCycleScroll && (getChildCount() > 1);
        }
    }

    /**
     * Decides whether to take the gesture from the pages: it returns true once a drag starts or a
     * down catches a running snap, and while a snap animates with second moves disabled it never
     * intercepts.
     */
    public boolean onInterceptTouchEvent(MotionEvent motionevent) {
        acquireVelocityTrackerAndAddMovement(motionevent);

        if(getChildCount() <= 0){
            return super.onInterceptTouchEvent(motionevent);
        } else {

        if (mScroller.isFinished() || mPageSecondlyMoveEnable) {
            int k = motionevent.getAction();
            // A drag already under way keeps the gesture without further checks.
            if ((k & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE
                    && mTouchState == TOUCH_STATE_SCROLLING) {
                return true;
            }

            switch (k & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_MOVE:
                    if (mActivePointerId != INVALID_POINTER) {
                        determineScrollingStart(motionevent);
                        break;
                    }
                    // Without an active pointer the down event was missed, so treat this move as a down.

                case MotionEvent.ACTION_DOWN: 
                	final float x = motionevent.getX();
                    final float y = motionevent.getY();
                    mDownMotionX = x;
                    mLastMotionX = x;
                    mLastMotionY = y;
                    mLastMotionXRemainder = 0.0f;
                    mTotalMotionX = 0.0f;
                    mActivePointerId = motionevent.getPointerId(0);
                    mAllowLongPress = true;
                    mChildScrollChance = false;

                    // A down on a snap that is finished or within half the slop of its end stops
                    // it and jumps to the end so the touch goes to the page; otherwise the down
                    // catches the moving pages and the view intercepts at once.
                    int xDist = Math.abs(mScroller.getFinalX() - mScroller.getCurrX());
                    boolean finishedScrolling = (mScroller.isFinished() || xDist < mTouchSlop / 2);

                    if (finishedScrolling) {
                        mTouchState = TOUCH_STATE_REST;
                        mScroller.abortAnimation();

                        if (xDist != 0) {
                            scrollTo(mScroller.getFinalX(), mScroller.getFinalY());
                        }
                    } else {
                        mTouchState = TOUCH_STATE_SCROLLING;
                    }

                    if (excludeEdgeTouch()) {
                        // The edge band is 25 px wide on each side.
                        if (x < 25f || x > getWidth() - 25) {
                            return true;
                        }
                    }

                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: 
                    mTouchState = TOUCH_STATE_REST;
                    mAllowLongPress = false;
                    mChildScrollChance = false;
                    mActivePointerId = INVALID_POINTER;
                    releaseVelocityTracker();
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    onSecondaryPointerUp(motionevent);
                    break;
            }
            // While dragging, ancestors are asked not to intercept, so an enclosing scroller
            // cannot take the gesture.
            if(mTouchState == TOUCH_STATE_SCROLLING){
	            getParent().requestDisallowInterceptTouchEvent(true);
            }

            // Any state other than rest sends the rest of the gesture to onTouchEvent.
            return mTouchState != TOUCH_STATE_REST;

        } else {
               return false; 
           }

        }
    }

    /**
     * Places visible pages left to right from page 0's inset, each advancing by its scaled width
     * plus spacing; GONE pages are skipped and take no space. The first layout with a valid
     * current page jumps straight to that page's scroll with the scrollbar disabled for the jump.
     */
    protected void onLayout(boolean flag, int i, int j, int k, int l) {
        int hPadding = getPaddingTop() + getPaddingBottom();
        int childCount = getChildCount();

        int offsetX = childCount > 0 ? getRelativeChildOffset(0) : 0;

        for (int i1 = 0; i1 < childCount; i1++) {
            View page = getPageAt(i1);
            if (page.getVisibility() != GONE) {
                final int pageWidth = getScaledMeasuredWidth(page);
                final int pageHeight = page.getMeasuredHeight();
                int childTop = getPaddingTop();

                if (mCenterPagesVertically) {
                    childTop += ((getMeasuredHeight() - hPadding - pageHeight) / 2);
                }

                // The right edge uses the measured width, while the advance uses the width raised
                // to mMinimumWidth.
                page.layout(offsetX, childTop, offsetX + page.getMeasuredWidth(), childTop + pageHeight);
                offsetX += pageWidth + mPageSpacing;
            }

        }

        if (mFirstLayout && mCurrentPage >= 0 && mCurrentPage< getChildCount()) {
            setHorizontalScrollBarEnabled(false);
            updateCurrentPageScroll();
            setHorizontalScrollBarEnabled(true);
            mFirstLayout = false;
        }
    }

    /**
     * Each page is measured against the padded size: WRAP_CONTENT becomes AT_MOST, positive sizes
     * are capped at the available space, and any other value, such as MATCH_PARENT, fills it
     * exactly.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // The width must be exact.
        if(widthMode != MeasureSpec.EXACTLY){
            throw new IllegalStateException("Workspace can only be used in EXACTLY mode.");
        }
        // With a zero size nothing is measured and the caches keep their old contents.
        if(widthSize <= 0 || heightSize <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int vPadding = getPaddingTop() + getPaddingBottom();
        int hPadding = getPaddingLeft() + getPaddingRight();
        int count = getChildCount();
		int maxHeight = 0;
        for (int childIndex = 0; childIndex < count; childIndex++ ){
        	int childWidthMeasureSpec;
        	int childHeightMeasureSpec;
        	int childMaxWidth = widthSize - hPadding;
        	int childMaxHeight = heightSize - vPadding;
        	
        	View child = getPageAt(childIndex);
        	LayoutParams lp = child.getLayoutParams();
        	
        	if (lp.width == LayoutParams.WRAP_CONTENT) {
                childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                        childMaxWidth, MeasureSpec.AT_MOST);
	        } else if (lp.width > 0) {
                childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                                Math.min(childMaxWidth, lp.width),
                                MeasureSpec.EXACTLY);
	        } else {
                childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                        childMaxWidth,
                        MeasureSpec.EXACTLY);
	        }

            if (lp.height == LayoutParams.WRAP_CONTENT) {
            	childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                                childMaxHeight, MeasureSpec.AT_MOST);
            } else if (lp.height > 0) {
            	childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                                Math.min(childMaxHeight, lp.height),
                                MeasureSpec.EXACTLY);
            } else {
            	childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                        childMaxHeight,
                        MeasureSpec.EXACTLY);
            }

            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }

        // In AT_MOST mode the height wraps the tallest page plus vertical padding; otherwise the
        // given height is used.
        setMeasuredDimension(
                    widthSize,
                (heightMode != MeasureSpec.AT_MOST) ? heightSize : maxHeight + vPadding
        );

        // Cached offsets depend on the sizes just measured, so they are rebuilt before the spacing
        // and scroll data that read them.
        invalidateCachedOffsets();

        // -1 is AUTOMATIC_PAGE_SPACING: the spacing becomes the larger of page 0's inset and the
        // room to its right, e.g. a 1080 px width, a 90 px inset and a 900 px page give max(90,
        // 90) = 90; setPageSpacing then rebuilds the caches again.
        if(count > 0 && (mPageSpacing == -1)){
            int leftMostOffset = getRelativeChildOffset(0);
            int spacing = Math.max(leftMostOffset, widthSize - leftMostOffset - getChildAt(0).getMeasuredWidth());
            setPageSpacing(spacing);
        }

        invalidateScrollData();
        updateIndicator();
    }

    /**
     * Subclass hooks for the moving lifecycle; the base end hook refreshes the indicator to the
     * settled page.
     */
    protected void onPageBeginMoving()
    {
    }

    protected void onPageEndMoving()
    {
        updateIndicator();
    }

    /**
     * Receives the page a snap is heading to, or the page just set or committed.
     */
    protected void onPagePeddingChanged(int currentPage){
    }

    /**
     * Called when movement starts again before the previous movement ended, such as a drag
     * catching a running snap.
     */
    protected void onPageSecondlyBeginMoving(){
    }

    /**
     * Focus goes to the page being snapped to, if any, otherwise to the current page.
     */
    protected boolean onRequestFocusInDescendants(int i, Rect rect) {
        int j;
        View view;
        if (mNextPage != INVALID_PAGE)
            j = mNextPage;
        else
            j = mCurrentPage;
        view = getPageAt(j);
        return view != null ? view.requestFocus(i, rect) : false;
    }

    /**
     * Handles the gesture once intercepted or when no page consumed it; with pages present it
     * always returns true so the whole gesture stays here.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
        if(getChildCount() <= 0){
            return super.onTouchEvent(event);
        }
        acquireVelocityTrackerAndAddMovement(event);

        // With second moves disabled, touches during a snap are consumed and ignored.
        if (!mScroller.isFinished() && !mPageSecondlyMoveEnable) {
            return true;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }

                mDownMotionX = event.getX();
                mLastMotionX = mDownMotionX;
                mLastMotionXRemainder = 0.0f;
                mTotalMotionX = 0.0f;
                mActivePointerId = event.getPointerId(0);

                // Scrolling state on a down means onInterceptTouchEvent caught a running snap, so
                // moving starts again.
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    pageBeginMoving();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    initiateScroll(event);
                } else {
                	determineScrollingStart(event);
                }
                break;

            case MotionEvent.ACTION_UP:
            	if ((mTouchState == TOUCH_STATE_SCROLLING)) {
                	// Release velocity is in pixels per second capped at the system maximum; the
                	// drag delta is measured from the down point.
                	final int activePointerId = mActivePointerId;
                	final int pointerIndex = event.findPointerIndex(activePointerId);
                	final float x = event.getX(pointerIndex);
            		final VelocityTracker velocityTracker = mVelocityTracker;
                    velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int velocityX = (int) velocityTracker.getXVelocity(activePointerId);
                	int delta = (int) (x - mDownMotionX);
                    int pageWidth = getScaledMeasuredWidth(getPageAt(mCurrentPage));
                    // E.g. 1000 px pages and a 450 px drag are significant, since 450 > 400; a
                    // positive delta or velocity means the finger moved right, toward the previous
                    // page.
                    boolean isSignificantMove = Math.abs(delta) > pageWidth *
                            SIGNIFICANT_MOVE_THRESHOLD;

            		mTotalMotionX += Math.abs(mLastMotionX + mLastMotionXRemainder - x);

                    boolean isFling = mTotalMotionX > MIN_LENGTH_FOR_FLING && Math.abs(velocityX) > mFlingThresholdVelocity;

                    boolean returnToOriginalPage = false;
                    // Dragged past a third of the page but flung back the other way: the snap
                    // target stays the current page.
                    if (Math.abs(delta) > pageWidth * RETURN_TO_ORIGINAL_PAGE_THRESHOLD &&
                            Math.signum(velocityX) != Math.signum(delta) && isFling) {
                        returnToOriginalPage = true;
                    }

                    int finalPage;
                    // The previous page is chosen by a slow significant right drag or a rightward
                    // fling, the next page by the mirror case, each only if cycle scrolling is on
                    // or a neighbour exists; otherwise the nearest page wins. E.g. on page 2 a
                    // -500 px drag with velocity -100 is no fling but significant, so page 3 is
                    // chosen.
                    if (((isSignificantMove && delta > 0 && !isFling) ||
                            (isFling && velocityX > 0)) && (mCycleScroll || mCurrentPage > 0)) {
                        finalPage = returnToOriginalPage ? mCurrentPage : mCurrentPage - 1;
                        snapToPageWithVelocity(finalPage, velocityX);
                    } else if (((isSignificantMove && delta < 0 && !isFling) ||
                            (isFling && velocityX < 0)) && (mCycleScroll || mCurrentPage < getChildCount() - 1)) {
                        finalPage = returnToOriginalPage ? mCurrentPage : mCurrentPage + 1;
                        snapToPageWithVelocity(finalPage, velocityX);
                    } else {
                        snapToDestination();
                    }

            	} else if (mTouchState == TOUCH_STATE_PREV_PAGE) {
                    // at this point we have not moved beyond the touch slop
                    // (otherwise mTouchState would be TOUCH_STATE_SCROLLING), so
                    // we can just page
                    int nextPage = Math.max(0, mCurrentPage - 1);
                    if (nextPage != mCurrentPage) {
                        snapToPage(nextPage);
                    } else {
                        snapToDestination();
                    }
                } else if (mTouchState == TOUCH_STATE_NEXT_PAGE) {
                    // at this point we have not moved beyond the touch slop
                    // (otherwise mTouchState would be TOUCH_STATE_SCROLLING), so
                    // we can just page
                    int nextPage = Math.min(getChildCount() - 1, mCurrentPage + 1);
                    if (nextPage != mCurrentPage) {
                        snapToPage(nextPage);
                    } else {
                        snapToDestination();
                    }
            	} else {
                    // A tap without a drag resettles only if the view was left between pages, then
                    // goes to onUnhandledTap.
                    if (getCurrentPageScroll() != getScrollX()) {
                        snapToDestination();
                    }
                    onUnhandledTap(event);
                }
            	
            	// Every release path ends at rest with the pointer cleared and the tracker
            	// recycled.
            	mTouchState = TOUCH_STATE_REST;
                mActivePointerId = INVALID_POINTER;
                releaseVelocityTracker();
                break;

            case MotionEvent.ACTION_CANCEL:
            	// Only a drag in progress needs resettling on cancel.
            	if(mTouchState == TOUCH_STATE_SCROLLING){
            		snapToDestination();
            	}
            	
            	mTouchState = TOUCH_STATE_REST;
                mActivePointerId = INVALID_POINTER;
                releaseVelocityTracker();

                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(event);
                break;
        }

        return true;
    }

    protected void onUnhandledTap(MotionEvent event) {
    }

    /**
     * Over-scroll uses the half style by default; subclasses may override it to use the damped or
     * accelerated style.
     */
    protected void overScroll(float amount) {
        halfOverScroll(amount);
    }

    /**
     * The first call of a movement fires onPageBeginMoving; any further call before pageEndMoving
     * fires onPageSecondlyBeginMoving instead.
     */
    protected void pageBeginMoving() {
        if(!mIsPageMoving){
        	mIsPageMoving = true;
            onPageBeginMoving();
        } else {
            onPageSecondlyBeginMoving();
        }
    }

    protected void pageEndMoving(){
        if(mIsPageMoving){
            mIsPageMoving = false;
            onPageEndMoving();
        }
    }

    /**
     * Re-measures at the current size with EXACTLY for both axes, which satisfies onMeasure's
     * width check.
     */
    public void reMeasureImmediately(){
        measure(
        		MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
        		MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY)
        );
    }

    /**
     * Whenever a descendant disallows interception, the current page's long press is cancelled
     * before the request goes up the tree.
     */
    public void requestDisallowInterceptTouchEvent(boolean flag) {
        if (flag) {
            getPageAt(mCurrentPage).cancelLongPress();
        }
        super.requestDisallowInterceptTouchEvent(flag);
    }

    /**
     * Alpha is 1 - |progress|: a centered page is opaque and a page one full step away is
     * transparent. During over-scroll no alpha is changed, so pages keep their last values.
     */
    protected void screenScrolled(int screenCenter){
        boolean isInOverScroll = mOverScrollX < 0 || mOverScrollX > mMaxScrollX;

        if(mFadeInAdjacentScreens && !isInOverScroll){
            for(int i = 0; i < getChildCount(); i++){
                View page = getChildAt(i);
                if(page != null){
                    float scrollProgress = getScrollProgress(screenCenter, page, i);
                    float alpha = 1 - Math.abs(scrollProgress);
                    page.setAlpha(alpha);
                }
            }
            invalidate();
        }
    }

    /**
     * Adds to mUnboundedScrollX instead of getScrollX, so distance removed by wrapping or clamping
     * is not lost across moves.
     */
    public void scrollBy(int x, int y) {
        scrollTo(mUnboundedScrollX + x, getScrollY() + y);
    }

    /**
     * Steps from the page being snapped to, so repeated calls during a snap keep advancing; with
     * cycle scrolling the target can become -1, which snapToPage wraps.
     */
    public void scrollLeft(){
    	int scrollIdx = getNextPage();
        if(mCycleScroll || scrollIdx > 0){
        	scrollIdx --;
            snapToPage(scrollIdx);
        }
    }

    public void scrollRight(){
    	int scrollIdx = getNextPage();
    	if(mCycleScroll || scrollIdx < (getChildCount() - 1)){
    		scrollIdx ++;
            snapToPage(scrollIdx);
    	}
    }

    /**
     * All scrolling passes through here. With cycle scrolling, x wraps into one cycle, e.g.
     * mCycleX 3060 and x -100 scroll to 2960; otherwise x is clamped to 0..mMaxScrollX or the
     * excess goes to overScroll.
     */
    public void scrollTo(int x, int y) {
        if (mCycleScroll && mCycleX > 0) {
        	mUnboundedScrollX = x;
        	x = mod(x, mCycleX);
            mOverScrollX = x;
            super.scrollTo(x, y);
        } else {
            mUnboundedScrollX = x;
            if (x < 0) {
                if (mAllowOverScroll) {
                    overScroll(x);
                } else {
                    super.scrollTo(0, y);
                }
            } else if (x > mMaxScrollX) {
                if (mAllowOverScroll) {
                    overScroll(x - mMaxScrollX);
                } else {
                    super.scrollTo(mMaxScrollX, y);
                }
            } else {
                mOverScrollX = x;

                super.scrollTo(x, y);
            }
        }

        // Without cycle scrolling x is still the requested value here, so mTouchX can lie outside
        // the bounds for initiateScroll's edge check.
        mTouchX = x;
        mSmoothingTime = System.nanoTime() / NANOTIME_DIV;
    }

    /**
     * Shifts every page's translation by the same amount the scroll jumps, so the pages stay where
     * they appear on screen while the current page changes.
     */
    protected void scrollToNewPageWithoutMovingPages(int newCurrentPage){
        final int newX = getChildOffset(newCurrentPage) - getRelativeChildOffset(newCurrentPage);
        final int delta = newX - getScrollX();
        final int pageCount = getChildCount();

        for (int i = 0; i < pageCount; i++) {
            View page = getPageAt(i);
            page.setX(page.getX() + delta);
        }
        setCurrentPage(newCurrentPage);
    }

    public void setAllowLongPress(boolean flag) {
        mAllowLongPress = flag;
    }

    public void setChildScrollFirst(boolean childScrollFirst) {
    	mChildScrollFirst = childScrollFirst;
    }

    /**
     * Stops any snap, clamps the index and jumps without animation; onPagePeddingChanged receives
     * the argument before clamping.
     */
    public void setCurrentPage(int currentPage)
    {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        if (getChildCount() == 0) {
        	return;
        }
        mCurrentPage = Math.max(0, Math.min(currentPage, getPageCount() - 1));
        updateCurrentPageScroll();
        updateIndicator();
        notifyPageSwitchListener(false);
        onPagePeddingChanged(currentPage);
        invalidate();
    }

    /**
     * Takes effect only with more than one page, and the child add and remove callbacks recompute
     * it.
     */
    public void setCycleScrollEnable(boolean enable)
    {
    	mEnableCycleScroll = enable;

    	mCycleScroll = mEnableCycleScroll 
    					&& (getChildCount() > 1);
    }

    protected void setDrawLeftPageFirst(boolean drawLeftPageFirst){
    	mDrawLeftPageFirst = drawLeftPageFirst;
    }

    public void setIndicator(PageIndicator pageIndicator) {
        mIndicator = pageIndicator;
        updateIndicator();
    }

    /**
     * The listener is stored and set on the pages present at the time of the call.
     */
    public void setOnLongClickListener(android.view.View.OnLongClickListener onlongclicklistener) {
    	mLongClickListener = onlongclicklistener;
    	int pageCount = getPageCount();
    	for(int i = 0; i < pageCount; i++){
    		getPageAt(i).setOnLongClickListener(onlongclicklistener);
    	}
    }

    public void setOverScrollEnable(boolean flag) {
        mAllowOverScroll = flag;
    }

    public void setPageSecondlyMoveEnable(boolean flag) {
    	mPageSecondlyMoveEnable = flag;
    }

    /**
     * Non-positive durations are ignored.
     */
    public void setPageSnapAnimDuration(int duration){
    	if(duration > 0){
        	mPageSnapAnimDuration = duration;
    	}
    }

    /**
     * Rebuilds the offset caches and scroll bounds for the new spacing.
     */
    public void setPageSpacing(int spacing) {
        mPageSpacing = spacing;
        invalidateCachedOffsets();
        invalidateScrollData();
    }

    /**
     * The new listener is told the current page at once, with executeChangePage false.
     */
    public void setPageSwitchListener(PageSwitchListener pageSwitchListener) {
        mPageSwitchListener = pageSwitchListener;
        if(mPageSwitchListener != null){
            mPageSwitchListener.onPageSwitch(getPageAt(mCurrentPage), mCurrentPage, false);
        }
    }

    /**
     * Pages with zero alpha are skipped by dispatchDraw unless every page is forced to draw.
     */
    protected boolean shouldDrawChild(View child){
    	return child.getAlpha() > 0;
    }

    public boolean shouldScrollWithEffect() {
        return false;
    }

    protected void snapToDestination(){
    	snapToPage(getPageNearestToCenterOfScreen(), mPageSnapAnimDuration);
    }

    protected void snapToPage(int currentPage) {
        snapToPage(currentPage, mPageSnapAnimDuration);
    }

    /**
     * Turns a possibly virtual page index into the scroll delta from mUnboundedScrollX; e.g. with
     * cycle scrolling, 4 pages of 1000 px and mCycleX 4000, page -1 maps to page 3 and a target of
     * -4000 + 3000 = -1000. Without cycle scrolling the index is clamped.
     */
    protected void snapToPage(int currentPage, int duration){
    	int startX = 0;
    	int realIdx = currentPage;
    	int pageCount = getPageCount();
    	if(mCycleScroll){
    		realIdx = mod(realIdx, pageCount);
    		startX = pageCount == 0 ? 0 : ((currentPage - realIdx)/pageCount) * mCycleX;
    	} else {
    		realIdx = Math.max(0, Math.min(currentPage, getChildCount() - 1));
    	}
    	startX += getChildOffset(realIdx) - getRelativeChildOffset(realIdx);
        int deltaX = startX - mUnboundedScrollX;
        snapToPage(realIdx, deltaX, duration);
    }

    /**
     * Records the target and starts the scroller from the unbounded position; a duration of 0
     * means |delta| milliseconds. The listener and indicator hear about the target at once, and
     * computeScroll reports again when the animation ends.
     */
    protected void snapToPage(int whichPage, int delta, int duration) {
        mNextPage = whichPage;

        View focusedChild = getFocusedChild();
        // Focus is cleared only when it sits on the page being left, so it does not stay on an
        // off-screen page.
        if (focusedChild != null && whichPage != mCurrentPage && focusedChild == getPageAt(mCurrentPage)) {
            focusedChild.clearFocus();
        }

        // During a drag the moving state was already begun when the drag started.
        if(mTouchState != TOUCH_STATE_SCROLLING){
        	pageBeginMoving();
        }

        awakenScrollBars(duration);
        int realDuration = duration == 0 ? Math.abs(delta) : duration;

        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }

        mScroller.startScroll(mUnboundedScrollX, 0, delta, 0, realDuration);

        notifyPageSwitchListener(true);
        onPagePeddingChanged(whichPage);

        invalidate();
        updateIndicator(mNextPage);
    }

    /**
     * Releases slower than mMinFlingVelocity use the standard duration; faster ones get a duration
     * from distance and speed, with the speed floored at mMinSnapVelocity and the result capped at
     * 600 ms. E.g. a 1000 px screen and a 500 px delta give a distance of 500, and 3000 px/s gives
     * 3 * round(166.67) = 501 ms.
     */
    protected void snapToPageWithVelocity(int whichPage, int velocity) {
    	if(Math.abs(velocity) < mMinFlingVelocity){
        	snapToPage(whichPage, mPageSnapAnimDuration);
    	} else {
	        int startX = 0;
	    	int targetPage = whichPage;
	    	int pageCount = getPageCount();
	    	if(mCycleScroll){
	    		targetPage = mod(targetPage, pageCount);
	    		startX = ((whichPage - targetPage) / pageCount) * mCycleX;
	    	} else {
	    		targetPage = Math.max(0, Math.min(whichPage, getChildCount() - 1));
	    	}
	    	int halfScreenSize = getMeasuredWidth() / 2;
	    	startX += getChildOffset(targetPage) - getRelativeChildOffset(targetPage);
	        int delta = startX - mUnboundedScrollX;
	        float distanceRatio = Math.min(1f, 1.0f * Math.abs(delta) / (2 * halfScreenSize));
	        float distance = halfScreenSize + halfScreenSize * distanceInfluenceForSnapDuration(distanceRatio);

	        int velocityAbs = Math.abs(velocity);
	        velocity = Math.max(mMinSnapVelocity, velocityAbs);
	        int duration = 3 * Math.round(1000 * Math.abs(distance / velocity));
	        duration = Math.min(duration, 600); 
	        snapToPage(targetPage, delta, duration);
    	}
    }

    /**
     * Jumps without animation and without the moving callbacks; nothing happens when the argument
     * already equals the current page.
     */
    public void snapeToPageImmediately(int new_page){
        if(new_page != mCurrentPage){
            if(!mScroller.isFinished()){
                mScroller.abortAnimation();
            }
        	mCurrentPage = Math.max(0, Math.min(new_page, getChildCount() - 1));
            int new_x = getChildOffset(mCurrentPage) - getRelativeChildOffset(mCurrentPage);
            scrollTo(new_x, 0);
            if(mIndicator != null){
                mIndicator.setLevel(mCurrentPage);
            }
            notifyPageSwitchListener(false);
            onPagePeddingChanged(mCurrentPage);
        }
    }

    /**
     * A non-positive frequency keeps the previous one; a repeated call posts a second copy, but
     * the first run removes all pending copies before reposting, so only one chain remains.
     */
    public void startAutoPlay(int frequency, AutoPlayDetermine determine){
    	if(frequency > 0){
    		mAutoPlayFrequency = frequency;
    	}
    	mAutoPlayDetermine = determine;
    	mAutoPlay = true;
    	postDelayed(autoPlayRun, mAutoPlayFrequency);
    }

    public void stopAutoPlay(){
    	removeCallbacks(autoPlayRun);
    	mAutoPlay = false;
    	mAutoPlayDetermine = null;
    }

    /**
     * Jumps to the current page's resting scroll, or 0 for an invalid page, and marks the scroller
     * finished there so touch handling sees no running animation.
     */
    protected void updateCurrentPageScroll() {
        int newX;
       
        if (mCurrentPage >= 0 && mCurrentPage < getPageCount()) {
        	newX = getChildOffset(mCurrentPage) - getRelativeChildOffset(mCurrentPage);
        } else {
            newX = 0;
        }
        scrollTo(newX, 0);
        mScroller.setFinalX(newX);
        mScroller.forceFinished(true);
    }

    public void updateIndicator() {
        updateIndicator(getPageCount(), getNextPage());
    }

    public void updateIndicator(int index){
        updateIndicator(getPageCount(), index);
    }

    /**
     * An index outside the range while pages exist leaves the indicator unchanged; no pages resets
     * it to level 0.
     */
    public void updateIndicator(int count, int index){
        if (mIndicator != null) {
            if (count > 0 && index >= 0 && index < count) {
                mIndicator.setLevel(count, index);
            } else if (count == 0) {
                mIndicator.setLevel(0);
            }
        }
    }


    /**
     * PREV_PAGE and NEXT_PAGE are handled on release in onTouchEvent as a direct step of one page.
     */
    protected static final int TOUCH_STATE_REST = 0;// 静止状态
    protected static final int TOUCH_STATE_SCROLLING = 1;// 滚动状态
    protected static final int TOUCH_STATE_PREV_PAGE = 2;// 上個页面
    protected static final int TOUCH_STATE_NEXT_PAGE = 3;// 下一个页面

    /**
     * Cubic ease-out over 0..1: 0.5 maps to 0.875, so snaps move fast at first and slow down near
     * the end.
     */
    protected static class ScrollInterpolator implements Interpolator {

        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t + 1;
        }
    }

    /**
     * Receives the page and index the view is on or heading to.
     */
    public interface PageSwitchListener {

        public void onPageSwitch(View newPage, int newPageIndex, boolean executeChangePage);
    }
    
    public static interface AutoPlayDetermine{
    	public boolean autoPlayEnable();
    }

    /**
     * Each run turns one page with scrollRight unless a finger is down, a page is moving or the
     * gate refuses, then reposts after the snap duration plus the delay so the animation can
     * finish first; it stops reposting once mAutoPlay is false. Without cycle scrolling,
     * scrollRight does nothing on the last page.
     */
    private Runnable autoPlayRun = new Runnable() {

        public void run() {
        	removeCallbacks(this);
        	if(mAutoPlay){
	        	if(!mUnderTouch && !mIsPageMoving){
	        		if(mAutoPlayDetermine == null || mAutoPlayDetermine.autoPlayEnable()){
	        			scrollRight();
	        		}
	        	}
        		postDelayed(this, mPageSnapAnimDuration + mAutoPlayFrequency);
        	}
        }
    };

}
