/*
 * Platform a bonus is valid on; unknown numbers map to NONE, which fails checkFreeBetCondition
 * since only MOBILE and ALL pass.
 */
package velnedex.corp.sportsbook.core.data.user;

import javax.annotation.Nonnull;

public enum BonusPlatform {
    NONE(-2),
    ALL(-1),
    WEBSITE(0),
    MOBILE(1);

    private final int value;

    BonusPlatform(int value) {
        this.value = value;
    }

    @Nonnull
    public static BonusPlatform valueOf(int value) {
        for (BonusPlatform platform : BonusPlatform.values()) {
            if (platform.value == value) {
                return platform;
            }
        }
        return BonusPlatform.NONE;
    }
}
