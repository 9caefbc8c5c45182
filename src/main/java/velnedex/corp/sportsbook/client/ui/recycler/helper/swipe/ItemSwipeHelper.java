/*
 * Detects horizontal swipes on RecyclerView rows and reports them to an OnItemSwipeListener. On
 * down, onInterceptTouchEvent records the pointer, the start point and the row under it, and it
 * keeps returning false. The first move that passes the touch slop off the list's scroll axis
 * makes it return true, if the listener accepts the start. The RecyclerView then routes the rest
 * of the gesture to onTouchEvent, which reports progress with a LEFT or RIGHT direction and
 * reports the finish on up or cancel. The listener's readyToSwipe and isAnimationRunning gate
 * every new gesture.
 */
package velnedex.corp.sportsbook.client.ui.recycler.helper.swipe;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import javax.annotation.Nullable;

public class ItemSwipeHelper extends RecyclerView.SimpleOnItemTouchListener {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    private static final int ACTIVE_POINTER_ID_NONE = -1;

    private final OnItemSwipeListener mListener;

    private final int mSlop;

    private int mActivePointerId = ACTIVE_POINTER_ID_NONE;
    /**
     * -1 until the first progress event sets LEFT or RIGHT; the last value is kept between
     * gestures.
     */
    private int mSwipeDirection = -1;

    @Nullable
    private PointF mInitialPoint;
    private RecyclerView.ViewHolder mViewHolder;

    /**
     * @param listener ItemSwipeListener
     * @param context  used to get touch slop
     */
    public ItemSwipeHelper(OnItemSwipeListener listener, Context context) {
        mListener = listener;
        ViewConfiguration vc = ViewConfiguration.get(context);
        // Movement below this many pixels on both axes is treated as a tap, not a swipe.
        mSlop = vc.getScaledTouchSlop();
    }

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        final float x = e.getX();
        final float y = e.getY();
        final int action = e.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // A new gesture is ignored while the listener is still busy with an earlier row or
                // its animation.
                if (!mListener.readyToSwipe() || mListener.isAnimationRunning()) {
                    return false;
                }

                mActivePointerId = e.getPointerId(0);
                mInitialPoint = new PointF(x, y);
                View view = recyclerView.findChildViewUnder(x, y);
                // With no row under the finger, nothing is tracked for this gesture.
                if (view == null) {
                    mViewHolder = null;
                    mActivePointerId = ACTIVE_POINTER_ID_NONE;
                    return false;
                }
                mViewHolder = recyclerView.getChildViewHolder(view);
                // Down is never intercepted, so taps and vertical scrolls still reach the
                // RecyclerView.
                return false;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                return false; //not supported at the moment
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                mInitialPoint = null;
                mActivePointerId = ACTIVE_POINTER_ID_NONE;
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mActivePointerId != ACTIVE_POINTER_ID_NONE) {
                    int activePointerIndex = e.findPointerIndex(mActivePointerId);
                    // Returning true makes the RecyclerView send the following events to
                    // onTouchEvent instead.
                    if (checkSelectForSwipe(e, activePointerIndex, recyclerView) &&
                            mListener.onSwipeStart(mInitialPoint, mViewHolder)) {
                        return true;
                    }
                }
            }

            // A move that does not start a swipe falls through to here and returns false.
            default: {
                return false;
            }
        }
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        final float x = e.getX();
        final float y = e.getY();
        final int action = e.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (!mListener.readyToSwipe() || mListener.isAnimationRunning()) {
                    return;
                }
                mActivePointerId = e.getPointerId(0);
                mInitialPoint = new PointF(x, y);
                View view = recyclerView.findChildViewUnder(x, y);
                if (view == null) {
                    return;
                }
                // Falls through: progress is reported for the down event too.
                mViewHolder = recyclerView.getChildViewHolder(view);
            } // falls through: progress is reported for the down event too
            case MotionEvent.ACTION_MOVE: {
                if (mViewHolder != null && mInitialPoint != null) {
                    updateSwipeDirection(e);
                    // Progress is reported only after a down has found a row and set a start
                    // point.
                    mListener.onSwipeProgress(e, mSwipeDirection);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                mListener.onSwipeFinished(e, mSwipeDirection);
                mInitialPoint = null;
                mActivePointerId = ACTIVE_POINTER_ID_NONE;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                //noinspection WrongConstant
                int pointerIndex = e.getActionIndex();
                int pointerId = e.getPointerId(pointerIndex);
                if (pointerId == mActivePointerId) {
                    // When the tracked finger lifts, tracking moves to the other pointer, index 1
                    // if index 0 lifted and otherwise index 0.
                    int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mActivePointerId = e.getPointerId(newPointerIndex);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
            default: {
                return;
            }
            case MotionEvent.ACTION_CANCEL: {
                mListener.onSwipeFinished(e, mSwipeDirection);
                mInitialPoint = null;
                mActivePointerId = ACTIVE_POINTER_ID_NONE;
                return;
            }
        }
    }

    /**
     * Direction comes from the sign of the horizontal offset from the start point; zero offset
     * counts as LEFT.
     */
    private void updateSwipeDirection(final MotionEvent e) {
        float horizontalDiff = e.getX() - mInitialPoint.x;
        if (horizontalDiff > 0){
            mSwipeDirection = RIGHT;
        } else {
            mSwipeDirection = LEFT;
        }
    }

    /**
     * Accepts a move as a swipe start only while the list is not being scrolled, findSwipedView
     * finds a row, and the move reaches the touch slop.
     */
    boolean checkSelectForSwipe(MotionEvent e, int pointerIndex, RecyclerView recyclerView) {
        if (e.getAction() != MotionEvent.ACTION_MOVE) {
            return false;
        }
        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
            return false;
        }

        RecyclerView.ViewHolder swipedHolder = findSwipedView(e, recyclerView);
        if (swipedHolder == null) {
            return false;
        }

        if (mInitialPoint != null && !mListener.readyToSwipe()) {
            return false;
        }

        final float x = e.getX(pointerIndex);
        final float y = e.getY(pointerIndex);

        // Calculate the distance moved
        final float dx = x - mInitialPoint.x;
        final float dy = y - mInitialPoint.y;
        final float absDx = Math.abs(dx);
        final float absDy = Math.abs(dy);

        // ignore moves that stay within the touch slop
        final boolean dxSwipe = absDx >= mSlop || absDy >= mSlop;
        if (!dxSwipe) {
            return false;
        }

        // From here on the pointer at index 0 is tracked.
        mActivePointerId = e.getPointerId(0);
        return true;
    }

    /**
     * Example with slop 8 in a vertical list: dx 12, dy 3 is horizontal-dominant and the list
     * cannot scroll sideways, so the row under the finger is returned; dx 3, dy 12 is left to the
     * list's scrolling and gives null.
     */
    private RecyclerView.ViewHolder findSwipedView(MotionEvent motionEvent,
                                                   RecyclerView recyclerView) {
        final RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();

        final int pointerIndex = motionEvent.findPointerIndex(mActivePointerId);
        if (pointerIndex == -1 || mInitialPoint == null) {
            return null;
        }

        final float dx = motionEvent.getX(pointerIndex) - mInitialPoint.x;
        final float dy = motionEvent.getY(pointerIndex) - mInitialPoint.y;
        final float absDx = Math.abs(dx);
        final float absDy = Math.abs(dy);

        if (absDx < mSlop && absDy < mSlop) {
            return null;
        }

        // Moves along an axis the layout manager scrolls belong to the list; when absDx equals
        // absDy neither test matches and a row can still be chosen.
        if (absDx > absDy && lm.canScrollHorizontally()) {
            return null;
        } else if (absDy > absDx && lm.canScrollVertically()) {
            return null;
        }

        View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        if (child == null) {
            return null;
        }
        return recyclerView.getChildViewHolder(child);
    }

    public interface OnItemSwipeListener {
        boolean onSwipeStart(PointF initialPoint, RecyclerView.ViewHolder viewHolder);

        void onSwipeProgress(MotionEvent e, int swipeDirection);

        void onSwipeFinished(MotionEvent e, int swipeDirection);

        boolean readyToSwipe();

        boolean isAnimationRunning();
    }
}
