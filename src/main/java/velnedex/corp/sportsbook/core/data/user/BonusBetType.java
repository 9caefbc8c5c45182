/*
 * Maps numeric bet-type IDs to constants used to match bonus conditions; valueOf(int) scans all
 * constants and returns NONE for any unknown ID, never null.
 */
package velnedex.corp.sportsbook.core.data.user;

import javax.annotation.Nonnull;

public enum BonusBetType {
    NONE(-1),
    REGULAR(1),
    REGULAR_VIRTUAL(14),
    COMBO(2),
    COMBO_VIRTUAL(16),
    FORECAST(11),
    FORECAST_VIRTUAL(18),
    TRICAST(12),
    TRICAST_VIRTUAL(19),
    QA(7);

    private final int value;

    BonusBetType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Nonnull
    public static BonusBetType valueOf(int value) {
        for (BonusBetType betType : BonusBetType.values()) {
            if (betType.value == value) {
                return betType;
            }
        }
        return BonusBetType.NONE;
    }
}
