/*
 * Declares a view interface that adds no members to IVirtualSportView.
 */
package velnedex.corp.sportsbook.core.bet_browser.virtuals.animals;

import velnedex.corp.sportsbook.core.bet_browser.virtuals.IVirtualSportView;

public interface IVirtualGreyhoundsView extends IVirtualSportView { }
