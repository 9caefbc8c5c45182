/*
 * Defines three betslip states and the moves between them, driven by how many bets the model holds
 * and, for a single bet, its count. Each constant's defineState picks the next state from the
 * model, and canBeApplied tests whether that constant fits the model. byKey maps a name to a
 * constant, ignoring case.
 */
package velnedex.corp.sportsbook.core.betting;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public enum BetslipState {
    EMPTY {
        @Override
        BetslipState defineState(@Nonnull IBaseBetslipModel data) {
            int size = data.size();
            // For example, size 0 stays EMPTY, one bet with count 1 becomes QUICK, and one bet
            // with count 2 or three bets become REGULAR.
            return size == 0 ? this : (size != 1 ? REGULAR :
                                       data.allBets().iterator().next().getCount() == 1 ? QUICK : REGULAR);
        }

        @Override
        boolean canBeApplied(@Nonnull IBaseBetslipModel data) {
            return data.size() == 0;
        }
    },
    QUICK {
        @Nonnull
        @Override
        BetslipState defineState(@Nonnull IBaseBetslipModel data) {
            // QUICK never returns itself: any bets move it to REGULAR, and no bets move it to
            // EMPTY.
            return data.allBets().size() != 0 ? REGULAR : EMPTY;
        }

        @Override
        boolean canBeApplied(@Nonnull IBaseBetslipModel data) {
            return data.size() == 1 && data.allBets().iterator().next().getCount() == 1;
        }
    },
    REGULAR {
        @Nonnull
        @Override
        BetslipState defineState(@Nonnull IBaseBetslipModel data) {
            return data.allBets().size() != 0 ? this : EMPTY;
        }

        @Override
        boolean canBeApplied(@Nonnull IBaseBetslipModel data) {
            int size = data.size();
            // Fits more than one bet, or a single bet whose count exceeds 1.
            return size > 1 || size == 1 && data.allBets().iterator().next().getCount() > 1;
        }
    };

    @Nullable
    public static BetslipState byKey(@Nullable String key) {
        // A null or unknown key matches no constant and yields null.
        for (BetslipState item : values()) {
            if (item.name().equalsIgnoreCase(key)) {
                return item;
            }
        }
        return null;
    }

    abstract BetslipState defineState(@Nonnull IBaseBetslipModel data);

    abstract boolean canBeApplied(@Nonnull IBaseBetslipModel data);
}
