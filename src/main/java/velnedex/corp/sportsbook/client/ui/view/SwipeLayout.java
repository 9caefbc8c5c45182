/*
 * Wraps children in a frame that watches each touch gesture for a fast left-to-right fling and
 * reports it at most once per gesture through Listener.onSwipeBack. When swiping is off, every
 * event passes straight to the children. When it is on, ACTION_DOWN records the start point and
 * resets the VelocityTracker, ACTION_MOVE tests distance, angle and speed, and ACTION_UP or
 * ACTION_CANCEL re-arms detection and releases the tracker.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    private static final float MIN_PATH = 0.2f; //part of width to fire swipe
    /**
     * Pixels per second, matching the 1000 ms unit passed to computeCurrentVelocity.
     */
    private static final float MIN_SWIPE_VELOCITY = 2000;
    /**
     * Degrees away from horizontal. A steeper drag stops detection for the rest of the gesture.
     */
    private static final float MAX_SWIPE_ANGLE = 20;
    private float mFirstDownX;
    private float mFirstDownY;
    /**
     * Cleared when the callback fires and set again on up or cancel, so one gesture fires at most
     * once.
     */
    private boolean isSwipeAvailable = true;
    private VelocityTracker vTracker;

    private float mTouchSlop;

    private Listener mListener;

    private boolean isSwipeEnabled;
    private boolean mDetectSwipeGesture;

    public SwipeLayout(Context context) {
        super(context);
        init();
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // Adds 10 pixels to the system paging slop, so no angle is judged until the finger has
        // moved that far on either axis.
        mTouchSlop = configuration.getScaledPagingTouchSlop() + 10;
    }

    public boolean isSwipeEnabled() {
        return isSwipeEnabled;
    }

    public void setSwipeEnabled(boolean isSwipeEnabled) {
        this.isSwipeEnabled = isSwipeEnabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean superHandling = false;
        if (!isSwipeEnabled()) {
            superHandling = super.dispatchTouchEvent(event);
        } else {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mFirstDownX = event.getX();
                    mFirstDownY = event.getY();
                    if (vTracker == null) {
                        vTracker = VelocityTracker.obtain();
                    } else {
                        vTracker.clear();
                    }
                    vTracker.addMovement(event);
                    mDetectSwipeGesture = true;
                    superHandling = super.dispatchTouchEvent(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    boolean fireEvent = false;
                    if (mDetectSwipeGesture) {
                        vTracker.addMovement(event);
                        vTracker.computeCurrentVelocity(1000);
                        float deltaX = event.getX() - mFirstDownX;
                        float deltaY = event.getY() - mFirstDownY;
                        float maxDelta = Math.max(Math.abs(deltaX), Math.abs(deltaY));
                        if (maxDelta >= mTouchSlop) {
                            // The angle is measured from horizontal. A drag of 100 px right and 30
                            // px down gives about 16.7 degrees and stays a candidate. With 40 px
                            // down it is about 21.8 degrees, so detection is switched off until
                            // the next down. A purely vertical move is treated as 90.
                            double angle = deltaX == 0 ? 90 : Math.abs(Math.toDegrees(Math.atan(deltaY / deltaX)));
                            if (angle > MAX_SWIPE_ANGLE) {
                                mDetectSwipeGesture = false;
                            } else {
                                // deltaX must be positive, so only rightward drags count. On a
                                // 1000 px wide view that means more than 200 px, together with a
                                // horizontal speed above 2000 px/s.
                                fireEvent = deltaX > getWidth() * MIN_PATH && vTracker.getXVelocity() > MIN_SWIPE_VELOCITY;
                            }
                        }
                    }
                    if (isSwipeAvailable && fireEvent) {
                        isSwipeAvailable = false;
                        if (mListener != null) {
                            mListener.onSwipeBack();
                        }
                        // The firing move is consumed and never reaches the children. Later moves
                        // in the same gesture are dispatched normally.
                        return true;
                    } else {
                        superHandling = super.dispatchTouchEvent(event);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    isSwipeAvailable = true;
                    if (vTracker != null) {
                        vTracker.recycle();
                        vTracker = null;
                    }
                    superHandling = super.dispatchTouchEvent(event);
                    break;
                default:
                    superHandling = super.dispatchTouchEvent(event);
                    break;
            }
        }
        return superHandling;
    }

    public void setSwipeListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {
        void onSwipeBack();
    }
}
