/*
 * Adapts the shared animal-racing single-event page to real horse races, with markets sorted by
 * price rather than by number. Among these pages, only this one puts text in its racing post,
 * taken from the event's reason-to-bet data.
 */
package velnedex.corp.sportsbook.core.single_event;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.MarketSortOrder;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalSportType;

import javax.annotation.Nullable;

public class SingleEventPagePresenterHorseRacing extends AbstractAnimalRacingSingleEventPagePresenter {

    public SingleEventPagePresenterHorseRacing(IClientContext clientContext, String eventId, @Nullable Event event) {
        super(clientContext, eventId, event);
    }

    @Override
    protected AnimalSportType getSportType() {
        return AnimalSportType.HORSE_RACING;
    }

    @Override
    protected void updateRacingPost(Event event, boolean isWeatherActive) {
        // If any link is missing (no event, no horse data, or no reasons to bet), both
        // descriptions fall back to empty and the expand flag is left untouched. This means
        // getReasonToBet is only called after hasReasonsToBet has returned true.
        if (event == null || event.getHorseData() == null || !event.getHorseData().hasReasonsToBet()) {
            mPostItemData.setDescription("");
            mPostItemData.setFullDescription("");
        } else {
            Event.ReasonToBet rtb = event.getHorseData().getReasonToBet();
            mPostItemData.setDescription(rtb.getShortDescription());
            mPostItemData.setFullDescription(rtb.getDescription());
            // Expansion follows the weather flag only when there is text to show.
            mPostItemData.setExpand(isWeatherActive);
        }
    }

    @Override
    protected MarketSortOrder getSortingOrder() {
        return MarketSortOrder.BY_PRICE;
    }
}
