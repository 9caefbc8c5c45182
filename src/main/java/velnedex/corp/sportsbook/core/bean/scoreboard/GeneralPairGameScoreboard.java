/*
 * Renders a two-sided score for sports that report one total per participant, plus an optional
 * shootout pair. The constructor takes both pairs from the parsed scores map under the key of
 * getMainScoreType. The rendering methods then choose the regular, shootout or game-over pair by
 * the current period id. getSummaryNotFinishedScoreboard joins getScoresString with
 * getMevPeriodString, which may add a timer token when showMatchTime allows it.
 */
package velnedex.corp.sportsbook.core.bean.scoreboard;

import com.fasterxml.jackson.core.TreeNode;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.EventExtendedState;
import velnedex.corp.sportsbook.core.bean.MatchTimerData;
import velnedex.corp.sportsbook.core.bean.Participant;
import velnedex.corp.sportsbook.core.bean.scoreboard.elements.LeaderBoard;
import velnedex.corp.sportsbook.core.data.Sports;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class GeneralPairGameScoreboard extends Scoreboard<LeaderBoard> {
    /**
     * The "0" defaults stand when the scores map has no TOTAL entry for the main score type; index
     * 0 is the first participant and index 1 the second.
     */
    String[] mScores = new String[]{"0", "0"};
    String[] mShootOutScores = new String[]{"0", "0"};

    GeneralPairGameScoreboard(Sports sport, TreeNode node) throws Exception {
        super(sport, node);

        // getMainScoreType is called from the constructor, so an override must return a constant
        // and not read subclass fields.
        Map<String, List<String>> types = getScores().get(getMainScoreType().scoreTypeKey);
        if (types != null) {
            List<String> totals = types.get(PERIOD_ID_TOTAL);
            List<String> shootout = types.get(PERIOD_ID_SHOOTOUT);
            if (totals != null) {
                // Only the first two entries are taken; a list shorter than two throws
                // IndexOutOfBoundsException out of the constructor.
                mScores = new String[]{totals.get(0), totals.get(1)};
            }
            if (shootout != null) {
                mShootOutScores = new String[]{shootout.get(0), shootout.get(1)};
            }
        }
    }

    public ScoreType getMainScoreType() {
        return ScoreType.COUNTER;
    }

    public String getMevPeriodString(IClientContext context, Event event) {
        // Live-score events whose extended state is known and not OTHER show the start time before
        // the start and the localized state afterwards, ahead of all period logic.
        if (event != null && event.getProvider() == Event.Provider.LIVE_SCORE && event.getExtendedState() != null && event.getExtendedState() != EventExtendedState.OTHER) {
            return event.getExtendedState() == EventExtendedState.NOTSTARTED ? event.getStartTimeAsString() : context.getResourcesProvider().stringFromEnum(event.getExtendedState());
        } else if (getPeriodId().equalsIgnoreCase(PERIOD_ID_SHOOTOUT)) {
            // In a shootout the regular-time pair follows AET, e.g. mScores {"1","1"} gives
            // "<period name>, AET 1-1".
            return getPeriodName(context) + ", AET " + mScores[0] + getScoreDivider() + mScores[1];
        } else if (event != null && MatchTimerData.canShowTimer(this) && showMatchTime() && (event.getNotes() == null ||event.getNotes().isScoreBoardTimerVisible())) {
            return getPeriodName(context) + ", <match_timer>";
        }
        return getPeriodName(context);
    }

    public String getSevPeriodString(IClientContext context, Event event) {
        return getMevPeriodString(context, event);
    }

    @Override
    String getSummaryNotFinishedScoreboard(IClientContext context, Event event, Map<String, Participant> participants, ViewType viewType) {
        return getScoresString(context) + getMevPeriodString(context, event);
    }

    String getScoresString(IClientContext context){
        String[] scores = mScores;
        if (getPeriodId().equalsIgnoreCase(PERIOD_ID_SHOOTOUT)) {
            // Example: shootout {"3","2"} and regular {"1","1"} give "<period name>, 3-2<small>
            // (AET 1-1)</small>".
            return getPeriodName(context) + ", " + mShootOutScores[0] + getScoreDivider() + mShootOutScores[1]
                    + "<small> (AET " + mScores[0] + getScoreDivider() + mScores[1] + ")</small>";
        }else if(getPeriodId().equalsIgnoreCase(PERIOD_ID_GAME_OVER)){
            scores = getGameOverScore();
        }
        // Yields e.g. "<b>2-1 </b>", with a space before the closing tag.
        return "<b>".concat(scores[0] + getScoreDivider() + scores[1] + " ".concat("</b>"));
    }

    String[] getGameOverScore() {
        return new String[]{mScores[0], mScores[1]};
    }

    /**
     * Null or non-numeric text yields 0, since Integer.parseInt throws NumberFormatException for
     * both.
     */
    int stringToInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String[] getMEVScores() {
        if (PERIOD_ID_SHOOTOUT.equalsIgnoreCase(getPeriodId())) {
            return new String[]{mShootOutScores[0], mShootOutScores[1]};
        } else if (PERIOD_ID_GAME_OVER.equalsIgnoreCase(getPeriodId())) {
            return getGameOverScore();
        }
        // Returns the field array itself, so a caller that changes it changes this scoreboard's
        // score.
        return mScores;
    }

    @Nonnull
    String getScoreDivider() {
        return "-";
    }

    /**
     * Any period may show the timer here; subclasses narrow the set.
     */
    public boolean showMatchTimeForCurrentPeriod(String periodId) {
        return true;
    }
}
