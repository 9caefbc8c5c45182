/*
 * Adapts the shared animal-racing single-event page to virtual horse races. It reports the
 * VIRTUAL_HORSE_RACING sport type and sorts markets by number, not by price as real horse racing
 * does, with an empty racing post.
 */
package velnedex.corp.sportsbook.core.single_event;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.MarketSortOrder;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalSportType;

import javax.annotation.Nullable;

public class SingleEventPagePresenterHorseRacingVirtual extends AbstractAnimalRacingSingleEventPagePresenter {

    public SingleEventPagePresenterHorseRacingVirtual(IClientContext clientContext, String eventId, @Nullable Event event) {
        super(clientContext, eventId, event);
    }

    @Override
    protected void updateRacingPost(Event event, boolean isWeatherActive) {
        mPostItemData.setDescription("");
        mPostItemData.setFullDescription("");
        // As with virtual greyhounds, the weather flag alone drives expansion and the event
        // argument is never read.
        mPostItemData.setExpand(isWeatherActive);
    }

    @Override
    protected MarketSortOrder getSortingOrder() {
        return MarketSortOrder.BY_NUMBER;
    }

    @Override
    protected AnimalSportType getSportType() {
        return AnimalSportType.VIRTUAL_HORSE_RACING;
    }
}
