/*
 * Narrows the win-style list to selections whose outcome type maps to PLACE_ONLY_3, on top of the
 * parent's unnamed-favourites filter.
 */
package velnedex.corp.sportsbook.core.single_event;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.single_event.data.OutcomeType;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

class AnimalRacingPlaceOnly3Presenter extends AnimalRacingWinPresenter {

    AnimalRacingPlaceOnly3Presenter(IClientContext clientContext) {
        super(clientContext, false);
    }

    @Override
    CollectionUtils.Predicate<Selection> createFilterPredicate(Event event) {
        return new CollectionUtils.Predicate<Selection>() {
            @Override
            public boolean test(Selection selection) {
                // The parent predicate is rebuilt on each test call. With false passed as
                // supportUnnamedFavourites, it keeps a selection only if the selection is not an
                // unnamed favourite.
                return AnimalRacingPlaceOnly3Presenter.super.createFilterPredicate(event).test(selection) &&
                        OutcomeType.from(selection.getOutcomeType()) == OutcomeType.PLACE_ONLY_3;
            }
        };
    }
}
