/*
 * A FrameLayout that hands each touch event it receives to an externally supplied GestureDetector
 * and reports that detector's result as whether the event was consumed.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class GestureDetectorLayout extends FrameLayout {

    private GestureDetector mGestureDetector;

    public GestureDetectorLayout(Context context) {
        super(context);
    }

    public GestureDetectorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Calls the detector without a null check, so setGestureDetector must be called before any
        // touch reaches this layout.
        return mGestureDetector.onTouchEvent(ev);
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.mGestureDetector = gestureDetector;
    }
}
