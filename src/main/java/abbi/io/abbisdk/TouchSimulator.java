package abbi.io.abbisdk;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Taps a view as a finger would: a down and an up event at the point, in the view's coordinates.
 */
public class TouchSimulator {

    public static void tap(View view, float x, float y) {
        long downTime = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(downTime, downTime + 50, MotionEvent.ACTION_UP, x, y, 0);
        try {
            view.dispatchTouchEvent(down);
            view.dispatchTouchEvent(up);
        } finally {
            down.recycle();
            up.recycle();
        }
    }
}
