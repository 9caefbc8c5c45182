/*
 * Bet Builder variant of the betslip max-reached dialog: when bound it stores the bet builder's
 * event id, and the negative button exits the page and then opens the Bet Builder for that event.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;

import javax.annotation.Nonnull;

public class BetBuilderMaxReachedPresenter extends BetslipMaxReachedPresenter {
    private String mEventId;

    public BetBuilderMaxReachedPresenter(IClientContext clientContext) {
        super(clientContext);
    }

    @Override
    protected void onViewBound(@Nonnull ISportsbookNavigationPage page) {
        super.onViewBound(page);

        // Read at bind time, so the button handler later uses the event that was active when the
        // dialog was shown.
        mEventId = mClientContext.getBetBuilder().getEventId();
    }

    @Override
    public void onNegativeButtonClick() {
        runViewAction((v) -> {
            v.exit();
            v.getNavigation().openBetBuilder(mEventId, null, null);
        });
    }
}
