/*
 * View contract for horse racing, adding nothing to the animal-racing view.
 */
package velnedex.corp.sportsbook.core.bet_browser.horse_racing;

import velnedex.corp.sportsbook.core.bet_browser.animal_racing.IAnimalRacingView;

public interface IHorseRacingView extends IAnimalRacingView {
}
