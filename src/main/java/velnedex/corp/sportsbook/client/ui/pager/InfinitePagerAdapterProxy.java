/*
 * Wraps a PagerAdapter so that the ViewPager sees 50000 pages whenever the wrapped adapter has
 * more than one. Each large pager index is mapped back to a wrapped index by modulo. Item creation
 * and destruction are forwarded with the reduced index, while the other calls pass through
 * unchanged. Observers register directly on the wrapped adapter, and the constructor also relays
 * the wrapped adapter's change events to the proxy's own base notification. InfiniteViewPager uses
 * getVirtualPosition and getRealPosition to convert indices in both directions.
 */
package velnedex.corp.sportsbook.client.ui.pager;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

class InfinitePagerAdapterProxy extends PagerAdapter {
    /**
     * Caps the number of full cycles that getRealPosition adds in front of a requested item.
     */
    private static final int INITIAL_POSITION = 500;
    private PagerAdapter mAdapter;

    public InfinitePagerAdapterProxy(PagerAdapter adapter) {
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Uses the PagerAdapter base implementation, not this class's override; the
                // override would call back into the wrapped adapter and re-enter this observer
                // without end.
                InfinitePagerAdapterProxy.super.notifyDataSetChanged();
            }
        });
    }

    /**
     * Reduces a large pager index modulo the real count; with 3 real pages, 25001 gives 2. With
     * zero or one page the index is returned unchanged.
     */
    public int getVirtualPosition(int position) {
        final int realCount = getRealCount();
        if (realCount > 1) {
            return position % realCount;
        }
        return position;
    }

    /**
     * Pushes an item far into the large range so there is room to scroll backwards. With 3 real
     * pages the multiplier is min(500, 50000/2/3 = 8333) = 500, so item 1 maps to 1501. Since 1500
     * is a multiple of 3, reducing 1501 gives back 1. The cap only gives way to the count-based
     * value once there are more than 50 real pages.
     */
    public int getRealPosition(int position) {
        final int realCount = getRealCount();
        if (realCount > 1) {
            return position + realCount * Math.min(INITIAL_POSITION, getCount() / 2 / realCount);
        }
        return position;
    }

    @Override
    public int getCount() {
        final int realCount = getRealCount();
        if (realCount > 1) {
            // Fixed large range for two or more pages. Zero or one page reports the real count, so
            // a lone page cannot be scrolled.
            return 50000;
        }
        return realCount;
    }

    public int getRealCount() {
        return mAdapter.getCount();
    }

    public PagerAdapter getRealAdapter() {
        return mAdapter;
    }

    @Override
    public int getItemPosition(Object object) {
        return mAdapter.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Assumes at least one real page, since a real count of zero makes this modulo throw.
        position = position % getRealCount();
        return mAdapter.instantiateItem(container, position);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        position = position % getRealCount();
        return mAdapter.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Guarded against an empty wrapped adapter, because pages may still be destroyed after its
        // data has been cleared.
        position = getRealCount() != 0 ? position % getRealCount() : position;
        mAdapter.destroyItem(container, position, object);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        position = getRealCount() != 0 ? position % getRealCount() : position;
        mAdapter.destroyItem(container, position, object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        mAdapter.startUpdate(container);
    }

    @Override
    public void startUpdate(View container) {
        mAdapter.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        mAdapter.finishUpdate(container);
    }

    @Override
    public void finishUpdate(View container) {
        mAdapter.finishUpdate(container);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return mAdapter.isViewFromObject(view, object);
    }

    @Override
    public Parcelable saveState() {
        return mAdapter.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        mAdapter.restoreState(state, loader);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Unlike item creation and destruction, the position is passed on unreduced, so the
        // wrapped adapter can receive indices up to 49999 here. The same holds for getPageTitle
        // and getPageWidth.
        mAdapter.setPrimaryItem(container, position, object);
    }

    @Override
    public void setPrimaryItem(View container, int position, Object object) {
        mAdapter.setPrimaryItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mAdapter.getPageTitle(position);
    }

    @Override
    public float getPageWidth(int position) {
        return mAdapter.getPageWidth(position);
    }

    /**
     * Observers register on the wrapped adapter, so its data change notifications reach them
     * directly.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public void notifyDataSetChanged() {
        // Forwards to the wrapped adapter. Its observers, including the one added in the
        // constructor, then fire and relay the change back to the base notification.
        mAdapter.notifyDataSetChanged();
    }

}
