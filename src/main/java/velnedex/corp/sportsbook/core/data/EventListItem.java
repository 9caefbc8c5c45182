/*
 * Extends the short event row with the state a full event row needs: an optional market filter,
 * the ids of events on the page, whether video is selected, and the video UI element. All are
 * stored as given by the constructor and exposed through getters.
 */
package velnedex.corp.sportsbook.core.data;

import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.MarketFilter;
import velnedex.corp.sportsbook.core.videostream.EventWidgetsPresenter;

import java.util.Collection;

import javax.annotation.Nullable;

public class EventListItem extends EventListItemShort {
    protected @Nullable MarketFilter mMarketFilter;
    protected Collection<String> mPageEventIds;
    protected boolean mVideoSelected;
    protected EventWidgetsPresenter.UIElement mVideoUiElement;

    public EventListItem(Event event, @Nullable MarketFilter marketFilter, Collection<String> pageEventIds, boolean videoSelected, EventWidgetsPresenter.UIElement videoUiElement) {
        super(event);

        mMarketFilter = marketFilter;
        mPageEventIds = pageEventIds;
        mVideoSelected = videoSelected;
        mVideoUiElement = videoUiElement;
    }

    /**
     * Overrides the parent's EVENT_SHORT tag, so a full row reports EVENT unless a subclass
     * overrides it again.
     */
    @Override
    public Type getType() {
        return Type.EVENT;
    }

    @Nullable
    public MarketFilter getMarketFilter() {
        return mMarketFilter;
    }

    public Collection<String> getPageEventIds() {
        return mPageEventIds;
    }

    public boolean isVideoSelected() {
        return mVideoSelected;
    }

    public EventWidgetsPresenter.UIElement getVideoUiElement() {
        return mVideoUiElement;
    }
}
