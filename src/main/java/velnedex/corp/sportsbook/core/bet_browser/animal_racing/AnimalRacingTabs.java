/*
 * The four animal racing header tabs, each of header type HORSE_RACING; createList returns a new
 * modifiable list of them in declaration order.
 */
package velnedex.corp.sportsbook.core.bet_browser.animal_racing;

import velnedex.corp.sportsbook.core.HeaderTab;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum AnimalRacingTabs implements HeaderTab {
    RACING_HOME,
    MEETINGS,
    FUTURE_RACES,
    SPECIALS;

    @Override
    public Type getType() {
        return Type.HORSE_RACING;
    }

    public static List<AnimalRacingTabs> createList() {
        return new ArrayList<>(Arrays.asList(AnimalRacingTabs.values()));
    }


}
