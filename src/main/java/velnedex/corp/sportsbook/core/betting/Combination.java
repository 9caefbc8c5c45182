/*
 * Enumerates fixed-size combinations of bet legs and prices them. ACCA treats the whole leg list
 * as one combination, while SINGLE to OCTA walk every mSize-subset of the legs in lexicographic
 * index order. totalOdds sums each subset's odds product, and calculateCombinations keeps each
 * subset in a Data with its own odds and each-way odds. numberOfBets counts the subsets, and
 * multiplyOdds is the shared step that can zero a subset for x-fold bet types.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.data.Constants;
import velnedex.corp.sportsbook.core.data.Stake;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

public enum Combination implements IBetType {
	/**
	 * ACCA overrides totalOdds, calculateCombinations and numberOfBets, so its Integer.MAX_VALUE
	 * size never drives the subset walk, though size() still returns it.
	 */
	ACCA(Integer.MAX_VALUE) {
		@Override
		public BigDecimal totalOdds(@Nonnull BetType betType, @Nonnull List<Bet> bets, boolean calculateXFolds) {
			BigDecimal totalOdds = Constants.INVALID_ODDS;
			for (Bet bet : bets) {
				// Plain multiplication, not multiplyOdds, so calculateXFolds has no effect for
				// ACCA.
				totalOdds = totalOdds.multiply(bet.state().getOdds().current().value);
			}
			return Formatter.roundTotalOdds_8(totalOdds);
		}

		@Nonnull
		@Override
		public Collection<Collection<Combination.Data>> calculateCombinations(@Nonnull BetType betType, @Nonnull List<Bet> legs, boolean needsForEachWay, boolean calculateXFolds){
			BigDecimal totalOdds = Constants.INVALID_ODDS;
			// Without each-way the accumulator starts at zero, so every product keeps it zero and
			// Data carries zero each-way odds.
			BigDecimal totalEwOdds = needsForEachWay ? Constants.INVALID_ODDS : BigDecimal.ZERO;
			for (Bet bet : legs) {
				totalOdds = totalOdds.multiply(bet.state().getOdds().current().value);
				totalEwOdds = totalEwOdds.multiply(bet.state().getEwOdds().value);
			}

			totalOdds = Formatter.roundTotalOdds_8(totalOdds);
			totalEwOdds = Formatter.roundTotalOdds_8(totalEwOdds);
			return Collections.<Collection<Data>> singletonList(Collections.singletonList(new Data(new HashSet<Bet>(legs), totalOdds, totalEwOdds)));
		}

		@Nonnegative
		@Override
		public int numberOfBets(@Nonnegative int legsNo) {
			// Fewer than two legs give no accumulator bet, and any larger count gives exactly one.
			return (legsNo <= 1) ? 0 : 1;
		}
	},
	SINGLE(1),
	DOUBLE(2),
	TRIPLE(3),
	QUADRUPLE(4),
	PENTA(5),
	HEXA(6),
	HEPTA(7),
	OCTA(8);

	@Nonnegative
	private final int mSize;

	private Combination(@Nonnegative int size) {
		mSize = size;
	}

	public int size() {
		return mSize;
	}

	/**
	 * Returns C(legsNo, mSize) through a running product; each intermediate count is itself a
	 * binomial coefficient, so the integer division is exact. Example: 4 legs, DOUBLE gives
	 * 1*4/1=4, then 4*3/2=6.
	 */
	@Nonnegative
	@Override
	public int numberOfBets(@Nonnegative int legsNo) {
		if (mSize > legsNo) {
			return 0;
		}

		int count = 1;
		int current = legsNo;
		for (int i = 1; i <= mSize; ++i, --current) {
			count = count * current / i;
		}
		return count;
	}

	@Nonnull
	@Override
	public BigDecimal possibleWinnings(@Nonnull BetType betType, @Nonnull List<Bet> bets, @Nonnull Stake stake, boolean calculateXFolds) {
		return totalOdds(betType, bets, calculateXFolds).multiply(stake.getStake());
	}

	/**
	 * Sums the product of every mSize-subset through multiplyOdds, starting from zero; with fewer
	 * bets than mSize the loop never runs and zero is returned.
	 */
	@Override
	public BigDecimal totalOdds(@Nonnull BetType betType, @Nonnull List<Bet> bets, boolean calculateXFolds) {
		int length = mSize;
		int indexes[] = new int[length];

		for (int i = 0; i < length; ++i) {
			indexes[i] = i;
		}
		boolean allCombinationNeeded = indexes[0] <= bets.size() - mSize;
		BigDecimal totalOdds = BigDecimal.ZERO;
		while (allCombinationNeeded) {
			BigDecimal odds = Constants.INVALID_ODDS;
			for (int i = 0; i < length; ++i) {
				Bet sbBet = bets.get(indexes[i]);
				odds = multiplyOdds(betType, odds, sbBet.state().getOdds().current().value, sbBet.state(), calculateXFolds);
			}
			totalOdds = totalOdds.add(odds);

			// Moves to the next subset: bump the last index, carry left while an index passes its
			// maximum bets.size()-mSize+i, then set each later index to one past its left
			// neighbour. Example with 4 bets, size 2: from [2,3] index 1 hits 4 and carries, index
			// 0 becomes 3 (above 2), and the walk ends after six pairs.
			int i = length - 1;
			++indexes[i];
			while (i > 0 && indexes[i] >= bets.size() - mSize + 1 + i ){
				--i;
				++indexes[i];
			}
			while (++i < length) {
				indexes[i] = indexes[i - 1] + 1;
			}
			allCombinationNeeded = indexes[0] <= bets.size() - mSize;
		}
		return totalOdds;
	}

	/**
	 * Walks the same subsets as totalOdds but keeps each as a Data with its bets in leg order; all
	 * Data go into one list, which is the only outer element.
	 */
	@Nonnull
	@Override
	public Collection<Collection<Data>> calculateCombinations(@Nonnull BetType betType, @Nonnull List<Bet> legs, boolean needsForEachWay, boolean calculateXFolds) {
		int numLegs = legs.size();
		int indexes[] = new int[mSize];
		for (int i = 0; i < mSize; ++i) {
			indexes[i] = i;
		}
		List<Data> result = new ArrayList<Data>();
		boolean allCombinationNeeded = indexes[0] <= numLegs - mSize;
		while (allCombinationNeeded) {
			Set<Bet> betPart = new LinkedHashSet<Bet>(mSize);

			BigDecimal totalOdds = Constants.INVALID_ODDS;
			BigDecimal totalEwOdds = needsForEachWay ? Constants.INVALID_ODDS : BigDecimal.ZERO;
			for (int i = 0; i < mSize; ++i) {
				final Bet sbBet = legs.get(indexes[i]);
				betPart.add(sbBet);

				totalOdds = multiplyOdds(betType, totalOdds, sbBet.state().getOdds().current().value, sbBet.state(), calculateXFolds);
				totalEwOdds = totalEwOdds.multiply(sbBet.state().getEwOdds().value);
			}

			result.add(new Data(betPart, totalOdds, totalEwOdds));

			int i = mSize - 1;
			++indexes[i];

			while (i > 0 && indexes[i] >= numLegs - mSize + 1 + i ){
				--i;
				++indexes[i];
			}
			while (++i < mSize) {
				indexes[i] = indexes[i - 1] + 1;
			}
			allCombinationNeeded = indexes[0] <= numLegs - mSize;
		}

		return Collections.<Collection<Data>>singletonList(result);
	}

	/**
	 * Returns zero for TWO_FOLDS to SEVEN_FOLDS when calcXFolds is set and the leg is not
	 * xFoldsCalculable; later legs then multiply into zero, so the whole subset adds nothing.
	 */
	BigDecimal multiplyOdds(@Nonnull BetType basicBetType,
							@Nonnull final BigDecimal currentValue,
							@Nonnull final BigDecimal newValue,
							BetState state,
							boolean calcXFolds) {
		switch (basicBetType) {
			case TWO_FOLDS:
			case THREE_FOLDS:
			case FOUR_FOLDS:
			case FIVE_FOLDS:
			case SIX_FOLDS:
			case SEVEN_FOLDS:
				if (calcXFolds && !state.xFoldsCalculable) {
					return BigDecimal.ZERO;
				}
			// The x-fold cases fall through here when the leg is calculable.
			default:
				return currentValue.multiply(newValue);
		}
	}

	/**
	 * Equality and hash use only the bet set, so Data with the same bets but different odds are
	 * equal.
	 */
	public static class Data {
		final Set<Bet> combination;
		final BigDecimal totalOdds;
		final BigDecimal ewTotalOdds;

		Data(@Nonnull Set<Bet> combination, @Nonnull BigDecimal totalOdds, @Nonnull BigDecimal ewTotalOdds) {
			this.combination = combination;
			this.totalOdds = totalOdds;
			this.ewTotalOdds = ewTotalOdds;
		}

		@Override
		public boolean equals(Object obj) {
			boolean superEquals = super.equals(obj);
			if (superEquals) {
				return superEquals;
			}

			if (obj instanceof Data) {
				return combination.equals(((Data) obj).combination);
			}
			return false;
		}

		@Override
		public int hashCode() {
			return combination.hashCode();
		}
	}
}
