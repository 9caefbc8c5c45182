/*
 * Presents a race's match betting markets. On every update it hides the forecast button and the
 * sort item, then passes the event, the market group and the expanded ids to the view.
 */
package velnedex.corp.sportsbook.core.single_event;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;

import javax.annotation.Nonnull;

class AnimalRacingMatchBettingPresenter extends AbstractAnimalRacingSelectionPresenter {

    AnimalRacingMatchBettingPresenter(IClientContext clientContext) {
        super(clientContext, false);
    }

    @Override
    public void onDataUpdated(@Nonnull IAnimalRacingSingleEventPageView view, Event event) {
        super.onDataUpdated(view, event);
        // Of the presenters here, only the forecast one passes true as betTypeSupported.
        view.showAddForecastToBetslipButton(false, true);
        view.showMarketSortingItem(false);
        view.updateMatchBettingSelections(getEvent(), getMarketGroupData(), mExpandedItemIds);
    }

    @Override
    public void onOddsFormatUpdated(@Nonnull IAnimalRacingSingleEventPageView view, Event event) {
        onDataUpdated(view, getEvent());
    }

    @Override
    public void onMarketSortOrderChanged(@Nonnull IAnimalRacingSingleEventPageView view) {
    }
}
