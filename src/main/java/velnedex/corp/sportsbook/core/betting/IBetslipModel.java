/*
 * Full betslip model that combines the base betslip with bet placement. It adds stake editing per
 * bet and for all picked bets, each-way flags for picks, accas and system types, and single free
 * bets added or removed by id. It also covers betslip state, system bet types and odds updated on
 * demand, with settable listeners for those updates. Stakes can be carried over from a placement
 * result separately for single, acca and system bets.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.data.Stake;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface IBetslipModel extends IBaseBetslipModel, IBetPlacement {

    IClientContext getContext();

    Map<BetType, BetType.Data> systemTypes();

    @Nullable
    BigDecimal getComboBonusPercentage();

    // Betting
    boolean isMultiplesEnabled();

    boolean isModeAvailable(BetPlacementMode mode);

    boolean isUpdateOddsOnDemandRunning();

    boolean isAccaBoostEnabled();

    boolean useXFoldsPrevention();

    /**
     * The stake is marked as non-negative, and it applies to the picked bets as a whole.
     */
    void setPickedBetsStake(@Nonnegative Stake stake);

    /**
     * Takes the amount first and then any number of bet ids as varargs, so a single call can set
     * the same stake on several bets.
     */
    void setBetStake(@Nonnegative BigDecimal amount, @Nonnull String... betIds);

    void setSystemEW(@Nonnull BetType type, boolean checked);

    void setEachWay(String id, boolean checked);

    void commitBetStake(@Nonnull String id);

    /**
     * setTempStake, commitBetStake and revertBetStake all address one bet by its non-null id.
     */
    void setTempStake(@Nonnull String id, @Nonnegative Stake stake);

    void revertBetStake(@Nonnull String betId);

    void addFreeBet(@Nonnull String selectionId, @Nonnull String bonusId);

    void removeFreeBet(@Nonnull String bonusId);

    BetslipState state();

    /**
     * Reports its outcome as a boolean and requires a non-null state.
     */
    boolean setState(@Nonnull BetslipState state);

    void onShowBonusError(@Nonnull Error.Type error);

    /**
     * This overload ties the error to one bet id, while the one above takes only the error.
     */
    void onShowBonusError(@Nonnull String betId, @Nonnull Error.Type error);

    int castBetsCount();

    boolean getPicksEWChecked();

    boolean getAccaEWChecked();

    boolean getSystemEWChecked(@Nonnull BetType type);

    void onOddsUpdatedOnDemand(@Nonnull List<Bet> updatedModels);

    /**
     * Accepts null, so the listener can be unset.
     */
    void setOddsChangesListener(@Nullable BetslipEventMessagesHandler.OddsChangesListener oddsChangesListener);

    void setProcessUpdateOddsOnDemandListener(OddsNotMatchHandler.UpdateTaskListener listener);

    boolean hasPickedCastPicks();

    @Nonnull
    List<String> getUsedSingleFreeBetIds();

    void propagateSingleStake(@Nonnull BetPlacementResult betPlacementResult);

    void propagateAccaStake(@Nonnull BetPlacementResult betPlacementResult);

    void propagateSystemStake(@Nonnull BetPlacementResult betPlacementResult);

    boolean deselectSuspendedPicks();

    boolean toggleFourTeamAcca(@Nonnull List<Bet> picks);

    void unpickAll();

    boolean containsSystemType(BetType betType);

    void pick(@Nonnull String selectionId, boolean checked);

    boolean hasStartingPriceOdds(Collection<Bet> bets);
}
