/*
 * View contract for the bonus offer pop-up: it receives the title and description text.
 */
package velnedex.corp.sportsbook.core.dialog;

import velnedex.corp.sportsbook.core.navigation.NavigationPage;

public interface IBonusOfferPopUpView extends NavigationPage {

    void updateTitle(String title);

    void updateDescription(String description);
}
