/*
 * Callbacks for the bet slip and bet placement flow: opening and closing the slip, stake, mode and
 * tab clicks, adding and removing bets, placement results and rejections, and the confirmation
 * screen. All have empty defaults, so trackers override only the events they report.
 */
package velnedex.corp.sportsbook.core.tracker.events;

import velnedex.corp.sportsbook.core.bean.BetPlacementRequest;
import velnedex.corp.sportsbook.core.betting.Bet;
import velnedex.corp.sportsbook.core.betting.BetPlacementMode;
import velnedex.corp.sportsbook.core.betting.BetType;
import velnedex.corp.sportsbook.core.betting.BetslipState;
import velnedex.corp.sportsbook.core.betting.data.bet_placement_summary.BetPlacementSummaryData;
import velnedex.corp.sportsbook.core.data.Odds;
import velnedex.corp.sportsbook.core.data.Stake;
import velnedex.corp.sportsbook.core.navigation.PageType;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

public interface BetPlacementEvents {

    /**
     * Two overloads share the name onPlacedBetResult: this one carries the requests, slip state,
     * summary response and a request id, while the other carries only the stake, so an override
     * must match the intended signature.
     */
    default void onPlacedBetResult(Collection<BetPlacementRequest> requests, BetslipState slipState, BetPlacementSummaryData response, long reqId) {

    }

    default void onErrorMaxNetWinningBreached(BetPlacementMode mode, Stake stake, Odds odds, Collection<Bet> bets, PageType type) {

    }

    default void onPlacedBetClicked(BetslipState state, BetPlacementMode betPlacementMode, Collection<Bet> bets) {

    }

    default void onPlacedBetResult(Stake stake) {

    }

    /**
     * A rejection passes the original requests together with the errors from the response and an
     * id.
     */
    default void onPlacedBetRejected(Collection<BetPlacementRequest> requests, List<BetPlacementRequest.Response.Error> errors, long id) {

    }

    default void onBetSlipOpen(@Nonnull BetPlacementMode currentMode) {

    }

    default void onBetSlipMainStakeClick(Stake stake, BetPlacementMode betPlacementMode) {

    }

    default void onBetSlipBetStakeClick(Stake stake, BetPlacementMode betPlacementMode, BetType betType) {

    }

    default void onBetSlipButtonCloseClick(BetslipState state, BetPlacementMode betPlacementMode) {

    }

    default void onBetSlipSettingsClick(BetslipState state, BetPlacementMode betPlacementMode) {

    }

    /**
     * The bet count is marked non-negative, so zero is a valid value.
     */
    default void onBetSlipClose(@Nonnegative int betsCount) {

    }

    default void onBetSlipCheckedModeClick(boolean isChecked, BetPlacementMode betPlacementMode) {

    }

    default void onBetSlipRemoveAllClick(BetPlacementMode betPlacementMode, int betsCount) {

    }

    default void onEmptyBetSlipOpen() {

    }

    default void onBetSlipTabClick(BetPlacementMode betPlacementMode) {

    }

    /**
     * Adding and removing take arrays, so one call can report several bets; the BetslipState
     * parameter is named pageType.
     */
    default void onBetAdded(Bet[] bet, BetPlacementMode slipMode, BetslipState pageType, int betsCount) {

    }

    default void onBetRemoved(Bet[] bet, BetPlacementMode slipMode, BetslipState pageType, int betsNum) {

    }

    default void onBetslipCollapsedWithSwipe(PageType pageType) {

    }

    default void onBetConfirmationCollapsedWithSwipe() {

    }

    default void onBetConfirmationRetainPlacedBetClick(boolean betsRemained) {

    }

    default void onBetConfirmationMyDashboardClick() {

    }

    default void onBetConfirmationButtonCloseClick() {

    }
}
