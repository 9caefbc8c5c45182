/*
 * Records an event together with the id of its first market and the ids of at most a given number
 * of that market's first selections.
 */
package velnedex.corp.sportsbook.core.bet_browser.animal_racing;

import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.Selection;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AnimalNextRaceData {
    @Nonnull
    final Event event;
    final List<String> subscribedSelectionIds;
    @Nullable
    final String subscribedMarketId;

    AnimalNextRaceData(Event event, int maxSubscribedSelectionsCount) {
        this.event = event;
        this.subscribedSelectionIds = new ArrayList<>();

        Market market = event.getFirstMarket();
        // Without a first market the market id stays null, and the empty array leaves the
        // selection id list empty.
        subscribedMarketId = market == null ? null : market.getId();
        Selection[] selections = market == null ? new Selection[0] : market.getSelections();
        // Stops at the smaller of the limit and the selection count, so a limit of 3 keeps 3 of 5
        // selections, or 2 of 2; a limit of zero or below keeps none.
        for (int i = 0; i < maxSubscribedSelectionsCount && i != selections.length; ++i) {
            subscribedSelectionIds.add(selections[i].getId());
        }
    }
}
