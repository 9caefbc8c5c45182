/*
 * Turns GestureDetector callbacks into argument-free tap and four-way swipe callbacks for
 * subclasses. Taps pass straight through final overrides. A fling becomes a swipe along whichever
 * axis moved more, and only if that movement passes a fixed threshold; velocity is never used.
 */
package velnedex.corp.sportsbook.client.ui.gestures;

import android.view.GestureDetector;
import android.view.MotionEvent;

public abstract class CustomGestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * Minimum movement in pixels along the dominant axis for a fling to count as a swipe.
     */
    private static final int FLING_THRESHOLD = 50;

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        return onSingleTap();
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        return onDoubleTap();
    }

    public abstract boolean onSingleTap();

    public abstract boolean onDoubleTap();

    public abstract boolean onSwipeUp();

    public abstract boolean onSwipeDown();

    public abstract boolean onSwipeLeft();

    public abstract boolean onSwipeRight();

    @Override
    public boolean onFling(MotionEvent ev1, MotionEvent ev2, float velocityX, float velocityY) {
        boolean result = false;

        float diffY;
        float diffX;
        float beginX = ev1.getX();
        float beginY = ev1.getY();
        float endX = ev2.getX();
        float endY = ev2.getY();
        diffY = endY - beginY;
        diffX = endX - beginX;

        // Example: a fling from (100, 200) to (30, 220) gives diffX = -70 and diffY = 20; |-70|
        // beats both 20 and 50, and the start x is larger, so onSwipeLeft runs. Equal magnitudes,
        // or movement of 50 or less, leave result false.
        if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > CustomGestureListener.FLING_THRESHOLD) {
            if (ev1.getX() < ev2.getX()) {
                result = onSwipeRight();
            } else if (ev1.getX() > ev2.getX()) {
                result = onSwipeLeft();
            }
        } else if (Math.abs(diffY) > Math.abs(diffX) && Math.abs(diffY) > CustomGestureListener.FLING_THRESHOLD) {
            if (ev1.getY() < ev2.getY()) {
                result = onSwipeDown();
            } else if (ev1.getY() > ev2.getY()) {
                result = onSwipeUp();
            }
        }

        return result;
    }
}
