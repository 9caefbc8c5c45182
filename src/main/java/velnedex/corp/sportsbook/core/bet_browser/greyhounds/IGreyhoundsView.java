/*
 * Greyhound view type; it adds nothing to IAnimalRacingView.
 */
package velnedex.corp.sportsbook.core.bet_browser.greyhounds;

import velnedex.corp.sportsbook.core.bet_browser.animal_racing.IAnimalRacingView;

public interface IGreyhoundsView extends IAnimalRacingView
{

}
