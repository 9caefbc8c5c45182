/*
 * Common pop-up view contract: title, description, two button labels and close-button visibility,
 * used by the login warning and logout presenters.
 */
package velnedex.corp.sportsbook.core.dialog;

import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;

public interface ICommonPopUpView extends ISportsbookNavigationPage {

    void updateTitle(String title);

    void updateDescription(String description);

    void updateButtonsTitle(String leftButton, String rightButton);

    void setCloseButtonVisible(boolean buttonVisible);
}
