/*
 * Failure screen for bet builder placements: on binding it subscribes to authorization events,
 * reads the bet count and the event id from the view arguments, and shows the result straight
 * away. It does not call the parent's onViewBound, so the parent's BetslipState check is skipped
 * and registration happens here. The betslip button returns to the bet builder for the same event.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.betting.data.bet_placement_summary.BetPlacementSummaryData;
import velnedex.corp.sportsbook.core.betting.view.IFailBettingView;
import velnedex.corp.sportsbook.core.login.Authorization;

import javax.annotation.Nonnull;

public class FailBetBuilderPresenter extends FailBettingPresenter implements Authorization.Listener {
    private String mEventId;

    public FailBetBuilderPresenter(IClientContext pClientContext) {
        super(pClientContext);
    }

    @Override
    protected void onViewBound(@Nonnull IFailBettingView pView) {

        mClientContext.getAuthorization().addListener(this);
        int leagueOfBets = pView.getIntArgument(NUMBER_OF_BETS,0);
        // Stored so that onBetslipButtonClick can reopen the bet builder for this event.
        mEventId = pView.getArgument("eventID");

        BetPlacementSummaryData betPlacementSummaryData = getData(pView);
        // Unlike the parent, results are shown even when no betslip state argument is present; a
        // missing summary still yields the general-error headline.
        showBettingResult(pView, betPlacementSummaryData, leagueOfBets);
    }

    @Override
    protected void onViewUnbound(IFailBettingView pView) {
        super.onViewUnbound(pView);
        mClientContext.getAuthorization().removeListener(this);
    }

    @Override
    public void onBetslipButtonClick(@Nonnull IFailBettingView pView) {
        // The failure screen is closed before the bet builder is opened for the remembered event.
        pView.exit();
        pView.getNavigation().openBetBuilder(mEventId,null,null);
    }
}
