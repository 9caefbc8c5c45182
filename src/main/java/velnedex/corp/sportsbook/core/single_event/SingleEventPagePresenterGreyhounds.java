/*
 * Adapts the shared animal-racing single-event page to real greyhound races. It reports the
 * GREYHOUNDS sport type, asks for markets sorted by number and fills the racing-post item with no
 * text. Unlike the virtual variants, it never changes the post's expand flag.
 */
package velnedex.corp.sportsbook.core.single_event;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.MarketSortOrder;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalSportType;

import javax.annotation.Nullable;

public class SingleEventPagePresenterGreyhounds extends AbstractAnimalRacingSingleEventPagePresenter {

    public static final int MAX_GREYHOUNDS_TRAPS = 6;

    public SingleEventPagePresenterGreyhounds(IClientContext clientContext, String eventId, @Nullable Event event) {
        super(clientContext, eventId, event);
    }

    @Override
    protected AnimalSportType getSportType() {
        return AnimalSportType.GREYHOUNDS;
    }

    @Override
    protected void updateRacingPost(Event event, boolean isWeatherActive) {
        // The event and the weather flag are both ignored, and both descriptions are blanked on
        // every call.
        mPostItemData.setDescription("");
        mPostItemData.setFullDescription("");
    }

    @Override
    protected MarketSortOrder getSortingOrder() {
        return MarketSortOrder.BY_NUMBER;
    }
}
