/*
 * Animal racing sport kinds: real and virtual horse racing and greyhounds.
 */
package velnedex.corp.sportsbook.core.bet_browser.animal_racing;

public enum AnimalSportType {
    HORSE_RACING,
    GREYHOUNDS,
    VIRTUAL_HORSE_RACING,
    VIRTUAL_GREYHOUNDS
}
