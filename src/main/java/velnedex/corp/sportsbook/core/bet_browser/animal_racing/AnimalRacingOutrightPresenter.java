/*
 * Animal racing outright presenter that adds nothing to the sports outright specials event
 * presenter and passes its context and initial page description straight through.
 */
package velnedex.corp.sportsbook.core.bet_browser.animal_racing;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.sports.OutrightSpecialsEventPresenter;

public class AnimalRacingOutrightPresenter extends OutrightSpecialsEventPresenter {

    public AnimalRacingOutrightPresenter(IClientContext context, BetBrowserModel.PageDescription initDescription) {
        super(context, initDescription);
    }
}
