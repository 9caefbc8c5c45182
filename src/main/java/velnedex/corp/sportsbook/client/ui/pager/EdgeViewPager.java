/*
 * A ViewPager that lets neighbouring pages peek in at both sides. It pads itself horizontally by
 * 1.5 times a configured value and turns off clip-to-padding. It then shifts the pages around the
 * current item with translationX. The shift is recomputed on every page selection through its own
 * listener, and on every layout change while attached to a window. Pages are located by their view
 * tag, which must hold the integer adapter position; RecyclablePagerAdapter sets this tag in
 * instantiateItem. Swiping can be switched off with setSwipeable.
 */
package velnedex.corp.sportsbook.client.ui.pager;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import velnedex.corp.sportsbook.client.R;

public class EdgeViewPager extends ViewPager implements View.OnLayoutChangeListener {

    /**
     * Base offset in pixels. The real side padding is 1.5 times this value, edge pages shift by
     * the full value and their neighbours by half.
     */
    private int mHorizontalPadding;
    /**
     * When false, both touch handlers return false, so the pager neither scrolls nor steals
     * touches from its children.
     */
    private boolean swipeable = true;

    private final OnPageChangeListener mPageChangeListener = new OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            applyTransitions(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public EdgeViewPager(Context context) {
        super(context);
        init(context, null);
    }

    public EdgeViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);
    }

    private void init(Context context, AttributeSet attrs) {
        addOnPageChangeListener(mPageChangeListener);
        // Without this, pages drawn inside the padding would be clipped and the side neighbours
        // would not show.
        setClipToPadding(false);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.EdgeViewPager, 0, 0);
        try {
            // Falls back to 0 when no value is supplied, which leaves the pager unpadded and every
            // translation zero.
            mHorizontalPadding = a.getDimensionPixelSize(R.styleable.EdgeViewPager_horizontalPadding, 0);
            setHorizontalPadding(mHorizontalPadding);
        } finally {
            // Recycled in finally so the TypedArray is returned even if reading the dimension
            // throws.
            a.recycle();
        }
    }

    /**
     * Offsets depend on where the current page sits. With padding 20 and 5 pages: at position 0,
     * page 0 moves to -20 and page 1 to -10; at position 4, page 4 moves to +20 and page 3 to +10;
     * at position 2, pages 1, 2 and 3 get -10, 0 and +10. Pages not named keep whatever
     * translation they had before.
     */
    private void applyTransitions(int position) {
        if (getAdapter() == null) {
            return;
        }

        final int count = getAdapter().getCount();
        if (position == 0) {
            // A single page is both first and last, and this branch catches it before the
            // last-page branch, re-centring it at 0.
            if (count == 1) {
                translateView(0, 0);
            } else {
                translateView(0, -mHorizontalPadding);
                translateView(1, -mHorizontalPadding * 0.5f);
            }
        } else if (position == count - 1) {
            translateView(count - 1, mHorizontalPadding);
            translateView(count - 2, mHorizontalPadding * 0.5f);
        } else {
            translateView(position - 1, -mHorizontalPadding * 0.5f);
            translateView(position, 0);
            translateView(position + 1, mHorizontalPadding * 0.5f);
        }
    }

    /**
     * Scans the attached children and changes only the first one whose tag equals the position.
     * Every child must carry an Integer tag, because unboxing a missing tag throws.
     */
    private void translateView(int position, float f) {
        for (int i = 0; i < getChildCount(); i++) {
            final View view = getChildAt(i);
            if ((int) view.getTag() == position) {
                view.setTranslationX(f);
                break;
            }
        }
    }

    public void setHorizontalPadding(int horizontalPadding) {
        mHorizontalPadding = horizontalPadding;
        // The int cast truncates; for example, 20 gives 30 pixels on each side and 15 gives 22.
        final int padding = (int) (horizontalPadding * 1.5f);
        // Calls the superclass directly and sets top and bottom padding to zero, so any vertical
        // padding is dropped.
        super.setPadding(padding, 0, padding, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        addOnLayoutChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeOnLayoutChangeListener(this);
    }

    @Override
    public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
        // Re-applies offsets after each layout, so newly added page views get their translation
        // without waiting for a page selection.
        applyTransitions(getCurrentItem());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipeable) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (swipeable) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }
}
