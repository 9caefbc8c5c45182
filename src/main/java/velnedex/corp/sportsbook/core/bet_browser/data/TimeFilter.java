/*
 * Sets the fixed time windows for the sports header filter, each stored in both minutes and hours,
 * with ALL as a zero window. Values from elsewhere are matched to a constant by comparing minutes.
 * When nothing matches, the user's default filter is used, or null is returned if no default is
 * wanted. Deep-link parsing adds a config switch and a literal "ALL".
 */
package velnedex.corp.sportsbook.core.bet_browser.data;

import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.HeaderFilter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.brand.CoreConfig;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import org.slf4j.LoggerFactory;

public enum TimeFilter implements HeaderFilter {
    HOUR1(TimeUnit.HOURS.toMinutes(1), 1),
    HOUR24(TimeUnit.HOURS.toMinutes(24), 24),
    DAYS4(TimeUnit.DAYS.toMinutes(4), TimeUnit.DAYS.toHours(4)),
    DAYS7(TimeUnit.DAYS.toMinutes(7), TimeUnit.DAYS.toHours(7)),
    /**
     * Zero in both fields stands for no time limit. A conversion that yields zero minutes
     * therefore also picks ALL.
     */
    ALL(0, 0);

    public final long minutesFromNow;
    public final long hoursFromNow;

    private TimeFilter(long minutesFromNow, long hoursFromNow) {
        this.minutesFromNow = minutesFromNow;
        this.hoursFromNow = hoursFromNow;
    }

    /**
     * Example: DAYS4 gives "96" and ALL gives "ALL".
     */
    public String getInterval() {
        return hoursFromNow == 0 ? "ALL" : String.valueOf(hoursFromNow);
    }

    @Override
    public Type getType() {
        return Type.SPORTS;
    }

    public static TimeFilter from(long value, TimeUnit sourceTimeUnit) {
        return  from(value, sourceTimeUnit, true);
    }

    /**
     * TimeUnit.toMinutes truncates. So from(24, HOURS) gives 1440, which is HOUR24, while from(30,
     * SECONDS) gives 0, which is ALL. Unmatched values, like 90 minutes, fall back to the user
     * default read through the ClientContext singleton.
     */
    public static TimeFilter from(long value, TimeUnit sourceTimeUnit, boolean useDefault) {
        long minutes = sourceTimeUnit.toMinutes(value);
        for (TimeFilter filter : TimeFilter.values()) {
            if (filter.minutesFromNow == minutes) {
                return filter;
            }
        }
        return useDefault ? ClientContext.getInstance().getUserDataManager().getSettings().getDefaultTimeFilter() : null;
    }

    /**
     * If deep links do not support time filters, the result is always ALL. Otherwise a null filter
     * gives the user default. A number string is read as minutes with no fallback, so "60" gives
     * HOUR1 and "61" gives null.
     */
    public static TimeFilter fromDeepLink(@Nullable String filter, IClientContext context) {
        if (!CoreConfig.getInstance().getConfig().getDeepLinkConfig().isTimeFilterSupported()) {
            return TimeFilter.ALL;
        }

        TimeFilter timeFilter = null;
        if (filter == null) {
            timeFilter = context.getUserDataManager().getSettings().getDefaultTimeFilter();
        } else if (TimeFilter.ALL.name().equals(filter)) {
            timeFilter = TimeFilter.ALL;
        } else {
            try {
                timeFilter = TimeFilter.from(Long.parseLong(filter), TimeUnit.MINUTES, false);
            } catch (Exception e) {
                LoggerFactory.getLogger(TimeFilter.class).error(e.getMessage(), e);
            }
        }
        return timeFilter;
    }
}
