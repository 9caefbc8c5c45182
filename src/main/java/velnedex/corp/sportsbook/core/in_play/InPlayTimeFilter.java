/*
 * Time windows for in-play listings, each storing its length in minutes: 240, 120, 30 and 0. The
 * from method maps a stored minute count back to a constant and falls back to MINUTE30 for null or
 * unknown values.
 */
package velnedex.corp.sportsbook.core.in_play;

import java.util.concurrent.TimeUnit;

public enum InPlayTimeFilter {

    HOUR4(TimeUnit.HOURS.toMinutes(4)),
    HOUR2(TimeUnit.HOURS.toMinutes(2)),
    MINUTE30(TimeUnit.MINUTES.toMinutes(30)),
    IN_PLAY_ONLY(0);

    public static final InPlayTimeFilter DEFAULT = MINUTE30;

    public final long minutes;

    InPlayTimeFilter(final long minutes) {
        this.minutes = minutes;
    }

    public static InPlayTimeFilter from(final Long minutes) {
        if (minutes == null) {
            return DEFAULT;
        }

        for (final InPlayTimeFilter value : values()) {
            // Compares unboxed values, so 120 matches HOUR2 while 45 matches nothing and falls
            // back to DEFAULT.
            if (value.minutes == minutes) {
                return value;
            }
        }

        return DEFAULT;
    }
}
