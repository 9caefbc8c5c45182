/*
 * Pager of statistics web widgets that wraps around endlessly when there are two or more items; it
 * builds its own adapter and refuses any other. Each page is an empty FrameLayout wrapper. One
 * widget per data item is created lazily and moved into the wrapper of whichever page is visible,
 * so pages that map to the same item share it. Scroll and page-change callbacks pass the left and
 * right visible positions to the adapter so it can move widgets in. update replaces the data,
 * drops widgets of removed items and rebuilds every page.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import velnedex.corp.sportsbook.client.ui.view.event_widgets.SportRadarWebWidget;
import velnedex.corp.sportsbook.core.statistic.sport_radar.StatisticWidgetData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class StatisticsViewPager extends ViewPagerIndicator {

    /**
     * Half the number of copies of the data in the adapter's count, so real positions start near
     * the middle with room to page a long way in either direction.
     */
    private static final int INITIAL_POSITION = 500;
    private StatisticPagerAdapter mAdapter;
    private View.OnTouchListener mDispatchTouchListener;

    public StatisticsViewPager(Context context) {
        super(context);
        init();
    }

    public StatisticsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Goes to super because this class's own setAdapter always throws.
        super.setAdapter(mAdapter = new StatisticPagerAdapter());
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        throw new UnsupportedOperationException("StatisticsViewPager has own adapter");
    }

    @Override
    void onPageChanged(int position) {
        super.onPageChanged(position);
        // A settled page is both the left and the right visible position.
        mAdapter.onPageScrolled(position, position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        // During a drag a positive offset means the next page is partly visible too. Example:
        // position 1500 with offset 0.3 reports 1500 and 1501.
        mAdapter.onPageScrolled(position, positionOffset > 0f ? position + 1 : position);
    }

    public void update(List<StatisticWidgetData> widgets) {
        if (mAdapter.update(widgets)) {
            // Re-applies the current item so it is remapped for the new item count, then redraws
            // the indicator.
            setCurrentItem(getCurrentItem());
            if (mIndicatorDrawable != null) {
                mIndicatorDrawable.invalidateSelf();
            }
        }
    }

    public void setDispatchTouchListener(View.OnTouchListener listener) {
        this.mDispatchTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mDispatchTouchListener != null) {
            // The listener sees every event first; its return value is ignored and normal dispatch
            // always follows.
            mDispatchTouchListener.onTouch(this, ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mDispatchTouchListener = null;
    }

    @Override
    public void setCurrentItem(int item) {
        // Always jumps without animation to the copy of the requested item in the middle band. It
        // acts when the virtual position changes, or when there is data and the current item is
        // still below the item count, as at start-up. Example with 3 items: current 0 and request
        // 0 give 0 < 3, so it jumps to 0 + 500 * 3 = 1500. From 1500, a request for 1501 has
        // virtual 1 against 0 and jumps to 1501, while a request for 1500 changes nothing.
        int requestVirtualPosition = mAdapter.getVirtualPosition(item);
        int currentVirtualPosition = mAdapter.getVirtualPosition(getCurrentItem());
        int dataItemsCount = mAdapter.getDataItemsCountCount();
        if (dataItemsCount > 0 && getCurrentItem() < dataItemsCount || requestVirtualPosition != currentVirtualPosition) {
            super.setCurrentItem(getRealPosition(requestVirtualPosition), false);
        }
    }

    public int getDataItemsCount() {
        return mAdapter.getDataItemsCountCount();
    }

    public int getVirtualPosition(int position) {
        return mAdapter.getVirtualPosition(position);
    }

    /**
     * Maps a virtual position to its copy offset by INITIAL_POSITION times the item count; with
     * one item or none the position is used unchanged.
     */
    public int getRealPosition(int position) {
        int dataItemsCountCount = mAdapter.getDataItemsCountCount();
        if (dataItemsCountCount > 1) {
            return position + INITIAL_POSITION * dataItemsCountCount;
        } else return position;
    }

    @Nullable
    public StatisticWidgetData getSelectedWidgetData() {
        if (getDataItemsCount() == 0) {
            return null;
        }

        // Returns null for an empty pager, and otherwise the item behind the current page.
        return mAdapter.mWidgetData.get(getVirtualPosition(getCurrentItem()));
    }

    private class StatisticPagerAdapter extends PagerAdapter {

        private List<StatisticWidgetData> mWidgetData = new ArrayList<>();
        /**
         * Wrappers of the pages currently instantiated, keyed by real position, so a widget is
         * moved only into a page that exists.
         */
        private Map<Integer, FrameLayout> mAttachedContainers = new HashMap<>();
        /**
         * One widget per data item, reused by every page that maps to that item and keyed through
         * the data's equals and hashCode.
         */
        private Map<StatisticWidgetData, SportRadarWebWidget> mWebWidgets = new HashMap<>();

        /**
         * Last reported visible positions, kept so widgets are moved only when these change.
         */
        private int mLeftVisiblePosition;
        private int mRightVisiblePosition;

        boolean update(List<StatisticWidgetData> widgets) {
            if (isDataChanged(widgets)) {
                // Removing keys from keySet removes their entries, which drops the widgets whose
                // data is not in the new list.
                mWebWidgets.keySet().retainAll(widgets);
                mWidgetData = widgets;
                // Because getItemPosition returns POSITION_NONE, this makes the pager destroy and
                // recreate every page.
                notifyDataSetChanged();
                return true;
            } else return false;
        }

        /**
         * The data counts as changed if the sizes differ or any pair at the same index is not
         * equal; an identical list returns false and update does nothing.
         */
        private boolean isDataChanged(List<StatisticWidgetData> widgets) {
            if (mWidgetData.size() != widgets.size()) {
                return true;
            } else {
                for (int i = 0; i < mWidgetData.size(); i++) {
                    if (!mWidgetData.get(i).equals(widgets.get(i))) {
                        return true;
                    }

                }
                return false;
            }
        }

        @Override
        @Nonnull
        public final Object instantiateItem(@Nonnull ViewGroup container, int position) {
            FrameLayout wrapper = new FrameLayout(container.getContext());
            container.addView(wrapper);
            mAttachedContainers.put(position, wrapper);
            StatisticWidgetData widgetData = mWidgetData.get(getVirtualPosition(position));

            // A page attaches the widget only when it is the current page or no widget exists yet
            // for its item, so an offscreen page does not pull a shared widget away from the
            // visible one. onPageScrolled moves the widget in once that page comes into view.
            if (StatisticsViewPager.this.getCurrentItem() == position || mWebWidgets.get(widgetData) == null) {
                tryAddWidgetToAttachedContainer(position);
            }

            return wrapper;
        }

        private void bind(SportRadarWebWidget widget, ViewGroup container, StatisticWidgetData widgetData) {
            widget.setWidgetName(widgetData.widgetName);
            // Both height arguments are the container's height, which here is the pager's own
            // height.
            widget.updateWidgetHeight(container.getHeight(), container.getHeight(), false);
            widget.setSportRadarId(widgetData.sportRadarMatchId);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((FrameLayout) object);
            mAttachedContainers.remove(position);
        }

        int getVirtualPosition(int requestedPosition) {
            int dataItemsCountCount = getDataItemsCountCount();
            if (dataItemsCountCount > 1) {
                // Example with 3 items: real position 1501 maps to 1501 % 3 = 1.
                return requestedPosition % dataItemsCountCount;
            } else return requestedPosition;
        }

        @Override
        public int getCount() {
            int dataItemsCount = getDataItemsCountCount();
            if (dataItemsCount > 1) {
                // Holds twice INITIAL_POSITION copies of the data, so 3 items give 3000 pages. One
                // item or none is not repeated.
                return dataItemsCount * INITIAL_POSITION * 2;
            } else return dataItemsCount;
        }

        int getDataItemsCountCount() {
            return mWidgetData.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Does nothing if the page's wrapper is not instantiated or already holds the widget.
         * Otherwise it detaches the widget from its current wrapper, or creates it, and adds it
         * here.
         */
        private void tryAddWidgetToAttachedContainer(int position) {
            FrameLayout wrapper = mAttachedContainers.get(position);
            if (wrapper != null) {
                StatisticWidgetData widgetData = mWidgetData.get(getVirtualPosition(position));
                SportRadarWebWidget widget = mWebWidgets.get(widgetData);
                if (widget != null) {
                    if (wrapper == widget.getParent()) {
                        return;
                    }
                    ((FrameLayout) widget.getParent()).removeView(widget);
                } else {
                    widget = createWidgetView(widgetData);
                }
                wrapper.addView(widget);
            }
        }

        private SportRadarWebWidget createWidgetView(StatisticWidgetData widgetData) {
            SportRadarWebWidget widgetView = new SportRadarWebWidget(getContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            widgetView.setLayoutParams(lp);
            // Before the pager's first layout its size is unknown, so binding waits for the next
            // layout change, and the listener removes itself after one call.
            if (StatisticsViewPager.this.getWidth() == 0) {
                StatisticsViewPager.this.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        StatisticsViewPager.this.removeOnLayoutChangeListener(this);
                        bind(widgetView, StatisticsViewPager.this, widgetData);
                    }
                });
            } else {
                bind(widgetView, StatisticsViewPager.this, widgetData);
            }

            // Stored at once, even when binding is deferred, so later pages reuse this widget
            // instead of creating another.
            mWebWidgets.put(widgetData, widgetView);
            return widgetView;
        }

        void onPageScrolled(int leftPosition, int rightPosition) {
            // With no data there are no items to map positions to.
            if (getDataItemsCountCount() == 0) {
                return;
            }

            if (mLeftVisiblePosition != leftPosition) {
                tryAddWidgetToAttachedContainer(leftPosition);
                mLeftVisiblePosition = leftPosition;
            }

            if (mRightVisiblePosition != rightPosition) {
                tryAddWidgetToAttachedContainer(rightPosition);
                mRightVisiblePosition = rightPosition;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
