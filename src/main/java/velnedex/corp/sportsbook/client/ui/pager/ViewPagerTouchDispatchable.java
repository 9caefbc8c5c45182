/*
 * A ViewPager that hands every dispatched touch event to an optional outside listener before the
 * normal touch handling runs.
 */
package velnedex.corp.sportsbook.client.ui.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerTouchDispatchable extends ViewPager {

    private View.OnTouchListener mDispatchTouchListener;

    public ViewPagerTouchDispatchable(Context context) {
        super(context);
    }

    public ViewPagerTouchDispatchable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mDispatchTouchListener != null) {
            // The listener's return value is ignored, so it can observe events but cannot consume
            // them.
            mDispatchTouchListener.onTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setDispatchTouchListener(View.OnTouchListener dispatchTouchListener) {
        // Passing null stops the forwarding.
        mDispatchTouchListener = dispatchTouchListener;
    }
}
