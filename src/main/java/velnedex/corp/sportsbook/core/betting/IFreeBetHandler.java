/*
 * Contract for attaching free bets to bets. A single free bet is bound to one bet by bonus id, and
 * an acca free bet is bound by id to the list of picks. Every acca operation returns a Stake.
 * Update calls take the picked bets and a folds prevention flag, and the acca update also takes
 * the stake per bet and the error set for singles.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.data.Stake;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

public interface IFreeBetHandler
{
    void addSingleFreeBet(@Nonnull Bet bet, @Nonnull String bonusId);
    void clearSingleFreeBet(@Nonnull String id);
    void detachSingleFreeBet(@Nonnull Bet bet);

    Stake addAccaFreeBet(@Nonnull String accaFreeBetId, @Nonnull List<Bet> picks);

    @Nonnull
    String getAccaFreeBetId();

    /**
     * Takes the current stake per bet, which must not be null, and returns a Stake.
     */
    Stake clearAccaFreeBet(@Nonnull Stake stakePerBet);

    Stake detachAccaFreeBet();

    /**
     * Takes the picks, the stake per bet and the error set for singles, together with the folds
     * prevention flag.
     */
    Stake updateAcca(@Nonnull Collection<Bet> picks, @Nonnull Stake stakePerBet,
            Set<Error.Type> errorsSingle, boolean useXFoldsPrevention);

    void updateSingle(Collection<Bet> picked, boolean useXFoldsPrevention);
}
