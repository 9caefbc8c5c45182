/*
 * Lists the win market of a race. Each update filters the first market's selections through
 * createFilterPredicate, sorts them by the group's sorting order and sends them to the view, then
 * decides whether the sort item is shown. Subclasses narrow the list by overriding the predicate.
 * Sort-order and odds-format changes re-run the whole update with the stored event.
 */
package velnedex.corp.sportsbook.core.single_event;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.MarketSortOrder;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.single_event.data.HorseRacingEwItemData;
import velnedex.corp.sportsbook.core.single_event.data.IMarketGroupData;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;

class AnimalRacingWinPresenter extends AbstractAnimalRacingSelectionPresenter {

    AnimalRacingWinPresenter(IClientContext clientContext, boolean supportUnnamedFavourites) {
        super(clientContext, supportUnnamedFavourites);
    }

    @Override
    public void onMarketSortOrderChanged(@Nonnull IAnimalRacingSingleEventPageView view) {
        onDataUpdated(view, getEvent());
    }

    @Override
    public void onDataUpdated(@Nonnull IAnimalRacingSingleEventPageView view, Event event) {
        super.onDataUpdated(view, event);
        view.showAddForecastToBetslipButton(false, true);

        IMarketGroupData marketGroupData = getMarketGroupData();
        if (null != marketGroupData) {

            final Iterator<Market> iterator = marketGroupData.iterator();
            if (iterator.hasNext()) {
                // For the WINNER_RESULT race period, nothing further is sent to the view.
                if (!"WINNER_RESULT".equals(getEvent().getRacePeriodId())) {
                    Market market = iterator.next();
                    List<Selection> selections = market.filterSelections(new ArrayList<Selection>(),
                            createFilterPredicate(event));

                    // Sorting uses the comparator that the group's current order gives for this
                    // event.
                    Collections.sort(selections, marketGroupData.getSortingOrder().getComparatorForEvent(getEvent()));

                    view.updateWinSelections(getEvent(), marketGroupData, selections, mExpandedItemIds);

                    // Once the race is off, the sort item is hidden.
                    if (getEvent().isRaceOff()) {
                        view.showMarketSortingItem(false);
                    } else {
                        // Greyhounds show the sort item only when market.getEachWay() is non-null,
                        // and then offer just the current order; other sports offer every
                        // MarketSortOrder.
                        if (event.getSport() == Sports.Greyhounds) {
                            if (market.getEachWay() == null) {
                                view.showMarketSortingItem(false);
                            } else {
                                view.showMarketSortingItem(true);
                                view.updateMarketSortingItem(new HorseRacingEwItemData(market, Collections.singletonList(marketGroupData.getSortingOrder()), marketGroupData.getSortingOrder()));
                            }
                        } else {
                            view.showMarketSortingItem(true);
                            view.updateMarketSortingItem(new HorseRacingEwItemData(market, MarketSortOrder.valuesAsList(), marketGroupData.getSortingOrder()));
                        }
                    }
                }
            } else {
                // A group with no markets still updates the view, with a null selection list.
                view.updateWinSelections(getEvent(), marketGroupData, null, mExpandedItemIds);
            }
        }
    }

    @Override
    public void onOddsFormatUpdated(@Nonnull IAnimalRacingSingleEventPageView view, Event event) {
        onDataUpdated(view, getEvent());
    }

    /**
     * Keeps every selection when unnamed favourites are supported; otherwise drops those that
     * isUnnamedFavourites reports for this event. Subclasses call and extend it.
     */
    CollectionUtils.Predicate<Selection> createFilterPredicate(final Event event) {
        return new CollectionUtils.Predicate<Selection>() {
            @Override
            public boolean test(Selection selection) {
                return supportUnnamedFavourites || !selection.isUnnamedFavourites(event);
            }
        };
    }
}
