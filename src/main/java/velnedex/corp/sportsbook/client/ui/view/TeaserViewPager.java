/*
 * Shows a carousel of teaser banners that seems to loop without end and turns itself every five
 * seconds. The inner adapter holds the teaser list and maps each of its many page positions onto a
 * list index with a modulo. After update swaps in a new list, the pager is moved back into the
 * middle block so swiping can go far in both directions. A Timer posts a step to the next page
 * through a Handler; it stops on touch down or when the window is hidden, and restarts on touch
 * up, cancel or when the window is shown again. Clicks on a banner or its title reach the listener
 * through a weak reference.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.GraphicUtils;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.data.teaser.TeaserData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.Nonnull;

public class TeaserViewPager extends ViewPager {
    /**
     * Multiplier for the starting block: with 3 teasers the pager starts at page 3 * 500 = 1500,
     * the middle of the 3000 pages getCount reports.
     */
    private static final int INITIAL_POSITION = 500;
    private static final int AUTO_ROTATE_INTERVAL = 5000;
    /**
     * Decoded once and shared by all instances, sized for the first view that needed it.
     */
    private static Bitmap sDefaultTeaserBitmap;
    private Timer timer;

    public interface Listener {
        void onTeaserClicked(TeaserData data);

        void onTeaserTACClicked(TeaserData data);
    }

    /**
     * Held weakly so the pager does not keep its host alive.
     */
    private WeakReference<Listener> mListener;

    public TeaserViewPager(Context context) {
        super(context);
        init();
    }

    public TeaserViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Goes to super directly because this class's own setAdapter refuses every adapter.
        super.setAdapter(mAdapter = new TeaserPagerAdapter());
    }

    public void setListener(Listener listener) {
        mListener = new WeakReference<>(listener);
    }

    private TeaserPagerAdapter mAdapter;

    @Override
    public void setAdapter(PagerAdapter adapter) {
        throw new UnsupportedOperationException("TeaserViewPager has own adapter");
    }

    public void update(List<TeaserData> data) {
        // Only a real change of the list moves the pager; re-setting the current item places it in
        // the middle block for the new count.
        if (mAdapter.update(data)) {
            setCurrentItem(getCurrentItem());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A finger on the pager pauses rotation so the timer does not scroll the page during the
        // user's drag.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopAutoPagerRotation();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startAutoPagerRotation();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE)
            startAutoPagerRotation();
        else
            stopAutoPagerRotation();
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, false);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Both positions are reduced to list indexes, so with 3 items page 1501 means index 1. The
        // move runs when the pager still sits in the first block (for example page 0 right after
        // data arrived, 0 < 3, goes to page 1500) or when the index differs, and the jump is made
        // without animation.
        int newItem = mAdapter.getVirtualPosition(item);
        int currentItem = mAdapter.getVirtualPosition(getCurrentItem());
        int countItems = mAdapter.getDataItemsCountCount();
        if ((countItems > 0 && getCurrentItem() < countItems) || newItem != currentItem)
            super.setCurrentItem(getRealPosition(newItem), false);
    }

    private void smoothScrollToNextItem() {
        // Calls super so the step is not folded back into the middle block, and animates to the
        // neighbouring page.
        super.setCurrentItem(getCurrentItem() + 1, true);
    }

    public int getDataItemsCount() {
        return mAdapter.getDataItemsCountCount();
    }

    public int getVirtualPosition(int item) {
        return mAdapter.getVirtualPosition(item);
    }

    public int getRealPosition(int newItem) {
        int count = mAdapter.getDataItemsCountCount();
        // With 0 or 1 item the index is used as the page; otherwise index 2 of 4 items becomes 2 +
        // 4 * 500 = 2002.
        return count > 1 && count > 0 ? newItem + count * INITIAL_POSITION : newItem;
    }

    public TeaserData getSelectedTeaserData() {
        // Null when the list is empty; otherwise the list entry under the current page.
        return getDataItemsCount() == 0 ? null : mAdapter.teaserData.get(getVirtualPosition(getCurrentItem()));
    }

    private void startAutoPagerRotation() {
        // The Handler is bound to the calling thread, the UI thread here, so the Timer's
        // background thread only posts the page step back to it.
        final Handler handler = new Handler();
        final Runnable update = () -> smoothScrollToNextItem();
        // Cancels any running timer first so a single schedule is active; a cancelled Timer cannot
        // be reused, hence a new one. The first tick comes after 5000 ms, then every 5000 ms.
        stopAutoPagerRotation();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(update);
            }
        }, AUTO_ROTATE_INTERVAL, AUTO_ROTATE_INTERVAL);
    }

    private void stopAutoPagerRotation() {
        // Null until rotation first starts.
        if (timer != null)
            timer.cancel();
    }

    private class TeaserPagerAdapter extends PagerAdapter {

        private List<TeaserData> teaserData = new ArrayList<>();

        boolean update(List<TeaserData> data) {
            // An equal list leaves the current pages and position untouched.
            if (!isDataChanged(data))
                return false;
            // Keeps the caller's list object itself, so later changes to that list show through
            // here.
            teaserData = data;
            notifyDataSetChanged();
            return true;
        }

        private boolean isDataChanged(List<TeaserData> data) {
            // Size is compared first so the element loop never reads past the shorter list; then
            // each pair is compared with equals.
            if (teaserData.size() != data.size())
                return true;
            for (int i = 0; i < teaserData.size(); i++) {
                if (!teaserData.get(i).equals(data.get(i)))
                    return true;
            }
            return false;
        }

        @Nonnull
        @Override
        public final Object instantiateItem(@Nonnull ViewGroup container, int position) {
            // The page position is reduced to a list index, so pages 1500, 1503 and so on all show
            // teaser 0 of 3.
            View view = createTeaserView(container, teaserData.get(getVirtualPosition(position)));
            container.addView(view);
            return view;
        }

        private void bind(ImageView imageView, String imageUrl) {
            if (imageUrl != null && !imageUrl.isEmpty())
                ImageLoader.getInstance().displayImage(imageUrl, imageView);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The cast relies on the inflated layout root being a FrameLayout.
            container.removeView((FrameLayout) object);
        }

        int getVirtualPosition(int position) {
            // With one item getCount is 1, so no modulo is needed.
            return getDataItemsCountCount() > 1 ? position % getDataItemsCountCount() : position;
        }

        // With more than one item the page count is inflated so the pager appears to loop endlessly
        @Override
        public int getCount() {
            int virtualCount = getDataItemsCountCount();
            return virtualCount > 1 ? virtualCount * INITIAL_POSITION * 2 : virtualCount;
        }

        int getDataItemsCountCount() {
            return teaserData.size();
        }

        private View createTeaserView(View parent, final TeaserData teaserData) {
            // Inflated without a parent; instantiateItem adds it to the container.
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_sports_promotional_item, null);
            ImageView imageView = view.findViewById(R.id.sports_promotional_image);
            int width = view.getContext().getResources().getDisplayMetrics().widthPixels;
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // Height follows the screen width at a fixed ratio: a 1080 px wide screen gives
            // ceil(1080 / 3.28947) = 329 px.
            int height = (int) Math.ceil(width / 3.28947f);
            params.width = width;
            params.height = height;
            if (sDefaultTeaserBitmap == null)
                sDefaultTeaserBitmap = GraphicUtils.decodeBitmapFromResource(parent.getContext(), R.drawable.default_teaser, params.width, params.height);
            // The placeholder stays until the image loader replaces it, and for good when the URL
            // is null or empty.
            imageView.setImageBitmap(sDefaultTeaserBitmap);
            TextView tacView = view.findViewById(R.id.sports_promotional_title);
            final String title = teaserData.getTacTitle();
            // The title row appears only for non-empty text; GONE also removes its space.
            if (!Strings.isNullOrEmpty(title)) {
                tacView.setVisibility(View.VISIBLE);
                tacView.setText(title);
            } else {
                tacView.setVisibility(View.GONE);
            }
            bind(imageView, teaserData.getImageUrl());
            imageView.setOnClickListener(v -> {
                // The weak reference's target may already be collected, so it is checked before
                // use.
                Listener listener = mListener.get();
                if (listener != null) {
                    listener.onTeaserClicked(teaserData);
                }
            });
            tacView.setOnClickListener(v -> {
                Listener listener = mListener.get();
                if (listener != null) {
                    listener.onTeaserTACClicked(teaserData);
                }
            });
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, so no view keeps
            // showing a replaced teaser.
            return POSITION_NONE;
        }
    }
}
