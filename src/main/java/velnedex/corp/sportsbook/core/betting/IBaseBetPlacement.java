package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.IModel;
import velnedex.corp.sportsbook.core.bean.BetPlacementRequest;
import velnedex.corp.sportsbook.core.betting.data.bet_placement_summary.BetPlacementSummaryData;
import velnedex.corp.sportsbook.core.data.Stake;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Contract for a bet placement model. Implementations supply the current error types through
 * allErrors along with stake, odds, winnings and placement operations. The two default methods
 * derive from allErrors whether any of the given types is present and whether any present error
 * blocks placement.
 */
public interface IBaseBetPlacement extends IModel {
	/**
	 * True if any of the given types is in allErrors; an empty argument list or an empty error set
	 * gives false.
	 */
	default boolean hasErrors(Error.Type... types) {
		Set<Error.Type> errorTypeSet = allErrors();
		if(!errorTypeSet.isEmpty()) {
			for(Error.Type type : types) {
				if(errorTypeSet.contains(type)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * For example, {ODDS_CHANGED, STAKE_TOO_HIGH} gives true because STAKE_TOO_HIGH blocks
	 * placement, while {ODDS_CHANGED, INSUFFICIENT_FUNDS} gives false.
	 */
	default boolean hasBlockedError() {
		for(Error.Type type : allErrors()) {
			if(type.mBlockBetPlacement) {
				return true;
			}
		}
		return false;
	}

	Set<Error.Type> allErrors();

    boolean betPlacementInProgress();

	int numberOfBets();

	void placeBet();

	void placeBet(@Nullable Map<String, BetPlacementRequest> builderRequest, @Nullable List<Bet> bets);

	String possibleWinnings();

	void resetSuccessBets(BetPlacementSummaryData summary);

	void setStakeCombo(Stake stake);

	Stake stakeCombo();

	BigDecimal stakeMinimalSingle();

	BigDecimal totalOdds();

	BigDecimal totalStake(boolean includeFreeBets);
}
