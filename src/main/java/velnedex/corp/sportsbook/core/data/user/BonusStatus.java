/*
 * Lifecycle state of a bonus from its numeric status ID; valueOf(int) returns NONE for unknown
 * IDs, and only ACTIVE passes checkFreeBetCondition.
 */
package velnedex.corp.sportsbook.core.data.user;

import javax.annotation.Nonnull;

public enum BonusStatus {
    NONE(-1),
    ACTIVE(1),
    PENDING(2),
    LOST(3),
    EXPIRED(4),
    CANCELLED(5),
    ROLLED(6);

    private final int value;

    BonusStatus(int value) {
        this.value = value;
    }

    @Nonnull
    public static BonusStatus valueOf(int value) {
        for (BonusStatus status : BonusStatus.values()) {
            if (status.value == value) {
                return status;
            }
        }
        return BonusStatus.NONE;
    }


}
