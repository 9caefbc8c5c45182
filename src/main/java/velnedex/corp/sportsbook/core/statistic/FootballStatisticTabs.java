/*
 * Defines the five football statistic tabs. Each one is a header tab whose display name is a
 * localized string fetched through the client context's resources provider, and all of them report
 * the football statistic header type.
 */
package velnedex.corp.sportsbook.core.statistic;

import velnedex.corp.sportsbook.core.HeaderTab;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.StringIds;

/*
 * The type of football statistic widgets.
 */
public enum FootballStatisticTabs implements HeaderTab {
    /**
     * Declaration order matters because the presenter indexes values() with an integer argument:
     * index 0 is this tab, and reordering the constants changes which tab an index selects.
     */
    COMMENTARY() {
        @Override
        public String getName(IClientContext context) {
            return context.getResourcesProvider().stringFromEnum(StringIds.STATISTIC_WIDGET_IP_COMMENTARY_F);
        }
    },
    STATS() {
        @Override
        public String getName(IClientContext context) {
            return context.getResourcesProvider().stringFromEnum(StringIds.STATISTIC_WIDGET_IP_STATS_F);
        }
    },
    LINEUP() {
        @Override
        public String getName(IClientContext context) {
            return context.getResourcesProvider().stringFromEnum(StringIds.STATISTIC_WIDGET_IP_LINEUP_F);
        }
    },
    H2H_FORM() {
        @Override
        public String getName(IClientContext context) {
            return context.getResourcesProvider().stringFromEnum(StringIds.STATISTIC_WIDGET_H2H_F);
        }
    },
    LEAGUE_TABLE() {
        @Override
        public String getName(IClientContext context) {
            return context.getResourcesProvider().stringFromEnum(StringIds.STATISTIC_WIDGET_LEAGUE_TABLE_F);
        }
    };

    /**
     * All constants share this; only the name differs from tab to tab.
     */
    @Override
    public Type getType() {
        return Type.FOOTBALL_STATISTIC;
    }

    public abstract String getName(IClientContext context);
}
