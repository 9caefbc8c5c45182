/*
 * Navigation page type for the betslip free-bet warning; it declares no members of its own.
 */
package velnedex.corp.sportsbook.core.betting.view;

import velnedex.corp.sportsbook.core.navigation.NavigationPage;

public interface IBetslipFreeBetWarningView extends NavigationPage {


}
