/*
 * Says whether a bonus applies to in-play events, pre-match events or both; valueOf(int) maps
 * unknown numbers to NONE, which Bonus treats like BOTH.
 */
package velnedex.corp.sportsbook.core.data.user;

import javax.annotation.Nonnull;

public enum BonusLiveCondition {
    NONE(-1),
    BOTH(0),
    PRELIVE(1),
    LIVE(2);

    private final int value;

    BonusLiveCondition(int value) {
        this.value = value;
    }

    @Nonnull
    public static BonusLiveCondition valueOf(int value) {
        for (BonusLiveCondition liveCondition : BonusLiveCondition.values()) {
            if (liveCondition.value == value) {
                return liveCondition;
            }
        }
        return BonusLiveCondition.NONE;
    }
}
