/*
 * A base PagerAdapter that binds list items into holder objects and reuses their views.
 * instantiateItem takes a holder from a cache (by default a small bounded stack) or creates one.
 * It then binds the holder, adds its root view to the container and tags that view with the data
 * index. destroyItem removes the view and hands the holder back to the cache in a posted message.
 * Attached holders are tracked, so update can rebind them in place when the list length is
 * unchanged and otherwise calls notifyDataSetChanged. In endless mode, two or more items give a
 * fixed count of 1000, and pager indices wrap modulo the list size.
 */
package velnedex.corp.sportsbook.client.ui.pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nonnull;

public abstract class RecyclablePagerAdapter<T, H extends RecyclablePagerAdapter.Holder> extends PagerAdapter {

    /**
     * Holder store used for reuse. The position is passed in, but the default stack ignores it.
     */
    public interface CacheCollection<H> {
        void putItem(H holder, int position);

        H getItem(int position);
    }

    private static class LimitedSizeStack<T> implements CacheCollection<T> {
        private Deque<T> deque = new LinkedList<>();
        private int sizeLimit;

        public LimitedSizeStack(int sizeLimit) {
            this.sizeLimit = sizeLimit;
        }

        /**
         * When full, drops the oldest entry from the bottom, so the most recently released holders
         * survive. With limit 3, pushing a, b, c, d leaves d, c, b.
         */
        public void push(T item) {
            if (deque.size() >= sizeLimit)
                deque.removeLast();
            deque.push(item);
        }

        public void push(List<T> list) {
            for (int i = 0; i < list.size(); i++) {
                push(list.get(i));
            }
        }

        /**
         * Returns null on empty, which makes instantiateItem create a fresh holder.
         */
        public T pop() {
            if (deque.isEmpty())
                return null;
            return deque.pop();
        }

        public void clear() {
            deque.clear();
        }

        @Override
        public void putItem(T item, int position) {
            push(item);
        }

        @Override
        public T getItem(int position) {
            return pop();
        }
    }

    /**
     * Page count reported in endless mode.
     */
    private static final int MAX_ITEMS = 1000;

    private List<T> mData = new ArrayList<>();
    private CacheCollection<H> recyclableViewHolders;
    private H primaryItemHolder = null;
    private final boolean isEndlessScrollingSupported;
    private List<H> attachedViewHolders = new ArrayList<>();

    public RecyclablePagerAdapter(boolean endlessScrollingSupported) {
        // Default cache keeps 3 holders.
        this(3, endlessScrollingSupported);
    }

    public RecyclablePagerAdapter(int cacheSize, boolean isEndlessScrollingSupported) {
        // Runs inside this constructor, so a subclass override executes before that subclass's own
        // fields are initialised.
        recyclableViewHolders = onCreateCacheCollection(cacheSize);
        this.isEndlessScrollingSupported = isEndlessScrollingSupported;
    }

    public CacheCollection<H> onCreateCacheCollection(int size) {
        return new LimitedSizeStack<H>(size);
    }

    @Nonnull
    @Override
    public final Object instantiateItem(@Nonnull ViewGroup container, int pagerPosition) {
        final int position = getPosition(pagerPosition);

        H holder = recyclableViewHolders.getItem(position);
        // A view can have only one parent. A cached holder whose view is still attached somewhere
        // is therefore passed over and a new one is created.
        if (holder == null || holder.rootView.getParent() != null) {
            holder = createViewHolder(container);
        }

        // Stores the reduced data index, which rebindItems later uses to look the data up again.
        holder.position = position;

        T data = getItem(position);
        bindViewHolder(holder, container, data, position);
        onItemInstantiated(holder, position);

        container.addView(holder.rootView, 0);
        // EdgeViewPager finds pages by this tag, so it must stay an Integer data index.
        holder.rootView.setTag(position);
        return holder;
    }

    private int getPosition(int pagerPosition) {
        final int dataSize = mData.size();
        final int position;
        if (isEndlessScrollingSupported && !mData.isEmpty()) {
            // Example: with 3 items, pager index 7 maps to data index 1. Empty data skips the
            // modulo, which would otherwise divide by zero.
            position = pagerPosition % dataSize;
        } else {
            position = pagerPosition;
        }
        return position;
    }


    protected void onItemInstantiated(H mHolder, int position) {
        attachedViewHolders.add(mHolder);
    }

    @Override
    public final void destroyItem(final ViewGroup container, final int pagerPosition, Object object) {
        final H h = (H) object;
        // Marks the holder as detached before it reaches the cache.
        h.position = -1;
        container.removeView(h.rootView);
        // The cache insert runs later on the container's message queue, not within this call, and
        // getPosition is evaluated only when it runs.
        container.post(() -> recyclableViewHolders.putItem(h, getPosition(pagerPosition)));
        onItemDestroyed(h);
    }

    protected void onItemDestroyed(H mHolder) {
        attachedViewHolders.remove(mHolder);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Remembered so getPrimaryItemView can return the currently shown page's view.
        primaryItemHolder = (H) object;
        super.setPrimaryItem(container, position, object);
    }

    public View getPrimaryItemView() {
        return primaryItemHolder == null ? null : primaryItemHolder.rootView;
    }

    protected List<H> getAttachedViewHolders() {
        return attachedViewHolders;
    }

    /**
     * Re-binds only the holders currently attached, in place, using their stored data index. A
     * holder whose index no longer yields data keeps its old binding.
     */
    public void rebindItems() {
        for (int i = 0; i < attachedViewHolders.size(); i++) {
            H holder = attachedViewHolders.get(i);
            T data = getItem(holder.position);
            if (data != null) {
                // The parent is read from the view because the holder does not store its
                // container.
                ViewGroup container = (ViewGroup) holder.rootView.getParent();
                bindViewHolder(holder, container, data, holder.position);
            }
        }
    }

    public void update(List<T> data) {
        final List<T> previousData = mData;
        mData = data;

        // A length change needs the pager to re-run instantiation, which happens through
        // POSITION_NONE. With equal length, rebinding visible holders is enough.
        if (previousData.size() != mData.size()) {
            notifyDataSetChanged();
        } else {
            rebindItems();
        }
    }

    protected abstract void bindViewHolder(H holder, ViewGroup parent, T data, int position);

    protected abstract H createViewHolder(ViewGroup parent);

    @Override
    public boolean isViewFromObject(View view, Object object) {
        H holder = (H) object;
        return view == holder.rootView;
    }

    protected T getItem(int pagerPosition) {
        // Returns null at or past getCount. Callers in this class pass indices already reduced by
        // getPosition.
        if (pagerPosition < getCount()) {
            return mData.get(pagerPosition);
        }
        return null;
    }

    @Override
    public int getCount() {
        // Zero or one item reports its own size. Otherwise endless mode reports 1000 and normal
        // mode reports the size, so 5 items give 1000 or 5.
        return (mData.size() <= 1) ? mData.size() : isEndlessScrollingSupported ? MAX_ITEMS : mData.size();
    }

    public int getRealCount() {
        return mData.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as changed, so after notifyDataSetChanged the pager destroys and
        // re-instantiates all of its pages.
        return POSITION_NONE;
    }

    public static class Holder {
        /**
         * -1 while the holder is not attached to the pager.
         */
        public int position = -1;
        public final View rootView;

        public Holder(View root) {
            rootView = root;
        }
    }
}
