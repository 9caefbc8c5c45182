/*
 * Lays out a content view and a panel that slides over it, and moves the panel between collapsed,
 * expanded and hidden positions, by drag or on request. onMeasure takes the first two children as
 * content and panel, and sets mSlideRange to the panel height minus the visible strip. onLayout
 * places the panel at the top computed from mSlideOffset. Touches reach a ViewDragHelper, whose
 * callback turns each new panel top into an offset for the listeners and, once the panel rests,
 * into a PanelState. Before the first layout, state requests are only recorded, and onLayout
 * applies them.
 */
package velnedex.corp.sportsbook.client.ui.view.sliding_panel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import velnedex.corp.sportsbook.client.ui.UiTools;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Layout of two children: the first is the main content, the second the panel that slides over
 * it. Collapsed, only {@link #getPanelHeight()} pixels of the panel show at the layout's edge
 * (bottom by default); expanded, the whole panel shows. The panel is dragged by its drag view (the
 * whole panel when none is set) or, when its scrollable view can't scroll further in the drag
 * direction, by that view. While the panel slides, the main content is covered with the fade
 * colour in proportion to the slide offset (0 collapsed, 1 expanded).
 */
public class SlidingUpPanelLayout extends ViewGroup {

    private static final int DEFAULT_SHADOW_HEIGHT_DP = 4;
    /**
     * Scaled by the screen density in the constructor. ViewDragHelper reports slower release
     * velocities as zero, so onViewReleased then picks its target by position alone.
     */
    private static final int DEFAULT_MIN_FLING_VELOCITY = 400; // dips per second
    /**
     * Alpha 0x99 (153 of 255) is the fade at full expansion; drawChild scales it by the slide
     * offset.
     */
    private static final int DEFAULT_FADE_COLOR = 0x99000000;

    /**
     * Panel states; DRAGGING while the panel moves, by the user or settling
     */
    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        ANCHORED,
        HIDDEN,
        DRAGGING
    }

    public interface PanelSlideListener {
        /**
         * Called when the panel's position changes
         *
         * @param panel       the sliding panel
         * @param slideOffset new offset, 0 collapsed and 1 expanded
         */
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    /**
     * A copy-on-write list lets a listener add listeners from inside a callback without breaking
     * the loop that is notifying.
     */
    private final List<PanelSlideListener> mPanelSlideListeners = new CopyOnWriteArrayList<>();
    private final ViewDragHelper mDragHelper;
    private final Paint mCoveredFadePaint = new Paint();
    private final Rect mTmpRect = new Rect();

    private int mPanelHeight;
    private int mShadowHeight;
    private Drawable mShadowDrawable;
    private int mCoveredFadeColor = DEFAULT_FADE_COLOR;
    private int mCoveredFadeMarginBottom;
    private boolean mIsSlidingUp = true;
    /**
     * At 1 the anchor is the expanded position, so ANCHORED gives offset 1 and onViewReleased only
     * ever settles at 0 or 1.
     */
    private float mAnchorPoint = 1f;

    private View mMainView;
    private View mSlideableView;
    private View mDragView;
    private View mScrollableView;
    private ScrollableViewHelper mScrollableViewHelper = new ScrollableViewHelper();

    private PanelState mSlideState = PanelState.COLLAPSED;
    /**
     * 0 when collapsed, 1 when expanded, negative when hidden; onPanelDragged keeps it in step
     * with the panel's top.
     */
    private float mSlideOffset;
    private int mSlideRange;

    private boolean mTouchEnabled = true;
    /**
     * Set once a gesture is handed to the children or starts outside the drag area. Only the next
     * ACTION_DOWN clears it, and tryCaptureView refuses the panel while it is set.
     */
    private boolean mIsUnableToDrag;
    private boolean mIsTouchOnPanel;
    private float mInitialMotionX;
    private float mInitialMotionY;
    /**
     * True until the first onLayout, and true again after each attach or detach. While it is true,
     * setters skip requestLayout and setPanelState only records the state, as there are no
     * measured positions to animate between.
     */
    private boolean mFirstLayout = true;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mShadowHeight = UiTools.getPixelForDp(context, DEFAULT_SHADOW_HEIGHT_DP);
        updateShadowDrawable();
        setWillNotDraw(false);
        // Sensitivity 0.5 doubles ViewDragHelper's touch slop, so a drag must travel further
        // before the panel is captured.
        mDragHelper = ViewDragHelper.create(this, 0.5f, new DragHelperCallback());
        mDragHelper.setMinVelocity(DEFAULT_MIN_FLING_VELOCITY * getResources().getDisplayMetrics().density);
    }

    /**
     * @param gravity Gravity.BOTTOM to slide the panel up from the bottom, Gravity.TOP to slide it
     *                down from the top
     */
    public void setGravity(int gravity) {
        // Any gravity other than TOP is treated as bottom.
        mIsSlidingUp = gravity != Gravity.TOP;
        updateShadowDrawable();
        if (!mFirstLayout) {
            requestLayout();
        }
    }

    public void setPanelHeight(int height) {
        if (mPanelHeight == height) {
            return;
        }
        mPanelHeight = height;
        if (!mFirstLayout) {
            requestLayout();
        }
    }

    /**
     * @return height of the panel's part visible when collapsed
     */
    public int getPanelHeight() {
        return mPanelHeight;
    }

    /**
     * @return distance the panel moves between collapsed and expanded
     */
    public int getSlideRange() {
        return mSlideRange;
    }

    public void setShadowHeight(int height) {
        mShadowHeight = height;
        if (!mFirstLayout) {
            invalidate();
        }
    }

    public void setCoveredFadeColor(int color) {
        mCoveredFadeColor = color;
        invalidate();
    }

    /**
     * @param margin distance between the panel's edge and the end of the covered fade; a negative
     *               margin lets the fade reach under the panel (behind its rounded corners)
     */
    public void setCoveredFadeMarginBottom(int margin) {
        mCoveredFadeMarginBottom = margin;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled && mSlideableView != null && mSlideState != PanelState.HIDDEN;
    }

    /**
     * @param dragView view that drags the panel; null makes the whole panel the drag view
     */
    public void setDragView(View dragView) {
        mDragView = dragView;
    }

    /**
     * @param scrollableView view inside the panel that scrolls; the panel is dragged through it
     *                       only when it is scrolled to its edge
     */
    public void setScrollableView(View scrollableView) {
        mScrollableView = scrollableView;
    }

    public void setScrollableViewHelper(ScrollableViewHelper helper) {
        mScrollableViewHelper = helper;
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        mPanelSlideListeners.add(listener);
    }

    public PanelState getPanelState() {
        return mSlideState;
    }

    /**
     * Moves the panel to the given state, animated once the layout is laid out
     *
     * @param state EXPANDED, COLLAPSED, ANCHORED or HIDDEN
     */
    public void setPanelState(PanelState state) {
        // DRAGGING is only entered through drags and settling, so it can't be requested.
        if (state == null || state == PanelState.DRAGGING || state == mSlideState) {
            return;
        }
        // onLayout turns the recorded state into an offset through slideOffsetOf, so the panel
        // appears in place without animating.
        if (mFirstLayout || mSlideableView == null) {
            setPanelStateInternal(state);
            return;
        }
        // Hiding sets the panel INVISIBLE, so it must be made visible for the slide out of hiding
        // to be seen.
        if (mSlideState == PanelState.HIDDEN) {
            mSlideableView.setVisibility(View.VISIBLE);
            requestLayout();
        }
        smoothSlideTo(slideOffsetOf(state));
    }

    /**
     * HIDDEN is where the panel top lies one peek height beyond the collapsed top. With a range of
     * 400 and a peek height of 100, that is (collapsedTop - (collapsedTop + 100)) / 400 = -0.25.
     */
    private float slideOffsetOf(PanelState state) {
        switch (state) {
            case EXPANDED:
                return 1f;
            case ANCHORED:
                return mAnchorPoint;
            case HIDDEN:
                int hiddenTop = computePanelTopPosition(0) + (mIsSlidingUp ? mPanelHeight : -mPanelHeight);
                return computeSlideOffset(hiddenTop);
            case COLLAPSED:
            default:
                return 0f;
        }
    }

    private void setPanelStateInternal(PanelState state) {
        if (mSlideState == state) {
            return;
        }
        PanelState oldState = mSlideState;
        mSlideState = state;
        for (PanelSlideListener listener : mPanelSlideListeners) {
            listener.onPanelStateChanged(mSlideableView, oldState, state);
        }
    }

    /**
     * When the helper starts settling, computeScroll drives the frames and each move reaches
     * onPanelDragged. onViewDragStateChanged sets the final state once the helper is idle.
     */
    private void smoothSlideTo(float slideOffset) {
        if (!isEnabled() || mSlideableView == null) {
            return;
        }
        int panelTop = computePanelTopPosition(slideOffset);
        // smoothSlideViewTo returns false when the panel already sits at the target top.
        if (mDragHelper.smoothSlideViewTo(mSlideableView, mSlideableView.getLeft(), panelTop)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            // Already there: settle the state without an animation
            onPanelDragged(panelTop);
            updateStateFromOffset();
        }
    }

    /**
     * Any offset strictly between 0 and 1 maps to ANCHORED. The exact test against 0 works because
     * offsets come from integer tops, and the collapsed top gives a numerator of exactly 0.
     */
    private void updateStateFromOffset() {
        if (mSlideOffset >= 1f) {
            setPanelStateInternal(PanelState.EXPANDED);
        } else if (mSlideOffset == 0f) {
            setPanelStateInternal(PanelState.COLLAPSED);
        } else if (mSlideOffset < 0f) {
            setPanelStateInternal(PanelState.HIDDEN);
            mSlideableView.setVisibility(View.INVISIBLE);
        } else {
            setPanelStateInternal(PanelState.ANCHORED);
        }
    }

    /**
     * @return panel top for the given slide offset
     */
    private int computePanelTopPosition(float slideOffset) {
        // Sliding up, take a layout 1000 high with no padding, a peek height of 100 and a range of
        // 400: offset 0 gives top 900 and offset 1 gives 500. Sliding down with a 500-high panel,
        // offset 0 gives -400, so only the bottom 100 pixels show, and offset 1 gives 0.
        int slidingViewHeight = mSlideableView != null ? mSlideableView.getMeasuredHeight() : 0;
        int slidePixelOffset = (int) (slideOffset * mSlideRange);
        return mIsSlidingUp
                ? getMeasuredHeight() - getPaddingBottom() - mPanelHeight - slidePixelOffset
                : getPaddingTop() - slidingViewHeight + mPanelHeight + slidePixelOffset;
    }

    /**
     * Inverse of computePanelTopPosition: with the numbers above, sliding up, top 700 gives (900 -
     * 700) / 400 = 0.5. A zero range returns 0 instead of dividing by zero.
     */
    private float computeSlideOffset(int topPosition) {
        if (mSlideRange == 0) {
            return 0f;
        }
        int topBoundCollapsed = computePanelTopPosition(0);
        return mIsSlidingUp
                ? (float) (topBoundCollapsed - topPosition) / mSlideRange
                : (float) (topPosition - topBoundCollapsed) / mSlideRange;
    }

    private void onPanelDragged(int newTop) {
        // Only a move while the helper is dragging or settling sets DRAGGING. The direct call from
        // smoothSlideTo, with the helper idle, leaves the state to updateStateFromOffset.
        if (mSlideState != PanelState.DRAGGING && mDragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
            setPanelStateInternal(PanelState.DRAGGING);
        }
        mSlideOffset = computeSlideOffset(newTop);
        for (PanelSlideListener listener : mPanelSlideListeners) {
            listener.onPanelSlide(mSlideableView, mSlideOffset);
        }
        invalidate();
    }

    private void updateShadowDrawable() {
        // The dark end sits at the panel edge: at the bottom of the band above a bottom panel, and
        // at the top of the band below a top panel.
        mShadowDrawable = new GradientDrawable(
                mIsSlidingUp ? GradientDrawable.Orientation.BOTTOM_TOP : GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x20000000, Color.TRANSPARENT});
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reattaching resets mFirstLayout, so state requests made before the next layout are
        // recorded rather than animated.
        mFirstLayout = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mFirstLayout = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the full spec sizes whatever the mode, so wrap_content on this layout fills the
        // space offered.
        setMeasuredDimension(widthSize, heightSize);

        final int layoutWidth = widthSize - getPaddingLeft() - getPaddingRight();
        final int layoutHeight = heightSize - getPaddingTop() - getPaddingBottom();

        mMainView = getChildCount() > 0 ? getChildAt(0) : null;
        mSlideableView = getChildCount() > 1 ? getChildAt(1) : null;
        // A panel that starts HIDDEN is made INVISIBLE on its first measure, because no slide has
        // hidden it.
        if (mSlideableView != null && mSlideState == PanelState.HIDDEN && mFirstLayout) {
            mSlideableView.setVisibility(View.INVISIBLE);
        }

        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // Only a gone content view is skipped. A gone panel is still measured, which keeps
            // mSlideRange set.
            if (child.getVisibility() == GONE && i == 0) {
                continue;
            }
            int height = layoutHeight - lp.topMargin - lp.bottomMargin;
            final int width = layoutWidth - lp.leftMargin - lp.rightMargin;
            // With the panel hidden, no strip is reserved and the content takes the full height.
            if (child == mMainView && mSlideState != PanelState.HIDDEN) {
                // The main content ends where the collapsed panel starts
                height -= mPanelHeight;
            }
            // MATCH_PARENT gets exactly the space left after margins, WRAP_CONTENT gets at most
            // that space, and a fixed size gets exactly itself. Math.max keeps the height from
            // going negative when the peek height exceeds the space.
            int childWidthSpec = lp.width == LayoutParams.WRAP_CONTENT
                    ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST)
                    : lp.width == LayoutParams.MATCH_PARENT
                    ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
            int childHeightSpec = lp.height == LayoutParams.WRAP_CONTENT
                    ? MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.AT_MOST)
                    : lp.height == LayoutParams.MATCH_PARENT
                    ? MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            child.measure(childWidthSpec, childHeightSpec);

            if (child == mSlideableView) {
                // A panel 500 high with a peek height of 100 gets a range of 400. A panel shorter
                // than its peek height gets 0.
                mSlideRange = Math.max(mSlideableView.getMeasuredHeight() - mPanelHeight, 0);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();

        // While a drag or settle is under way the current offset is kept, so a relayout
        // mid-gesture doesn't make the panel jump.
        if (mSlideState != PanelState.DRAGGING && mDragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
            // A settled panel keeps its state when the sizes change
            mSlideOffset = slideOffsetOf(mSlideState);
        }

        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // A gone content view is always skipped. Other gone children are skipped only on the
            // first layout and are positioned afterwards.
            if (child.getVisibility() == GONE && (i == 0 || mFirstLayout)) {
                continue;
            }
            final int childHeight = child.getMeasuredHeight();
            int childTop = paddingTop + lp.topMargin;
            if (child == mSlideableView) {
                childTop = computePanelTopPosition(mSlideOffset);
            } else if (!mIsSlidingUp && mSlideState != PanelState.HIDDEN) {
                childTop += mPanelHeight;
            }
            final int childLeft = paddingLeft + lp.leftMargin;
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + childHeight);
        }

        mFirstLayout = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        // Once a gesture has been given up, its later events are not intercepted until the next
        // ACTION_DOWN. abort stops any drag or settle the helper has under way.
        if (!isEnabled() || !isTouchEnabled() || (mIsUnableToDrag && action != MotionEvent.ACTION_DOWN)) {
            mDragHelper.abort();
            return super.onInterceptTouchEvent(ev);
        }

        final float x = ev.getX();
        final float y = ev.getY();

        switch (action) {
            // A down outside both the drag view and the scrollable view gives the whole gesture to
            // the children.
            case MotionEvent.ACTION_DOWN:
                mIsUnableToDrag = false;
                mInitialMotionX = x;
                mInitialMotionY = y;
                if (!isInDragArea(x, y)) {
                    mDragHelper.cancel();
                    mIsUnableToDrag = true;
                    return false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                final float dx = x - mInitialMotionX;
                final float dy = y - mInitialMotionY;
                final float adx = Math.abs(dx);
                final float ady = Math.abs(dy);
                final int dragSlop = mDragHelper.getTouchSlop();
                // Distances are measured from the down point, against the helper's slop as doubled
                // by its 0.5 sensitivity.
                if (adx > dragSlop && adx > ady) {
                    // A horizontal gesture belongs to the children
                    mDragHelper.cancel();
                    mIsUnableToDrag = true;
                    return false;
                }
                // A vertical move that began over the scrollable view is left to that view when
                // isScrollableViewGesture says it should scroll.
                if (ady > dragSlop && isViewUnder(mScrollableView, (int) mInitialMotionX, (int) mInitialMotionY)
                        && isScrollableViewGesture(dy)) {
                    mDragHelper.cancel();
                    mIsUnableToDrag = true;
                    return false;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A lift or cancel during a drag must still reach the helper so that
                // onViewReleased settles the panel. Returning true keeps the event from the
                // children.
                if (mDragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
                    mDragHelper.processTouchEvent(ev);
                    return true;
                }
                break;
        }
        // Otherwise the helper intercepts once a move passes its slop and tryCaptureView accepts
        // the panel.
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    /**
     * The scrollable view keeps a vertical gesture while the panel is expanded, unless the gesture
     * collapses the panel and the view is scrolled to its edge.
     */
    private boolean isScrollableViewGesture(float dy) {
        // Collapsed or anchored, a vertical gesture always drags the panel.
        if (mSlideState != PanelState.EXPANDED) {
            return false;
        }
        final boolean towardsCollapse = mIsSlidingUp ? dy > 0 : dy < 0;
        // Sliding up, dy > 0 is a downward move towards collapse. That move stays with the view
        // only while the helper reports a scroll position above 0.
        return !towardsCollapse || mScrollableViewHelper.getScrollableViewScrollPosition(mScrollableView, mIsSlidingUp) > 0;
    }

    private boolean isInDragArea(float x, float y) {
        // Without a drag view the whole panel counts. The scrollable view always counts too, so a
        // gesture starting there can drag the panel.
        final View dragView = mDragView != null ? mDragView : mSlideableView;
        return isViewUnder(dragView, (int) x, (int) y) || isViewUnder(mScrollableView, (int) x, (int) y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || !isTouchEnabled()) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mIsTouchOnPanel = isInDragArea(ev.getX(), ev.getY());
        }
        if (mIsTouchOnPanel || mDragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
            try {
                mDragHelper.processTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                // A pointer the helper hasn't seen (multi-touch): ignore the event
                return false;
            }
            return true;
        }
        // Outside the panel (the covered content) the layout handles its own clicks
        return super.onTouchEvent(ev);
    }

    /**
     * An invisible drag view still counts: it may be a transparent overlay over the whole panel
     */
    private boolean isViewUnder(View view, int x, int y) {
        if (view == null || view.getVisibility() == GONE) {
            return false;
        }
        // Both positions are taken on screen because the view may be nested anywhere in the panel,
        // and its own left and top are relative to its parent. x and y are relative to this
        // layout.
        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        int[] parentLocation = new int[2];
        this.getLocationOnScreen(parentLocation);
        int screenX = parentLocation[0] + x;
        int screenY = parentLocation[1] + y;
        return screenX >= viewLocation[0] && screenX < viewLocation[0] + view.getWidth()
                && screenY >= viewLocation[1] && screenY < viewLocation[1] + view.getHeight();
    }

    @Override
    public void computeScroll() {
        // continueSettling moves the panel one frame along the settle animation and returns true
        // while it is still moving.
        if (mDragHelper.continueSettling(true)) {
            // Disabling the layout mid-settle stops the panel where it is, with no further frames
            // posted.
            if (!isEnabled()) {
                mDragHelper.abort();
                return;
            }
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child == mSlideableView) {
            // The shadow is a band mShadowHeight high just outside the panel edge: above a bottom
            // panel, below a top one. It is drawn before the panel and skipped while the panel is
            // hidden.
            if (mShadowHeight > 0 && mSlideState != PanelState.HIDDEN) {
                final int top = mIsSlidingUp ? child.getTop() - mShadowHeight : child.getBottom();
                mShadowDrawable.setBounds(child.getLeft(), top, child.getRight(), top + mShadowHeight);
                mShadowDrawable.draw(canvas);
            }
            return super.drawChild(canvas, child, drawingTime);
        }

        final boolean result = super.drawChild(canvas, child, drawingTime);
        // The fade is drawn right after the content and before the panel, so it covers the content
        // but not the panel. At offset 0 or below, nothing is drawn.
        if (mSlideableView != null && mCoveredFadeColor != 0 && mSlideOffset > 0) {
            // Covers the content up to the panel's edge, shifted by the fade margin
            mTmpRect.set(0, 0, getWidth(), getHeight());
            if (mIsSlidingUp) {
                mTmpRect.bottom = mSlideableView.getTop() - mCoveredFadeMarginBottom;
            } else {
                mTmpRect.top = mSlideableView.getBottom() + mCoveredFadeMarginBottom;
            }
            // With 0x99000000 at offset 0.5, alpha is (int) (153 * 0.5) = 76 and the RGB part is
            // kept. Offsets above 1 are capped.
            final int baseAlpha = (mCoveredFadeColor & 0xff000000) >>> 24;
            final int alpha = (int) (baseAlpha * Math.min(mSlideOffset, 1f));
            mCoveredFadePaint.setColor(alpha << 24 | (mCoveredFadeColor & 0xffffff));
            canvas.drawRect(mTmpRect, mCoveredFadePaint);
        }
        return result;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // onMeasure and onLayout cast every child's params to MarginLayoutParams, so the
        // generators all return that type and checkLayoutParams accepts only it.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    private class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the panel can be captured, and not after the gesture has been given to the
            // children.
            return !mIsUnableToDrag && child == mSlideableView;
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // When the panel comes to rest, the offset is read back from its actual top and the
            // state follows from it.
            if (state == ViewDragHelper.STATE_IDLE && mSlideableView != null) {
                mSlideOffset = computeSlideOffset(mSlideableView.getTop());
                updateStateFromOffset();
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            onPanelDragged(top);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Velocity towards expanding is positive
            final float direction = mIsSlidingUp ? -yvel : yvel;
            final float target;
            // A fling towards expanding stops at the anchor from at or below it, and otherwise
            // goes to full. A fling towards collapse stops at the anchor only from above it. With
            // no fling, the nearest rest point wins. With the anchor at 1, offset 0.6 and no
            // fling: 0.6 < 1 but 0.6 >= 0.5, so the panel expands.
            if (direction > 0 && mSlideOffset <= mAnchorPoint) {
                target = mAnchorPoint;
            } else if (direction > 0) {
                target = 1f;
            } else if (direction < 0 && mSlideOffset >= mAnchorPoint) {
                target = mAnchorPoint < 1f ? mAnchorPoint : 0f;
            } else if (direction < 0) {
                target = 0f;
            } else if (mSlideOffset >= (1f + mAnchorPoint) / 2) {
                target = 1f;
            } else if (mSlideOffset >= mAnchorPoint / 2) {
                target = mAnchorPoint;
            } else {
                target = 0f;
            }
            // ViewDragHelper allows settleCapturedViewAt only inside onViewReleased. invalidate
            // starts the computeScroll settle frames.
            mDragHelper.settleCapturedViewAt(releasedChild.getLeft(), computePanelTopPosition(target));
            invalidate();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A range of 0 makes the helper's slop check fail, so the panel can't be captured by a
            // drag.
            return mSlideRange;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Drags stay between the expanded and collapsed tops; only setPanelState reaches
            // hidden.
            final int collapsedTop = computePanelTopPosition(0f);
            final int expandedTop = computePanelTopPosition(1f);
            return mIsSlidingUp
                    ? Math.min(Math.max(top, expandedTop), collapsedTop)
                    : Math.min(Math.max(top, collapsedTop), expandedTop);
        }
    }
}
