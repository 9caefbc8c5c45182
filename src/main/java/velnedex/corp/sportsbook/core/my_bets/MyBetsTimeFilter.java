/*
 * Each filter is built from a day count, and the constructor derives hours and milliseconds from
 * it. For example, LAST_WEEK gives 7 days, 168 hours and 604800000 ms, while ALL gives 0 for all
 * three.
 */
package velnedex.corp.sportsbook.core.my_bets;

import java.util.concurrent.TimeUnit;

public enum MyBetsTimeFilter {
    ALL(0),
    LAST_24_HOURS(1),
    LAST_WEEK(7),
    LAST_MONTH(30),
    LAST_3_MONTHS(90),
    LAST_6_MONTHS(180);

    public final long periodMs;
    public final long periodDays;
    public final long periodHours;

    MyBetsTimeFilter(long periodDays) {
        this.periodDays = periodDays;
        this.periodHours = TimeUnit.DAYS.toHours(periodDays);
        this.periodMs = TimeUnit.DAYS.toMillis(periodDays);
    }
}
