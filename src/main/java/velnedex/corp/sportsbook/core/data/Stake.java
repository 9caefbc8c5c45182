/*
 * Immutable stake amount paired with a free-bet flag; setStake and setFreeBet return new instances
 * and leave the receiver unchanged. Equality compares the amount by numeric value together with
 * the flag. Ordering uses the amount alone, and a stake is valid only when it is strictly above
 * Constants.INVALID_STAKE.
 */
package velnedex.corp.sportsbook.core.data;

import velnedex.corp.sportsbook.core.Formatter;

import java.math.BigDecimal;
import java.util.Objects;

import javax.annotation.Nonnull;

public final class Stake implements Comparable<Stake> {
    private final BigDecimal stake;
    private final boolean freeBet;

    public Stake(BigDecimal stake, boolean freeBet) {
        this.stake = stake;
        this.freeBet = freeBet;
    }

    public Stake setStake(final BigDecimal stake) {
        return new Stake(stake, freeBet);
    }

    public Stake setFreeBet(boolean freeBet) {
        return new Stake(stake, freeBet);
    }

    public BigDecimal getStake() {
        return stake;
    }

    public boolean isFreeBet() {
        return freeBet;
    }

    public boolean isValid() {
        return isStakeValid(stake);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Stake stake1 = (Stake) o;
        // compareTo ignores scale, so 5 and 5.00 are equal here. hashCode hashes doubleValue, so
        // both give 5.0 and land in the same hash.
        return stake1.stake.compareTo(stake) == 0 && freeBet == stake1.freeBet;
    }

    @Override
    public int hashCode() {
        return Objects.hash(stake == null ? null : stake.doubleValue(), freeBet);
    }

    @Override
    public int compareTo(@Nonnull final Stake another) {
        // The free-bet flag is not compared, so a free and a paid stake of 5 compare as 0 even
        // though equals reports them different.
        return stake.compareTo(another.getStake());
    }

    @Override
    public String toString() {
        return Formatter.formatDisplayStake(stake);
    }

    public static boolean isStakeValid(@Nonnull final BigDecimal stake) {
        // The comparison is strict, so a stake exactly equal to INVALID_STAKE counts as invalid.
        return stake.compareTo(Constants.INVALID_STAKE) > 0;
    }
}
