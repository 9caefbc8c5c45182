/*
 * Passes row events from recycler event items to an EventItemCallbacksHandler, adding this page's
 * PageType where the handler takes it. Opening or closing statistics is also reported to the UI
 * tracker. When a row is expanded close to the bottom of the list, the list scrolls so the new
 * details can be seen. The scoreboard tab chosen for each event is remembered in a map keyed by
 * event id, so a rebound row can restore it.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.graphics.Rect;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerImpl;
import velnedex.corp.sportsbook.client.ui.recycler.items.event.RecyclerItemEvent;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.bet_browser.EventItemCallbacksHandler;
import velnedex.corp.sportsbook.core.betting.BetSource;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.statistic.FootballStatisticTabs;
import velnedex.corp.sportsbook.core.videostream.AbsEventWidgetsPresenter;
import velnedex.corp.sportsbook.core.videostream.EventWidgetsPresenter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class RecyclerEventCallback implements RecyclerItemEvent.Callback {

    private final EventItemCallbacksHandler mCallbackHandler;
    /**
     * 100dp converted to pixels once, e.g. 200px at a density of 2.0; used both as the space the
     * details need and as the scroll distance.
     */
    private final int mDetailsHeight;
    private final RecyclerImpl mRecyclerImpl;
    private final PageType mPageType;
    private Map<String, Integer> mScoreboardSelectedItems = new HashMap<>();


    public RecyclerEventCallback(RecyclerImpl recyclerImpl, EventItemCallbacksHandler callbackHandler, PageType pageType) {
        mRecyclerImpl = recyclerImpl;
        mCallbackHandler = callbackHandler;
        mPageType = pageType;
        // The RecyclerImpl must already have its RecyclerView when this is constructed, because
        // its context is needed for the conversion.
        mDetailsHeight = UiTools.getPixelForDp(mRecyclerImpl.getRecyclerView().getContext(), 100);
    }

    @Override
    public void onMoreButtonClick(Event event, FootballStatisticTabs selectedTab) {
        mCallbackHandler.onMoreButtonClick(event, selectedTab, mPageType);
    }


    @Override
    public void switchExpandedState(int eventPosition, Event event) {
        boolean scrollRequired = false;
        // Checked before the toggle, so this branch describes the state being left: expanded means
        // statistics are closing.
        if (mCallbackHandler.isEventExpanded(event)) {
            UITrackDispatcher.IMPL.onStatisticsClosed(mPageType, false, event.getId());
        } else {
            // Null when the row is not laid out at that position; then no scroll happens, though
            // opening is still tracked.
            RecyclerView.ViewHolder itemHolder = mRecyclerImpl.getRecyclerView().findViewHolderForAdapterPosition(eventPosition);
            if (itemHolder != null) {
                Rect itemRect = new Rect();
                Rect recyclerRect = new Rect();
                itemHolder.itemView.getGlobalVisibleRect(itemRect);
                mRecyclerImpl.getRecyclerView().getGlobalVisibleRect(recyclerRect);
                // Example: list bottom at 1800px, row bottom at 1650px, giving 150px, less than
                // 200px, so the list scrolls.
                scrollRequired = recyclerRect.bottom - itemRect.bottom < mDetailsHeight;
            }
            UITrackDispatcher.IMPL.onStatisticsOpened(mPageType, false, event.getId());
        }

        // The handler toggles the state first; only then does the list scroll by the full details
        // height.
        mCallbackHandler.switchExpandedState(eventPosition, event);
        if (scrollRequired) {
            mRecyclerImpl.getRecyclerView().scrollBy(0, mDetailsHeight);
        }
    }

    @Override
    public boolean isEventExpanded(Event event) {
        return mCallbackHandler.isEventExpanded(event);
    }

    @Override
    public boolean isVideoOpened(Event event) {
        return mCallbackHandler.isWidgetOpened(AbsEventWidgetsPresenter.Type.VIDEO, event.getId());
    }


    @Override
    public void onStatisticItemChanged(Event event, int position) {
        // Stores the latest tab position for this event id, replacing any earlier one.
        mScoreboardSelectedItems.put(event.getId(), position);
    }

    @Override
    public int getSelectedScoreboardItem(String event) {
        Integer position = mScoreboardSelectedItems.get(event);
        // Events with no stored choice start on the first item, position 0.
        return position == null ? 0 : position;
    }


    @Override
    public void onEventClick(Event event, Collection<String> topMarketsSelected) {
        mCallbackHandler.onEventClick(event, topMarketsSelected);
    }

    @Override
    public void onSelectionClicked(int index, Event event, Market market, Selection selection, @Nullable BetSource source) {
        mCallbackHandler.toggleSelection(event, market, selection, index, source);
    }


    @Override
    public void onScoreboardItemTouchEvent(MotionEvent event) {

    }

    @Override
    public void onRecyclerViewBlocked(boolean blocked) {
        mRecyclerImpl.onBlockDataUpdates(blocked);
    }

    @Override
    public void onVideoIconClicked(boolean isOpened, Event event, EventWidgetsPresenter.UIElement uiElement) {
        // The isOpened argument is not passed on; the handler receives only the event, the UI
        // element and the page type.
        mCallbackHandler.onVideoIconClicked(event, uiElement, mPageType);
    }

}
