/*
 * Extends the base placement contract with a switchable placement mode and with single and system
 * stakes, where system stakes are keyed by bet type. It also exposes the acca free bet id and the
 * checks for mismatched odds and overdue bets. Those checks take the mode, the bets being prepared
 * and a map of placement requests keyed by string.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.bean.BetPlacementRequest;
import velnedex.corp.sportsbook.core.data.Stake;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public interface IBetPlacement extends IBaseBetPlacement {

    /**
     * Reports its outcome as a boolean, and the mode argument must not be null.
     */
    boolean setBetPlacementMode(@Nonnull BetPlacementMode betPlacementMode);

    BetPlacementMode betPlacementMode();

    Stake stakeSingle();

    BigDecimal stakeMinimalSystem(@Nonnull BetType type);

    Stake getSystemStake(@Nonnull BetType betType);

    void setSystemStake(@Nonnull BetType betType, Stake stake);

    /**
     * Declared non-null, so callers need no null check here.
     */
    @Nonnull
    String getAccaFreeBetId();

    BigDecimal stakeMinimalSystem();

    void checkForOddsNotMatch(BetPlacementMode betPlacementMode, List<Bet> prepareBets, Map<String, BetPlacementRequest> betRequestMap);

    void checkForOverdue(BetPlacementMode betPlacementMode, List<Bet> bets, Map<String, BetPlacementRequest> betRequestMap);

    void resetSystemBets();

    boolean multipleEachWayAvailable();
}
