/*
 * Holds a selection's odds as the first value seen and the latest value, and derives a trend by
 * comparing each update with the first value. It also records whether the latest odds came from
 * the "gw" or "sbt" source. resetInitial makes the latest odds the new baseline.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.data.Odds;

import java.math.BigDecimal;

import javax.annotation.Nonnull;

public class OddsData {

    protected Trend trend;

    protected Odds initial;

    protected Odds current;

    @Nonnull
    private String oddsSource;

    public OddsData(Odds odds) {
        trend = Trend.NONE;

        initial = odds;
        current = odds;
        oddsSource = "gw";
    }

    /**
     * Returns true only when the new odds value differs numerically from the current one.
     */
    public boolean update(Odds odds, @Nonnull String oddsSource) {
        // Odds of 1 or less never change the trend, but they still replace the current odds below.
        if (odds.value.compareTo(BigDecimal.ONE) > 0) {
            // Only the exact results -1, 0 and 1 set the trend; any other value from compareTo
            // leaves it unchanged.
            switch (initial.compareTo(odds)) {
                case -1:
                    trend = Trend.UP;
                    break;
                case 0:
                    trend = Trend.NONE;
                    break;
                case 1:
                    trend = Trend.DOWN;
                    break;
            }
        }
        boolean hasChanges = current.value.compareTo(odds.value) != 0;
        current = odds;
        // An unrecognised source string keeps the previous source.
        switch (oddsSource) {
            case "sbt":
            case "gw":
                this.oddsSource = oddsSource;
                break;
        }
        return hasChanges;
    }

    public Odds current() {
        return current;
    }

    public Odds initial() {
        return initial;
    }

    public Trend trend() {
        return trend;
    }

    /**
     * After this call the trend is measured against the current odds.
     */
    void resetInitial() {
        initial = current;
        trend = Trend.NONE;
    }

    @Nonnull
    public String getOddsSource() {
        return oddsSource;
    }

    public enum Trend {
        NONE, DOWN, UP
    }
}
