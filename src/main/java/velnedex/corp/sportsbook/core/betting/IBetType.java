/*
 * Calculation contract for bet types: it covers the combinations of a list of bets, the count of
 * bets for a number, possible winnings for a stake, and total odds.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.data.Stake;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

public interface IBetType
{
    /**
     * Returns nested collections of combination data. The two flags switch folds prevention and
     * grouping by event.
     */
    Collection<Collection<Combination.Data>> calculateCombinations(
            @Nonnull BetType betType, @Nonnull List<Bet> betsList,
            boolean foldsPrevention, boolean groupByEvent);

    /**
     * The argument must be zero or greater.
     */
    int numberOfBets(@Nonnegative int number);

    BigDecimal possibleWinnings(
            @Nonnull BetType betType, @Nonnull List<Bet> betsList,
            @Nonnull Stake stake, boolean oddsFormat);

    BigDecimal totalOdds(@Nonnull BetType betType, @Nonnull List<Bet> betsList, boolean oddsFormat);
}
