/*
 * View actions the notification options presenter triggers after recording accept or decline.
 */
package velnedex.corp.sportsbook.core.dialog;

import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;

public interface INotificationOptionDialogView extends ISportsbookNavigationPage {
    void accept();

    void decline();
}
