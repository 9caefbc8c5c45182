/*
 * Shows a race's result as a list of participants rather than markets. Each update hides the
 * forecast button and hands the event's active sorted participants to the view, and sort-order or
 * odds-format changes re-run that update with the stored event.
 */
package velnedex.corp.sportsbook.core.single_event;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Participant;
import velnedex.corp.sportsbook.core.single_event.data.IMarketGroupData;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class AnimalRacingRaceResultPresenter extends AbstractAnimalRacingSelectionPresenter {

    /**
     * Passes the unnamed-favourites flag through to the base presenter.
     */
    AnimalRacingRaceResultPresenter(IClientContext clientContext, boolean supportUnnamedFavourites) {
        super(clientContext, supportUnnamedFavourites);
    }

    @Override
    public void onDataUpdated(@Nonnull IAnimalRacingSingleEventPageView view, Event event) {
        super.onDataUpdated(view, event);
        view.showAddForecastToBetslipButton(false, true);

        // Participants are read from the event argument, while the view is given getEvent().
        final List<Participant> activeSortedParticipants = event.getActiveSortedParticipants();
        if (!activeSortedParticipants.isEmpty()) {
            view.updateParticipantSelections(getEvent(), activeSortedParticipants, mExpandedItemIds);
        } else {
            view.updateParticipantSelections(getEvent(), Collections.emptyList(), mExpandedItemIds);
        }
    }

    @Override
    public void onMarketSortOrderChanged(@Nonnull IAnimalRacingSingleEventPageView view) {
        onDataUpdated(view, getEvent());
    }

    @Override
    public void onOddsFormatUpdated(@Nonnull IAnimalRacingSingleEventPageView view, Event event) {
        onDataUpdated(view, getEvent());
    }

    @Nullable
    @Override
    IMarketGroupData getMarketGroupData() {
        // No market group is ever reported, so this page is built only from participants.
        return null;
    }
}
