/*
 * Common contract for the data of each racing tab: which tab it belongs to, whether it holds
 * anything, and which header filters currently have content.
 */
package velnedex.corp.sportsbook.core.bet_browser.animal_racing;

import velnedex.corp.sportsbook.core.HeaderFilter;
import velnedex.corp.sportsbook.core.IClientContext;

import java.util.Map;

import javax.annotation.Nullable;

public interface IRaceData<F extends HeaderFilter> {

    /**
     * The cast is unchecked, so D must match the tab's class; any other tab gets null.
     */
    @Nullable
    static <D extends IRaceData> D createInstance(AnimalRacingTabs type) {
        switch (type) {
            case RACING_HOME:
                return (D) new RacingHomeData();
            case MEETINGS:
                return (D) new MeetingsData();
            case FUTURE_RACES:
                return (D) new FutureRacesData();
            default:
                return null;
        }
    }

    AnimalRacingTabs getType();

    boolean isEmpty();

    Map<F, Boolean> getAvailableFilters(IClientContext clientContext);
}
