/*
 * Adapts the shared animal-racing single-event page to virtual greyhound races. It reports the
 * VIRTUAL_GREYHOUNDS sport type, sorts markets by number and gives the racing-post item empty
 * text.
 */
package velnedex.corp.sportsbook.core.single_event;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.MarketSortOrder;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalSportType;

import javax.annotation.Nullable;

public class SingleEventPagePresenterGreyhoundsVirtual extends AbstractAnimalRacingSingleEventPagePresenter {

    public SingleEventPagePresenterGreyhoundsVirtual(IClientContext clientContext, String eventId, @Nullable Event event) {
        super(clientContext, eventId, event);
    }

    @Override
    protected MarketSortOrder getSortingOrder() {
        return MarketSortOrder.BY_NUMBER;
    }

    @Override
    protected AnimalSportType getSportType() {
        return AnimalSportType.VIRTUAL_GREYHOUNDS;
    }

    @Override
    protected void updateRacingPost(Event event, boolean isWeatherActive) {
        // The event is never read. The weather flag alone decides whether the post item is
        // expanded, so true expands an item that still has no description.
        mPostItemData.setDescription("");
        mPostItemData.setFullDescription("");
        mPostItemData.setExpand(isWeatherActive);
    }
}
