/*
 * A ViewPager that wraps whatever adapter it is given in InfinitePagerAdapterProxy. The pager
 * moves through a large index range while callers only ever see indices of their own adapter.
 * getAdapter returns the caller's adapter, getCurrentItem reduces the index, and setCurrentItem
 * expands it. A single internal listener is installed through the superclass setter; it converts
 * positions and passes events on to this class's own listener list, which the add, remove and
 * clear overrides manage. setAdapter must be called before setCurrentItem.
 */
package velnedex.corp.sportsbook.client.ui.pager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper around ViewPager that allows to create infinite scrolling for custom
 * adapters.
 */
public class InfiniteViewPager extends ViewPagerTouchDispatchable {
    private InfinitePagerAdapterProxy mAdapter;
    /**
     * Only listeners in this list receive events, relayed by mPageChangeListener with reduced
     * positions.
     */
    private List<OnPageChangeListener> mPageCgangeListeners = new ArrayList<>();

    public InfiniteViewPager(Context context) {
        super(context);
        // Field initialisers have already run once super returns, so mPageChangeListener is
        // non-null here. The superclass setter is used because this class's override throws.
        super.setOnPageChangeListener(mPageChangeListener);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPageChangeListener(mPageChangeListener);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        mAdapter = new InfinitePagerAdapterProxy(adapter);
        super.setAdapter(mAdapter);
    }

    @Override
    public PagerAdapter getAdapter() {
        final PagerAdapter adapter = mAdapter;
        // Returns the caller's adapter, not the proxy, or null before setAdapter.
        return adapter != null ? mAdapter.getRealAdapter() : adapter;
    }

    @Override
    public int getCurrentItem() {
        return mAdapter != null ? mAdapter.getVirtualPosition(super.getCurrentItem()) : 0;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Requires a prior setAdapter, since mAdapter is dereferenced without a check. For
        // example, item 2 with 4 real pages becomes 2 + 4 × 500 = 2002.
        super.setCurrentItem(mAdapter.getRealPosition(item), smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(mAdapter.getRealPosition(item));
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // The single-listener slot is taken by the internal relay, and replacing it would cut off
        // every added listener.
        throw new UnsupportedOperationException("setOnPageChangeListener method is not supported. Use addOnPageChangeListener method instead!");
    }

    @Override
    public void clearOnPageChangeListeners() {
        mPageCgangeListeners.clear();
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mPageCgangeListeners.add(listener);
    }

    @Override
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        mPageCgangeListeners.remove(listener);
    }

    private OnPageChangeListener mPageChangeListener = new OnPageChangeListener() {
        // Starts at -1 so the first selection always reaches the listeners. After that, selecting
        // a page that reduces to the same index as the last one is not reported; with a single
        // page, only its first selection is reported.
        private float mPreviousPosition = -1;

        @Override
        public void onPageSelected(int position) {
            if (mAdapter == null) {
                return;
            }
            position = mAdapter.getVirtualPosition(position);

            if (mPreviousPosition != position) {
                mPreviousPosition = position;
                for (final OnPageChangeListener listener : mPageCgangeListeners) {
                    listener.onPageSelected(position);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mAdapter == null) {
                return;
            }
            position = mAdapter.getVirtualPosition(position);

            // Scroll events are relayed every time, with only the position reduced; the offsets
            // pass through unchanged.
            for (final OnPageChangeListener listener : mPageCgangeListeners) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // State changes are relayed even before an adapter is set, since they carry no
            // position.
            for (final OnPageChangeListener listener : mPageCgangeListeners) {
                listener.onPageScrollStateChanged(state);
            }
        }
    };
}
