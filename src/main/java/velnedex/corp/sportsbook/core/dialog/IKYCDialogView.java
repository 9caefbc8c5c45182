/*
 * View for a KYC dialog that displays a whole number of hours left.
 */
package velnedex.corp.sportsbook.core.dialog;

import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;

public interface IKYCDialogView extends ISportsbookNavigationPage {
    void showHours(int hoursLeft);

}
