/*
 * Holds a parsed live scoreboard for one event: period, optional timer, match type, serving
 * indicator, a scores map and an optional leader board, all read once in the constructor from a
 * Jackson tree. The static parse picks the class for the sport, and sport classes override the
 * text hooks getMevPeriodString, getSevPeriodString, getSummaryNotFinishedScoreboard and
 * showMatchTimeForCurrentPeriod. getSummaryScoreboard is the fixed entry point: it shows only the
 * period name once an event is removed, finished or race-off, and otherwise defers to the hook.
 * The removed flag is the only field that changes after construction.
 */
package velnedex.corp.sportsbook.core.bean.scoreboard;

import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.JsonNode;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Participant;
import velnedex.corp.sportsbook.core.bean.scoreboard.elements.LeaderBoard;
import velnedex.corp.sportsbook.core.bean.scoreboard.elements.MatchType;
import velnedex.corp.sportsbook.core.bean.scoreboard.elements.Period;
import velnedex.corp.sportsbook.core.bean.scoreboard.elements.ServingIndicator;
import velnedex.corp.sportsbook.core.bean.scoreboard.elements.Timer;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.slf4j.LoggerFactory;

public class Scoreboard<L extends LeaderBoard> {

    public enum ScoreType {
        GAMES("GAMES"), GOALS("GOALS"), POINTS("POINTS"), SETS("SETS"), COUNTER("COUNTER");
        /**
         * Used as the top-level key into the scores map, so it must match the type names in the
         * scores object.
         */
        public final String scoreTypeKey;

        ScoreType(String scoreTypeKey) {
            this.scoreTypeKey = scoreTypeKey;
        }
    }

    public static final String PERIOD_ID_TOTAL = "TOTAL";
    public static final String PERIOD_ID_SHOOTOUT = "SHOOT_OUT";
    public static final String PERIOD_ID_PRE_GAME = "PRE_GAME";
    public static final String PERIOD_ID_GAME_OVER = "GAME_OVER";
    public static final String PERIOD_ID_RACE_OFF = "RACE_OFF";

    public static final String PERIOD_ID_RACE_QUICK_RESULT = "QUICK_RESULT";
    public static final String PERIOD_ID_RACE_WINNER_RESULT = "WINNER_RESULT";
    /**
     * Holds the same value as PERIOD_ID_GAME_OVER, so any check for one also matches the other.
     */
    public static final String PERIOD_ID_RACE_FULL_RESULT = "GAME_OVER";

    public enum Type {
        STARTED,RACE_OFF,FINISHED
    }

    /**
     * Set from outside through setRemoved; when true, getSummaryScoreboard shows only the period
     * name.
     */
    private boolean isRemoved;
    private final String mEventId;
    private final Sports mSport;
    private final long mVersion;

    private final Period mPeriod;
    @Nullable
    private final Timer mTimer;
    private final MatchType mMatchType;
    private final ServingIndicator mServingIndicator;
    private final Map<String, Map<String, List<String>>> mScoresMap;

    @Nullable
    private final L mLeaderBoard;

    Scoreboard(Sports sport, TreeNode node) throws Exception {
        mEventId = JacksonParser.obtainValue(node, "eventId", "");
        mSport = sport;
        // A version that is present but not a decimal long makes Long.parseLong throw
        // NumberFormatException out of the constructor.
        mVersion = Long.parseLong(JacksonParser.obtainValue(node, "version", Strings.DIGITS[0]));

        TreeNode periodNode = node.get("period");
        // Missing period, match type and serving indicator nodes give default objects, so those
        // getters do not return null; only the timer can be null.
        mPeriod = periodNode == null ? new Period() : new Period(periodNode);

        TreeNode timerNode = node.get("timer");
        mTimer = timerNode == null ? null : new Timer(timerNode);

        if (mTimer != null) {
            LoggerFactory.getLogger(this.getClass().getSimpleName()).debug("Timer parse: eventId: " + mEventId + ". Timestamp: " + mTimer.getTimeStamp() + ". Value: " + mTimer.getValue());
        }

        TreeNode matchTypeNode = node.get("matchType");
        mMatchType = matchTypeNode == null ? new MatchType() : new MatchType(matchTypeNode);

        TreeNode servingIndicatorNode = node.get("servingIndicator");
        mServingIndicator = servingIndicatorNode == null ? new ServingIndicator() : new ServingIndicator(servingIndicatorNode);

        mScoresMap = ScoresParser.parse(node.get("scores"));

        // Called while the base constructor runs, so an override executes before its own class's
        // field initializers and must not depend on them.
        mLeaderBoard = createLeaderBoard();
    }

    public static Scoreboard parse(TreeNode node, boolean isSport) throws Exception {
        if (node == null) {
            // A null node returns null, not a scoreboard, so callers must check the result.
            return null;
        }
        Sports sport = Sports.Unknown;
        // The cast needs a databind tree; a missing sportId leaves Sports.Unknown, which falls
        // into the default branch below.
        JsonNode sportIdNode = (JsonNode) node.get("sportId");
        if (sportIdNode != null) {
            sport = Sports.getSport(sportIdNode.asText());
        }

        Scoreboard s;
        if (isSport) {
            switch (sport) {
                case Football:
                    s = new FootballScoreboard(sport, node);
                    break;
                case Darts:
                    s = new DartsScoreboard(sport, node);
                    break;
                case Tennis:
                    s = new TennisScoreboard(sport, node);
                    break;
                case Basketball:
                    s = new BasketballScoreboard(sport, node);
                    break;
                case Baseball:
                    s = new BaseballScoreboard(sport, node);
                    break;
                case IceHockey:
                    s = new IceHockeyScoreboard(sport, node);
                    break;
                case Volleyball:
                    s = new VolleyballScoreboard(sport, node);
                    break;
                case AmericanFootball:
                    s = new AmericanFootballScoreboard(sport, node);
                    break;
                case RugbyUnion:
                case RugbyLeague:
                    s = new RugbyScoreboard(sport, node);
                    break;
                default:
                    s = new GeneralPairGameScoreboard(sport, node);
                    break;
            }
        } else {
            // Non-sport data gets the base class, whose texts are the generic STARTED label.
            s = new Scoreboard(sport, node);
        }

        return s;
    }

    MatchType getMatchType() {
        return mMatchType;
    }

    ServingIndicator getServingIndicator() {
        return mServingIndicator;
    }

    public Map<String, Map<String, List<String>>> getScores() {
        return mScoresMap;
    }

    @Nullable
    public L getLeaderBoard() {
        return mLeaderBoard;
    }
    
    @Nullable
    public Timer getTimer() {
        return mTimer;
    }

    public String getEventId() {
        return mEventId;
    }

    String getPeriodName(IClientContext context) {
        // Case-insensitive, so "game_over" also shows the localized finished label.
        if (PERIOD_ID_GAME_OVER.equalsIgnoreCase(getPeriodId())) {
            return context.getResourcesProvider().stringFromEnum(Type.FINISHED);
        }else if (PERIOD_ID_RACE_OFF.equalsIgnoreCase(getPeriodId())) {
            return context.getResourcesProvider().stringFromEnum(Type.RACE_OFF);
        } else {
            return mPeriod.getName();
        }
    }

    public String getPeriodId() {
        return mPeriod.getId();
    }

    /**
     * The base text is the localized STARTED label whatever the event; subclasses replace it.
     */
    public String getMevPeriodString(IClientContext context, Event event) {
        return context.getResourcesProvider().stringFromEnum(Type.STARTED);
    }

    public String getSevPeriodString(IClientContext context, Event event) {
        return context.getResourcesProvider().stringFromEnum(Type.STARTED);
    }

    public Sports getSports() {
        return mSport;
    }

    public final String getSummaryScoreboard(IClientContext context, Event event, Map<String, Participant> participants, ViewType viewType) {
        // The finished and race-off checks here ignore case.
        if (isRemoved() || getPeriodId().equalsIgnoreCase(PERIOD_ID_GAME_OVER) || getPeriodId().equalsIgnoreCase(PERIOD_ID_RACE_OFF)) {
            return getPeriodName(context);
        } else {
            return getSummaryNotFinishedScoreboard(context, event, participants, viewType);
        }
    }

    String getSummaryNotFinishedScoreboard(IClientContext context, Event event, Map<String, Participant> participants, ViewType viewType) {
        return context.getResourcesProvider().stringFromEnum(Type.STARTED);
    }

    public boolean showMatchTime() {
        // Needs all three: a timer node, the timer's visible flag, and a subclass that allows the
        // current period; the base hook always refuses.
        return mTimer != null && mTimer.isVisible() && showMatchTimeForCurrentPeriod(getPeriodId());
    }

    public ViewType getType() {
        return ViewType.REGULAR;
    }

    public boolean isRemoved() {
        return isRemoved;
    }

    public boolean isFinished() {
        // Exact, case-sensitive comparison.
        return PERIOD_ID_GAME_OVER.equals(getPeriodId());
    }

    public boolean isRaceOff() {
        return PERIOD_ID_RACE_OFF.equals(getPeriodId());
    }

    public void setRemoved(boolean removed) {
        isRemoved = removed;
    }

    public long getVersion() {
        return mVersion;
    }

    @Nullable
    protected L createLeaderBoard() {
        return null;
    }

    public boolean showMatchTimeForCurrentPeriod(String periodId){
        return false;
    }

    public enum ViewType {REGULAR, SHORT}
}
