/*
 * Page-level view contract for a race page. Presenters push event data, selection or participant
 * lists, forecast rows, and button and sort-item state into it, using one update method per kind
 * of list.
 */
package velnedex.corp.sportsbook.core.single_event;

import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Participant;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.single_event.data.ForecastSelectionData;
import velnedex.corp.sportsbook.core.single_event.data.HorseRacingEwItemData;
import velnedex.corp.sportsbook.core.single_event.data.IMarketGroupData;
import velnedex.corp.sportsbook.core.single_event.data.RacingPostItemData;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface IAnimalRacingSingleEventPageView extends ISingleEventBaseView.PageView {
    void showBadge(boolean gearIconVisible, boolean filterIconVisible);

    void update(@Nonnull Event event,
                @Nonnull RacingPostItemData racingPostItem,
                @Nullable IMarketGroupData marketGroupData,
                @Nonnull List<IMarketGroupData> filterList,
                boolean eachWayFavourites,
                boolean unnamedFavourites,
                boolean liveUpdatesSwitchEnabled);

    void updateSummaryItem(Event event, boolean liveUpdatesSwitchEnabled);

    void updateRacingPost(@Nonnull RacingPostItemData racingPostItem);

    void updateExpandedSelection(String id, boolean silent);

    /**
     * selectionList may be null; the win presenter sends null when the market group has no
     * markets.
     */
    void updateWinSelections(Event event, IMarketGroupData marketGroupData, List<Selection> selectionList, Collection<String> expandedItemIds);

    void updateParticipantSelections(Event event, List<Participant> participants, Collection<String> expandedItemIds);

    /**
     * tricast selects the three-position layout, and listener receives the cell clicks for the
     * given rows.
     */
    void updateForecastSelections(Collection<ForecastSelectionData> data, boolean tricast, HorseRacingForecastSelectionListener listener);

    /**
     * The forecast presenter passes true together with its readiness flag; the other presenters
     * here pass false and true.
     */
    void showAddForecastToBetslipButton(boolean betTypeSupported, boolean enableButton);

    /**
     * The win presenter calls this only after showing the sort item with true.
     */
    void updateMarketSortingItem(HorseRacingEwItemData item);

    void showMarketSortingItem(boolean sortingEnabled);

    void scrollToTop();

    void updateMatchBettingSelections(Event event, IMarketGroupData marketGroupData, Collection<String> expandedItemIds);

    void showEmptyView();

    void showFinishedView();

    void showRemovedView();
}
