/*
 * Immutable record of one statistic widget for a match: its external match id, its widget name and
 * the tab it belongs to.
 */
package velnedex.corp.sportsbook.core.statistic.sport_radar;

import velnedex.corp.sportsbook.core.statistic.FootballStatisticTabs;

import java.util.Objects;

public class StatisticWidgetData {
    public final String sportRadarMatchId;
    public final String widgetName;
    public final FootballStatisticTabs tab;

    public StatisticWidgetData(String sportRadarMatchId, String widgetName, FootballStatisticTabs tab) {
        this.sportRadarMatchId = sportRadarMatchId;
        this.widgetName = widgetName;
        this.tab = tab;
    }

    /**
     * Equality and hashCode use only the match id and the widget name. Two entries that differ
     * only in tab are therefore equal and collapse into one in a HashSet.
     */
    @Override
    public boolean equals(Object otherObject) {
        if (this == otherObject) {
            return true;
        } else if (otherObject == null || getClass() != otherObject.getClass()) {
            return false;
        }
        StatisticWidgetData statisticWidgetData = (StatisticWidgetData) otherObject;
        return Objects.equals(sportRadarMatchId, statisticWidgetData.sportRadarMatchId) &&
                Objects.equals(widgetName, statisticWidgetData.widgetName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sportRadarMatchId, widgetName);
    }
}
