/*
 * Declares the page view for a single event. The page presenter uses it to show market groups and
 * markets, notes and statistics widgets, bet-builder state and scroll position. The enums give the
 * state of each panel button, the panel button types and the kind of empty page to show.
 */
package velnedex.corp.sportsbook.core.single_event;

import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.EventNotes;
import velnedex.corp.sportsbook.core.bean.MarketGroup;
import velnedex.corp.sportsbook.core.betting.OddsData;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.statistic.sport_radar.StatisticWidgetData;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface ISingleEventPageView extends ISingleEventBaseView.PageView {

    enum PanelButtonState {
        DEFAULT,
        SELECTED,
        DISABLED,
        REMOVED
    }

    enum PanelButtonType {
        STATS,
        PINNING,
        VISUALIZATION,
        VIDEO
    }

    enum EmptyPageType {
        DEFAULT,
        BET_BUILDER
    }

    /**
     * The boolean argument is passed through as given.
     */
    void attachFooterListener(boolean context);

    void closeBetBuilder();

    void detachFooterListener();

    int findFirstCompletelyVisibleItemPosition();

    @Nullable
    StatisticWidgetData getSelectedWidgetData();

    void hideBetBuilderBadge();

    void onBetBuilderBadgeUpdate();

    void onEventInitiallyLoaded(@Nonnull Event event);

    void openBetBuilderGlobally(String eventId);

    void scrollToMarket(String marketId);

    void scrollToPosition(int position, int offset);

    void setBetBuilderProgressVisibility(boolean visible);

    void setButtonsPanelVisibility(boolean visible);

    void setFtVisibility(boolean visible);

    void setScoreboardLoadingViewVisibility(boolean visible, @Nullable Event event);

    void showBetBuilderBadge();

    void smoothScrollToExpandedMarket(String marketId);

    /**
     * trend may be null when no trend is to be shown.
     */
    void updateBetBuilderBadge(boolean isAnyLegSelected, String buttonTitle, String betPrice, @Nullable OddsData.Trend trend);

    void updateEmptyPageType(EmptyPageType type);

    void updateExpandCollapseButton(boolean allExpanded);

    /**
     * marketGroupId may be null; fromNotification marks updates that come from a notification
     * rather than from the user.
     */
    void updateMarketGroups(String currentEventId, List<MarketGroup> marketGroups, @Nullable String marketGroupId, boolean fromNotification);

    /**
     * eventId may be null; isLoading tells the page whether loading is still in progress.
     */
    void updateMarkets(List<ListItemData> markets, @Nullable String eventId, boolean isLoading);

    void updateMarketsRecyclerItem(int position);

    void updateNotes(@Nullable EventNotes notes);

    /**
     * Each call sets one button type to one state.
     */
    void updatePanelButton(PanelButtonType type, PanelButtonState state);

    void updateStatisticsWidget(@Nullable List<StatisticWidgetData> data);

    void updateStatisticsWidgetVisibility(boolean visible);

}
