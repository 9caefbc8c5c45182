/*
 * Drives the floating betslip badge from betslip and bet-placement events, keeping a BadgeState
 * (EMPTY, COUNT, PROGRESS, BET_SUCCESS) next to a formatted pick count. Binding draws the initial
 * state and then registers on mBetslip for both kinds of events; unbinding removes both listeners.
 * Count changes are animated only in COUNT state. Placement start shows progress, and placement
 * finish stores the summary and betslip state and then chooses between success and count. A badge
 * click after placement opens the confirmation screen with the summary serialized to JSON.
 */
package velnedex.corp.sportsbook.core.float_menu;

import com.google.gson.Gson;

import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.betting.BetPlacementMode;
import velnedex.corp.sportsbook.core.betting.BetPlacementPresenter;
import velnedex.corp.sportsbook.core.betting.BetslipState;
import velnedex.corp.sportsbook.core.betting.IBetplacementObservable;
import velnedex.corp.sportsbook.core.betting.IBetslipObservable;
import velnedex.corp.sportsbook.core.betting.IBetslipPicks;
import velnedex.corp.sportsbook.core.betting.data.bet_placement_summary.BetPlacementSummaryData;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;

import javax.annotation.Nonnull;

public class BetslipBadgePresenter extends BetPlacementPresenter<IBetslipBadge> implements IBetslipObservable.Listener, IBetplacementObservable.Listener {

    /**
     * Formatted count, refreshed on bind and on every onNumberChanged, and reused by each
     * showCount call.
     */
    private String mCount;
    /**
     * This field gates onNumberChanged: count changes reach the view only while it is COUNT, and
     * are dropped in EMPTY, PROGRESS and BET_SUCCESS.
     */
    private BadgeState mBadgeState;
    /**
     * Betslip state from the last placement finish, passed to openConfirmationBetslip; it is null
     * until the first finish.
     */
    private BetslipState mBetslipState;

    public enum BadgeState{
        EMPTY,
        COUNT,
        PROGRESS,
        BET_SUCCESS
    }

    public BetslipBadgePresenter(IClientContext clientContext) {
        super(clientContext);
    }

    @Override
    protected void onViewBound(@Nonnull IBetslipBadge betslipBadge) {
        // The count is computed before either branch so that updateCountState shows the current
        // size.
        mCount = Formatter.formatCount(mBetslip.size());
        if(mBetslip.betPlacementInProgress()){
            mBadgeState = BadgeState.PROGRESS;
            betslipBadge.showProgress();
        }else {
            updateCountState(betslipBadge);
        }
        // Listeners are added only after the initial draw, and onViewUnbound removes the same two
        // listeners.
        mBetslip.addListener(this);
        mBetslip.addBetPlacementListener(this);
    }

    @Override
    protected void onViewUnbound(IBetslipBadge betslipBadge) {
        mBetslip.removeListener(this);
        mBetslip.removeBetPlacementListener(this);
    }

    public void onBetslipClick(@Nonnull IBetslipBadge betslipBadge){
        TrackDispatcher.IMPL.onBetSlipOpen(mBetslip.betPlacementMode());
        betslipBadge.getNavigation().openBetslip(null);
    }

    /**
     * This refreshes the badge to count or empty, then opens confirmation only if
     * onBetPlacementFinished has stored non-null summary data.
     */
    public void onBetPlacementClick(@Nonnull IBetslipBadge betslipBadge){
        updateCountState(betslipBadge);
        if (mSummaryData != null) {
            final String jsonString = new Gson().toJson(mSummaryData);
            betslipBadge.getNavigation().openConfirmationBetslip(jsonString, mBetslipState);
        }
    }

    private void updateCountState(IBetslipBadge betslipBadge) {
        if(mBetslip.size() > 0) {
            betslipBadge.showCount(mCount, false);
            mBadgeState = BadgeState.COUNT;
        }else{
            betslipBadge.showEmpty();
            mBadgeState = BadgeState.EMPTY;
        }
    }

    /**
     * The badge is reset to count or empty; successful picks are removed unless the placement
     * summary page is open, in which case they stay.
     */
    public void onSuccessFinished(IBetslipBadge view) {
        updateCountState(view);
        if (!mClientContext.getNavigation().isPageOpened(PageType.BETPLACEMENT_SUMMARY))
            removeSuccessfulPicks();
    }

    @Override
    public void onAttemptToAddWithMaxSize() {

    }

    @Override
    public void onStateChanged(BetslipState newState, BetslipState oldState) {
        // The switch reads mBetslip.state(), not the newState argument. EMPTY redraws the badge,
        // QUICK and REGULAR only set COUNT without redrawing, and other states leave the badge
        // state unchanged.
        switch (mBetslip.state()) {
            case EMPTY: {
                mBadgeState = BadgeState.EMPTY;
                runViewAction(IBetslipBadge::showEmpty);
                break;
            }
            case QUICK:
            case REGULAR:
                mBadgeState = BadgeState.COUNT;
                break;
            default:
                break;
        }
    }

    @Override
    public void onNumberChanged(IBetslipPicks origin, int newSize, int oldSize) {
        mCount = Formatter.formatCount(newSize);
        runViewAction(view -> {
            switch (mBadgeState) {
                case COUNT: {
                    if (oldSize == 0) {
                        view.showCount(mCount, true);
                    } else if (oldSize < newSize) {
                        view.animateIncrement(mCount);
                    } else {
                        view.animateDecrement(mCount);
                    }
                    break;
                }
            }
        });
    }

    @Override
    public void onModeChanged(BetPlacementMode betPlacementMode) {

    }

    @Override
    public void onModeAutoSwitched(BetPlacementMode previousMode, BetPlacementMode newMode, int message) {

    }

    @Override
    public void onBetPlacementStarted() {
        // With no bound view, neither the badge state nor the display changes.
        IBetslipBadge betslipBadge = view();
        if(betslipBadge != null) {
            mBadgeState = BadgeState.PROGRESS;
            betslipBadge.showProgress();
        }
    }

    @Override
    public void onBetslipUpdated() {

    }

    @Override
    public void onBetPlacementFinished(BetPlacementSummaryData data, @Nonnull BetslipState betslipState, int startedBetsSize) {
        // Summary and state are stored before the view action, so onBetPlacementClick can use them
        // even if the badge shows count.
        mSummaryData = data;
        mBetslipState = betslipState;
        runViewUIAction(iBetslipBadge -> {
            // Null data or no successful bet shows the count. A success shows BET_SUCCESS only
            // when neither the betslip nor the placement summary page is open; otherwise the count
            // is shown.
            if(data == null){
                mBadgeState = BadgeState.COUNT;
                iBetslipBadge.showCount(mCount, false);
            } else if(!data.hasSuccessfulBet()){
                mBadgeState = BadgeState.COUNT;
                iBetslipBadge.showCount(mCount, false);
            } else if(!iBetslipBadge.getNavigation().isBetslipOpened() && !iBetslipBadge.getNavigation().isPageOpened(PageType.BETPLACEMENT_SUMMARY)) {
                mBadgeState = BadgeState.BET_SUCCESS;
                iBetslipBadge.showSuccess();
            } else {
                mBadgeState = BadgeState.COUNT;
                iBetslipBadge.showCount(mCount, false);
            }
        });
    }

    @Override
    public void onOddsUpdatedOnDemand() {

    }
}
