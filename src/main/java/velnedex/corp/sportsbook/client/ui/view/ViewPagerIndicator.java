/*
 * View pager that tells a weakly held listener about each selected page and whether a drag caused
 * it. Touch tracking sets a flag when a gesture moves horizontally, and the built-in page listener
 * passes that flag on with the new page. The flag is cleared after delivery, at the end of each
 * gesture and on each new touch down. showPageIndicators installs a drawable tied to this pager as
 * the background of a given container.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;

public class ViewPagerIndicator extends ViewPager {

    WeakReference<OnPageChangedListener> mPageChangeListener;
    ViewPagerIndicatorDrawable mIndicatorDrawable;
    private boolean isManuallyPageChange;
    private float mActionDownX;

    /**
     * Registered in init; forwards each selection to onPageChanged.
     */
    private OnPageChangeListener mMainPageChangeListener = new SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int i) {
            super.onPageSelected(i);
            onPageChanged(i);
        }
    };

    public ViewPagerIndicator(Context context) {
        super(context);
        init();
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnPageChangeListener(mMainPageChangeListener);
    }

    public void showPageIndicators(ViewGroup viewContainer) {
        mIndicatorDrawable = new ViewPagerIndicatorDrawable(this);
        viewContainer.setBackground(mIndicatorDrawable);
        mIndicatorDrawable.showIndicators(true);
        // Asks for a new layout so the container picks up its new background.
        viewContainer.requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Runs before super so the flag is set even on the event where the pager starts
        // intercepting.
        trackManualScrolling(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // A drag selects its page while ACTION_UP is handled, so a gesture that selected none
        // leaves no flag behind for a later page change made in code.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            isManuallyPageChange = false;
        }
        return handled;
    }

    private void trackManualScrolling(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mActionDownX = ev.getX();
                isManuallyPageChange = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Any horizontal movement counts as manual, even a fraction of a pixel.
                isManuallyPageChange = Math.abs(ev.getX() - mActionDownX) > 0;
                break;
        }
    }

    public void removeOnPageChangeListener() {
        if (mPageChangeListener != null) {
            mPageChangeListener.clear();
        }
        // With the field null, later selections reach no listener.
        mPageChangeListener = null;
    }

    public void setOnPageChangeListener(OnPageChangedListener onPageChangeListener) {
        mPageChangeListener = new WeakReference<>(onPageChangeListener);
    }

    void onPageChanged(int i) {
        // Nothing is sent when no listener is set or its target was collected.
        if (mPageChangeListener != null && mPageChangeListener.get() != null) {
            // The flag is cleared after it reaches a listener, and at the end of each gesture.
            mPageChangeListener.get().onPageChanged(i, isManuallyPageChange);
            isManuallyPageChange = false;
        }
    }

    public interface OnPageChangedListener {
        void onPageChanged(int newCurrentPage, boolean manually);
    }
}
