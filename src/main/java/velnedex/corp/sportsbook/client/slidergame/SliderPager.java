/*
 * Extends ViewPager so that it takes every touch and hands it first to the page currently shown;
 * that page's TouchDelegate code decides whether the pager scrolls, consumes the event, or lets it
 * pass. open() and close() move between the handler page and the game page. A scroll-state
 * listener turns the settled position into opened or closed notifications for the adapter and the
 * scroll listeners. canSwipe is shared by close(), onTouchEvent and notifyStartScrolling to cancel
 * a single move after a close.
 */
package velnedex.corp.sportsbook.client.slidergame;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

class SliderPager extends ViewPager {

    private List<SliderGameScrollListener> mScrollListeners = new ArrayList<>();
    private List<PagerActionListener> mActionListeners = new ArrayList<>();
    /**
     * Set false by close(); set back to true by the next blocked move, by notifyClosed, or when a
     * drag starts.
     */
    private boolean canSwipe = true;
    /**
     * Limits notifyNotAccessible to at most one call per gesture; cleared on each ACTION_DOWN.
     */
    private boolean mNotifiedInaccessible;

    public SliderPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new PageChangeListenerImpl());
    }

    public SliderPager(Context context) {
        this(context, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The event is rewritten to ACTION_CANCEL while the pager is hidden, or when a move
        // arrives after close() blocked swiping. It is then passed to the open page and to
        // ViewPager's own handling. canSwipe is reset, so the block covers a single move.
        if (getVisibility() != View.VISIBLE || (event.getAction() == MotionEvent.ACTION_MOVE && !canSwipe)) {
            event.setAction(MotionEvent.ACTION_CANCEL);
            getOpenedItem().dispatchTouch(event);
            super.onTouchEvent(event);
            canSwipe = true;
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mNotifiedInaccessible = false;
        }

        // When the open page returns PAGER, ViewPager's own handling scrolls the pages; IGNORE
        // consumes the event without scrolling; APP and any other value return false.
        switch (getOpenedItem().dispatchTouch(event)) {
            case TouchDelegate.PAGER:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    UITrackDispatcher.IMPL.onSliderButtonTouch();
                }
                try {
                    return super.onTouchEvent(event);
                } catch (IllegalArgumentException e) {
                    // An IllegalArgumentException from ViewPager's handling is swallowed, and the
                    // event is reported as not handled.
                    return false;
                    // ignore
                }
            case TouchDelegate.IGNORE:
                return true;
            case TouchDelegate.INACCESSIBLE:
                // There is no return here: after notifying, control falls through to the APP case
                // and returns false.
                if (!mNotifiedInaccessible) {
                    notifyNotAccessible();
                    mNotifiedInaccessible = true;
                }
            case TouchDelegate.APP:
            default:
                return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every event, including those over child views, goes to onTouchEvent so the routing there
        // sees it.
        return true;
    }

    public void changeLook(String gameType) {
        getSliderAdapter().updateLook(gameType);
    }

    public void addScrollListener(SliderGameScrollListener listener) {
        if (-1 == mScrollListeners.indexOf(listener)) { // only add listener once
            mScrollListeners.add(listener);
        }
    }

    public void removeScrollListener(SliderGameScrollListener listener) {
        mScrollListeners.remove(listener);
    }

    public void addActionUniqueListener(PagerActionListener listener) {
        if (-1 == mActionListeners.indexOf(listener)) { // only add listener once
            mActionListeners.add(listener);
        }
    }

    /**
     * Unlike addActionUniqueListener, this can add the same listener several times, and it is then
     * notified once per entry.
     */
    public void addActionListener(PagerActionListener listener) {
        mActionListeners.add(listener);
    }

    /**
     * Removes only the first matching entry, so a listener added twice needs two calls.
     */
    public void removeActionListener(PagerActionListener listener) {
        mActionListeners.remove(listener);
    }

    public void open() {
        // The page change runs later on the UI thread with smooth scrolling; the opened
        // notification then comes from the IDLE scroll state.
        post(new Runnable() {
            @Override
            public void run() {
                setCurrentItem(getSliderAdapter().getGamePosition(), true);
            }
        });
    }

    public void close(boolean animate) {
        canSwipe = false;
        // With animation, notifyClosed is left to the IDLE scroll-state callback; without it, the
        // call below notifies at once.
        setCurrentItem(getSliderAdapter().getHandlerPosition(), animate);
        // notify directly when the change isn't animated
        if (!animate) {
            notifyClosed();
        }
    }

    /**
     * True only when the current item is the adapter's game position.
     */
    public boolean isOpened() {
        return getSliderAdapter().isSliderGamePage(getCurrentItem());
    }

    private SliderPagerAdapter getSliderAdapter() {
        return (SliderPagerAdapter) getAdapter();
    }

    private void notifyOpened(boolean byClickAccepted) {
        getSliderAdapter().onSliderOpened();
        for (SliderGameScrollListener listener : mScrollListeners) {
            listener.onSliderOpened(byClickAccepted);
        }
    }

    private void notifyClosed() {
        canSwipe = true;
        getSliderAdapter().onSliderClosed();
        for (SliderGameScrollListener listener : mScrollListeners) {
            listener.onSliderClosed();
        }
    }

    private void notifyScrolling(int position, float offset, int pixels) {
        for (SliderGameScrollListener listener : mScrollListeners) {
            listener.onSliderScrolling(position, offset, pixels);
        }
    }

    private void notifyStartScrolling() {
        // A drag that starts also lifts the block, so the moves of that drag are not cancelled.
        if (!canSwipe) {
            canSwipe = true;
        }

        for (SliderGameScrollListener listener : mScrollListeners) {
            listener.onSliderStartScrolling();
        }
    }

    private void notifyNotAccessible() {
        for (PagerActionListener listener : mActionListeners) {
            listener.onMissingScreenName();
        }
    }

    private TouchDelegate getOpenedItem() {
        return getSliderAdapter().getItem(getCurrentItem());
    }

    private class PageChangeListenerImpl implements ViewPager.OnPageChangeListener {

        /**
         * Holds the last three scroll states, oldest first, to tell how the pager reached its
         * resting page.
         */
        final private FixedLinkedList scrollStatesList = new FixedLinkedList(3);

        @Override
        public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {
            notifyScrolling(pos, posOffset, posOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollStatesList.add(state);

            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    notifyStartScrolling();
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    // The states DRAGGING, SETTLING, IDLE give true; a sequence such as IDLE,
                    // SETTLING, IDLE gives false.
                    boolean slideWithHandler = scrollStatesList.isSlideWithHandler();
                    // Any resting page other than the game page counts as closed, so each IDLE
                    // state produces exactly one of the two notifications.
                    if (getSliderAdapter().getGamePosition() == getCurrentItem()) {
                        notifyOpened(slideWithHandler);
                    } else {
                        notifyClosed();
                    }
                    break;
            }
        }

        private class FixedLinkedList extends LinkedList<Integer> {

            private int maxLength;

            FixedLinkedList(int maxLength) {
                this.maxLength = maxLength;
            }

            @Override
            public boolean add(Integer type) {
                // With maxLength 3, adding DRAGGING to [DRAGGING, SETTLING, IDLE] drops the oldest
                // entry and gives [SETTLING, IDLE, DRAGGING].
                if (size() < maxLength) {
                    return super.add(type);
                } else {
                    removeFirst();
                    return super.add(type);
                }
            }

            @Override
            public void add(int index, Integer element) {
                // Inserting or replacing by index is blocked, so entries reach the list through
                // add(Integer).
                throw new UnsupportedOperationException();
            }

            @Override
            public Integer set(int index, Integer element) {
                throw new UnsupportedOperationException();
            }

            boolean isSlideWithHandler() {
                // Needs a full list; the Integer entries are unboxed for the comparisons with the
                // int constants.
                return size() == maxLength && get(0) == ViewPager.SCROLL_STATE_DRAGGING && get(1) == ViewPager.SCROLL_STATE_SETTLING && get(2) == ViewPager.SCROLL_STATE_IDLE;
            }
        }
    }
}
