/*
 * Handles the betslip-full dialog: the negative button closes the page and then opens the betslip,
 * and the positive button does nothing.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.AppActionPresenter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;

public class BetslipMaxReachedPresenter extends AppActionPresenter<ISportsbookNavigationPage> {

    public BetslipMaxReachedPresenter(IClientContext context) {
        super(context);
    }

    @Override
    public void onNegativeButtonClick() {
        runViewAction(page -> {
            page.exit();
            page.getNavigation().openBetslip(null);
        });
    }

    @Override
    public void onPositiveButtonClick() {

    }
}
