/*
 * Country filter choices for animal racing headers, each reporting the animal racing filter type.
 */
package velnedex.corp.sportsbook.core.bet_browser.animal_racing;

import velnedex.corp.sportsbook.core.HeaderFilter;

public enum AnimalRacingCountryFilter implements HeaderFilter {
    ALL_COUNTRIES,
    UK_AND_IRELAND;

    @Override
    public Type getType() {
        return Type.ANIMAL_RACING;
    }
}
