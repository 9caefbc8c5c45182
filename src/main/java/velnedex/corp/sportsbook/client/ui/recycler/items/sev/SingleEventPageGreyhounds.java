/*
 * Greyhound single-event page that supplies greyhound rows to the shared animal racing page. It
 * rebuilds the win results list as one row per trap, numbered 1 to 6, then adds unnamed-favourite
 * rows, then a non-runner summary. Existing rows whose type is in sSelectionIds are dropped first,
 * so selection rows are replaced on each update instead of piling up. When the market group has no
 * markets, no items are pushed and the empty view is shown.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.sev;

import android.view.View;

import velnedex.corp.sportsbook.client.ui.recycler.items.GreyhoundsForecastRowItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemGreyhoundsParticipant;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemGreyhoundsSelection;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemGreyhoundsSelectionVacant;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemGreyhoundsUnnamedFavourite;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemHorseRacingSelection;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemHorseRacingSelectionWithDescription;
import velnedex.corp.sportsbook.core.IView;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.MarketGroup;
import velnedex.corp.sportsbook.core.bean.Participant;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.single_event.HorseRacingForecastSelectionListener;
import velnedex.corp.sportsbook.core.single_event.SingleEventPagePresenterGreyhounds;
import velnedex.corp.sportsbook.core.single_event.data.ForecastSelectionData;
import velnedex.corp.sportsbook.core.single_event.data.IMarketGroupData;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class SingleEventPageGreyhounds extends AbstractAnimalRacingSingleEventPage<SingleEventPagePresenterGreyhounds>  {

    public SingleEventPageGreyhounds(IView parentView, View rootView) {
        super(parentView, rootView);
    }

    @Override
    public void updateWinSelections(Event event, IMarketGroupData marketGroupData, List<Selection> mainSelections, Collection<String> highlights) {
        final Iterator<Market> iterator = marketGroupData.iterator();
        // Keeps the current rows whose type is outside sSelectionIds; the rows built below are
        // appended after them.
        final List<RecyclerItem> items = CollectionUtils.filterItems(mMarketResultsRecycler.getItems(), new ArrayList<>(), i -> !sSelectionIds.contains(i.getType()));
        if (iterator.hasNext()) {
            // Every trap, vacant and unnamed-favourite row uses the event's first market; the
            // market group iterator is only checked for being non-empty.
            Market market = event.getFirstMarket();
            // one row per trap, a vacant row where no runner occupies it
            for (int num = 1; num <= 6; num++) {
                // For each trap, the first active runner whose track text equals the trap number
                // takes the row; for example, track "3" matches num 3. The break skips any later
                // match for the same trap.
                boolean added = false;
                if (mainSelections != null) {
                    for (Selection selection : mainSelections) {
                        // A runner fills a trap only if neither the selection nor its participant
                        // is a non-runner and the participant has horse data with a track.
                        if (selection.isNonRunner()) {
                            continue;
                        }
                        final Participant participant = event.getParticipant(selection.getParticipantId());
                        if (participant != null && !participant.nonRunner() && participant.getHorseData() != null && String.valueOf(num).equalsIgnoreCase(participant.getHorseData().getTrack())) {
                            // The highlight flag is true for every row once the race period is
                            // GAME_OVER, otherwise only for ids in highlights; this page's row
                            // builder does not pass the flag on.
                            items.add(getSelectionRecyclerItem(event, market, selection, participant, "GAME_OVER".equals(event.getRacePeriodId()) || highlights.contains(selection.getId())));
                            added = true;
                            break;
                        }
                    }
                }
                // A trap with no matching runner, including when mainSelections is null, still
                // gets a vacant row, so the list always holds six trap rows.
                if (!added) {
                    items.add(new RecyclerItemGreyhoundsSelectionVacant(event, market, num));
                }
            }
            if (mainSelections != null) {
                for (Selection selection : mainSelections) {
                    RecyclerItem resultItem = null;
                    // Only selections that count as unnamed favourites for this event add a row,
                    // and they follow all six trap rows.
                    if (selection.isUnnamedFavourites(event)) {
                        resultItem = getUnnamedFavouriteItem(event, market, selection);
                    }
                    if (resultItem != null) {
                        items.add(resultItem);
                    }
                }
                // The non-runner row needs the main racing group, a non-empty non-runner list, a
                // non-null builder result, and a non-null mainSelections from the check above.
                if (marketGroupData.getType() == MarketGroup.Type.RACING_MAIN) {
                    if (!event.getNonRunners().isEmpty()) {
                        RecyclerItem nonRunnerItem = getNonRunnerRecyclerItem(event.getNonRunners());
                        if (nonRunnerItem != null) {
                            items.add(nonRunnerItem);
                        }
                    }
                }
            }

            mMarketResultsRecycler.updateItems(items);
            // requestLayout and invalidate follow the update so the recycler measures and draws
            // again.
            mMarketResultsRecycler.getRecyclerView().requestLayout();
            mMarketResultsRecycler.getRecyclerView().invalidate();
        } else {
            showEmptyView();
        }
    }

    @Override
    protected RecyclerItemHorseRacingSelection getParticipantRecyclerItem(Sports sport, Event event, Participant participant, boolean cash, RecyclerItemHorseRacingSelection.Listener selectionListener, RecyclerItemHorseRacingSelectionWithDescription.DetailsListener detailsListener) {
        // Only the event and participant reach the greyhound row, with this page as its third
        // argument; sport, cash and both listeners go unused.
        return new RecyclerItemGreyhoundsParticipant(event, participant, this);
    }

    @Override
    protected RecyclerItem getUnnamedFavouriteItem(Event event, Market market, Selection selection) {
        return new RecyclerItemGreyhoundsUnnamedFavourite(event, market, selection, this);
    }

    @Override 
    protected RecyclerItem getSelectionRecyclerItem(Event event, Market market, Selection selection, Participant participant, boolean isHighlight) {
        return new RecyclerItemGreyhoundsSelection(event, market, selection, participant, this);
    }

    @Override
    protected RecyclerItem createForecastRowItem(HorseRacingForecastSelectionListener forecastListener, ForecastSelectionData greyhoundsData) {
        return new GreyhoundsForecastRowItem(greyhoundsData, forecastListener);
    }

}
