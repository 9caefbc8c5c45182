/*
 * Football scoreboard built on the general two-side game scoreboard, with GOALS as the main score
 * type, "-" as the score divider, and a final score that adds shoot-out values to regular ones;
 * the clock shows only in the halves and extra-time periods. The static getRedCardsData builds an
 * immutable Data snapshot of score, period text and both sides' red-card counts for an in-play
 * football event, taken either from an event object or from an event id looked up in the client's
 * event storage.
 */
package velnedex.corp.sportsbook.core.bean.scoreboard;

import com.fasterxml.jackson.core.TreeNode;

import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.stats.FootballStatistics;
import velnedex.corp.sportsbook.core.data.Sports;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class FootballScoreboard extends GeneralPairGameScoreboard {

    public static final String SCORE_DIVIDER = "-";

    FootballScoreboard(Sports sport, TreeNode scoreboardNode) throws Exception {
        super(sport, scoreboardNode);
    }

    @Override
    String[] getGameOverScore() {
        return new String[]{String.valueOf(stringToInt(mScores[0]) + stringToInt(mShootOutScores[0])),
                String.valueOf(stringToInt(mScores[1]) + stringToInt(mShootOutScores[1]))};
    }

    @Override
    public ScoreType getMainScoreType() {
        return ScoreType.GOALS;
    }

    @Override
    public boolean showMatchTimeForCurrentPeriod(String periodId) {
        switch (periodId) {
            case "FIRST_HALF":          return true;
            case "SECOND_HALF":         return true;
            case "EXTRA_TIME":          return true;
            case "EXTRA_TIME_FIRST_HALF": return true;
            case "EXTRA_TIME_SECOND_HALF": return true;
            default:                    return false;
        }
    }

    @Nullable
    public static Data getRedCardsData(@Nonnull IClientContext clientContext, @Nonnull String eventId) {
        // Returns null when the id is not in the events storage.
        Event event = clientContext.getEventsStorage().getEvent(eventId);
        return event != null ? getRedCardsData(event) : null;
    }

    @Nullable
    public static Data getRedCardsData(@Nullable Event event) {
        Data redCardsData = null;
        // Data is built only for in-play football events whose scoreboard is null or not removed
        // and whose statistics are present; every other case returns null.
        if (event != null && event.getSport() == Sports.Football && event.inPlay()) {
            Scoreboard scoreboard = event.getScoreboard();
            boolean removed = scoreboard != null && scoreboard.isRemoved();
            if (!removed) {
                // The cast needs the event's statistics to be FootballStatistics; any other type
                // throws ClassCastException.
                FootballStatistics statistics = (FootballStatistics) event.getStatistics();
                if (statistics != null) {
                    String[] mevScoreStrings = scoreboard instanceof FootballScoreboard ? ((FootballScoreboard) scoreboard).getMEVScores() : null;
                    // Without a FootballScoreboard, both sides fall back to the first entry of
                    // Strings.DIGITS, joined by SCORE_DIVIDER.
                    String score = mevScoreStrings == null
                            ? Strings.DIGITS[0] + SCORE_DIVIDER + Strings.DIGITS[0]
                            : mevScoreStrings[0] + SCORE_DIVIDER + mevScoreStrings[1];
                    // Uses the single-event period label from the global ClientContext and starts
                    // it with a non-breaking space.
                    String mevPeriodString = "&nbsp;" + event.getSEVPeriodString(ClientContext.getInstance());
                    String hrCardsString = String.valueOf(statistics.getHRCards());
                    String arCardsString = String.valueOf(statistics.getARCards());
                    // Stricter than the inPlay check above: it also needs inPlayReal and an
                    // unfinished event.
                    boolean isLive = event.inPlayReal() && !event.isFinished();
                    redCardsData = new Data(score, mevPeriodString, hrCardsString, arCardsString, isLive);
                }
            }
        }
        return redCardsData;
    }

    @Nonnull
    @Override
    String getScoreDivider() {
        return SCORE_DIVIDER;
    }

    /**
     * Immutable value for consumers; each field is set once in the constructor.
     */
    public static class Data {
        public final String score;
        public final String scoreboardText;
        public final String hRedCards;
        public final String aRedCards;
        public final boolean isLive;

        public Data(String score, String scoreboardText, String hRedCards, String aRedCards, boolean isLive) {
            this.score = score;
            this.scoreboardText = scoreboardText;
            this.hRedCards = hRedCards;
            this.aRedCards = aRedCards;
            this.isLive = isLive;
        }
    }
}
