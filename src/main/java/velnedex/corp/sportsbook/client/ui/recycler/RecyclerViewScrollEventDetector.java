/*
 * Turns RecyclerView scroll callbacks into threshold events for a listener. On each vertical
 * scroll step it checks whether the list, moving up, shows an item within the first N positions,
 * or, moving down, one within the last M positions, and if so reports one ScrollEvent. Events
 * repeat on every qualifying scroll step, not once per entry into the zone. The RecyclerView must
 * use a LinearLayoutManager and have an adapter set.
 */
package velnedex.corp.sportsbook.client.ui.recycler;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewScrollEventDetector extends RecyclerView.OnScrollListener {

    /**
     * Both thresholds count items, not pixels.
     */
    private int mScrollTopThresholdItemCount;
    private int mScrollBottomThresholdItemCount;

    /**
     * May be null, in which case the detector reports nothing.
     */
    private Listener mEventDetectorListener;

    public RecyclerViewScrollEventDetector(int scrollTopThresholdItemCount, int scrollBottomThresholdItemCount) {
        this(scrollTopThresholdItemCount, scrollBottomThresholdItemCount, null);
    }

    public RecyclerViewScrollEventDetector(int scrollTopThresholdItemCount, int scrollBottomThresholdItemCount, Listener eventDetectorListener) {
        mScrollTopThresholdItemCount = scrollTopThresholdItemCount;
        mScrollBottomThresholdItemCount = scrollBottomThresholdItemCount;
        mEventDetectorListener = eventDetectorListener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // RecyclerView reports dy of 0 after layout passes and for horizontal-only scrolls, so no
        // vertical direction is known.
        if (dy == 0 || mEventDetectorListener == null) {
            return;
        }

        ScrollEvent scrollEvent = detectScrollEvent(recyclerView, dy);
        if (scrollEvent != null) {
            mEventDetectorListener.onEventDetected(scrollEvent);
        }
    }

    private ScrollEvent detectScrollEvent(RecyclerView recyclerView, int scrollOffsetY) {
        int itemCount = recyclerView.getAdapter().getItemCount();
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        // Scrolling up with a top threshold of 3: a first visible position of 2 fires the top
        // event, while 4 does not.
        if (scrollOffsetY < 0 && firstVisibleItemPosition <= mScrollTopThresholdItemCount) {
            return ScrollEvent.SCROLL_TOP_THRESHOLD_REACHED;
        } else if (scrollOffsetY > 0 && lastVisibleItemPosition >= itemCount - mScrollBottomThresholdItemCount) {
            return ScrollEvent.SCROLL_BOTTOM_THRESHOLD_REACHED;
        }
        return null;
    }

    public enum ScrollEvent {
        SCROLL_TOP_THRESHOLD_REACHED, SCROLL_BOTTOM_THRESHOLD_REACHED
    }

    public interface Listener {
        void onEventDetected(ScrollEvent event);
    }
}
