/*
 * Holds the outcome of placing one bet: its mode, bet type, picks, stake and bet id. It also holds
 * an optional maximum stake, which stays null until setMaxStake is called.
 */
package velnedex.corp.sportsbook.core.betting;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import javax.annotation.Nonnull;

class BetPlacementResult {

	final BetPlacementMode mode;
	final BetType betType;
	final List<Bet> picks;

	final BigDecimal stake;

	private BigDecimal maxStake;

	final String betId;

	BetPlacementResult(final BetPlacementMode mode, final BetType betType, final List<Bet> picks, final BigDecimal stake, final String betId) {
		this.mode = mode;
		this.betType = betType;
		this.picks = picks;
		this.stake = stake;
		this.maxStake = null;
		this.betId = betId;
	}

    public BigDecimal getMaxStake() {
        return maxStake;
    }

    public void setMaxStake(@Nonnull BigDecimal stake) {
        // A value above ten is cut to its whole part, and a value of ten or less is cut down to
        // two decimal places. For example, 25.75 becomes 25 and 7.459 becomes 7.45.
        maxStake = stake.compareTo(BigDecimal.TEN) > 0 ? new BigDecimal(stake.intValue()) : stake.setScale(2, RoundingMode.DOWN);
    }
}
