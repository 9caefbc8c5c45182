/*
 * Update dialog view offering to open the store page or remind later.
 */
package velnedex.corp.sportsbook.core.dialog;

import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;

public interface IUpdateDialogView extends ISportsbookNavigationPage {
    void openPlayMarket();

    void remindMeLater();
}
