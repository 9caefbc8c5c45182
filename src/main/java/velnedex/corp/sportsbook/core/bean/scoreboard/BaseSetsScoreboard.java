/*
 * Shared base for scoreboards of set-based sports that turns a leaderboard of serve flags, current
 * points, per-set game scores and won sets into HTML summaries and period labels. Subclasses pick
 * the leaderboard type L and supply it through getLeaderBoard(). getSummaryNotFinishedScoreboard
 * reads the leaderboard and hands the default view to fillSummaryNotFinishedDefaultScoreboard, and
 * subclasses can override getPlayerScore and getServingIndicatorHtml. The nested
 * BaseSetsLeaderBoard interface holds static helpers that parse raw score maps keyed by score-type
 * key and then by period name, using SET_NAMES to turn names into set numbers.
 */
package velnedex.corp.sportsbook.core.bean.scoreboard;

import com.fasterxml.jackson.core.TreeNode;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.EventExtendedState;
import velnedex.corp.sportsbook.core.bean.Participant;
import velnedex.corp.sportsbook.core.bean.scoreboard.elements.LeaderBoard;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.data.Sports;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Basic class for sports consisting of sets.
 *
 * @param <L> leaderboard
 */
public abstract class BaseSetsScoreboard<L extends BaseSetsScoreboard.BaseSetsLeaderBoard> extends Scoreboard<L> {

    /**
     * Bullet character shown beside the serving side; getServingIndicatorHtml wraps it in a
     * colored font tag.
     */
    static final char SERVING_INDICATOR = '\u2022';

    static final String SET1_NAME = "FIRST_SET";
    static final String SET2_NAME = "SECOND_SET";
    static final String SET3_NAME = "THIRD_SET";
    static final String SET4_NAME = "FOURTH_SET";
    static final String SET5_NAME = "FIFTH_SET";

    /**
     * Order matters: position i is set number i + 1, and the static helpers read sets in this
     * order, so they read at most five sets.
     */
    static final String[] SET_NAMES = {SET1_NAME, SET2_NAME, SET3_NAME, SET4_NAME, SET5_NAME};

    BaseSetsScoreboard(Sports sport, TreeNode scoreboardNode) throws Exception {
        super(sport, scoreboardNode);
    }

    /**
     * A live-score event with an extended state other than null or OTHER shows its start time if
     * not started, else the localized state; otherwise PRE_GAME shows the localized STARTED type
     * and any other period shows its period name.
     */
    @Override
    public String getMevPeriodString(IClientContext context, Event event) {
        if (event != null && event.getProvider() == Event.Provider.LIVE_SCORE && event.getExtendedState() != null && event.getExtendedState() != EventExtendedState.OTHER) {
            return event.getExtendedState() == EventExtendedState.NOTSTARTED ? event.getStartTimeAsString() : context.getResourcesProvider().stringFromEnum(event.getExtendedState());
        }
        if ("PRE_GAME".equals(getPeriodId())) {
            return context.getResourcesProvider().stringFromEnum(Type.STARTED);
        }
        return getPeriodName(context);
    }

    @Override
    public String getSevPeriodString(IClientContext context, Event event) {
        return getMevPeriodString(context, event);
    }

    @Override
    String getSummaryNotFinishedScoreboard(IClientContext context, Event event, Map<String, Participant> participants, Scoreboard.ViewType viewType) {
        // An empty string is returned without a leaderboard or unless there are exactly two
        // participants, since every view reads players 0 and 1.
        L leaderBoard = getLeaderBoard();
        if (leaderBoard == null || participants.size() != 2) {
            return "";
        }
        List<Integer> p1Games = leaderBoard.getPGames(0);
        List<Integer> p2Games = leaderBoard.getPGames(1);
        String p1Score = getPlayerScore(leaderBoard, 0, 1);
        String p2Score = getPlayerScore(leaderBoard, 1, 0);
        String servingIndicatorHtml = getServingIndicatorHtml(context);
        StringBuilder summary = new StringBuilder();
        switch (viewType) {
            default:
                fillSummaryNotFinishedDefaultScoreboard(leaderBoard, 0, 1, p1Games, p2Games, p1Score, p2Score, servingIndicatorHtml, summary);
                break;
            // Compact view: serve mark, bold points, the last entry of p1Games against the same
            // set of p2Games (0 if p2 has fewer), then won sets; e.g. player 0 serving, 15:30,
            // games [6,3] and [4,2], sets 1:0 gives mark + " <b>15:30</b> - <b>3:2 | </b>1:0".
            case SHORT:
                summary.append(leaderBoard.isPServe(0) ? servingIndicatorHtml + " " : "");
                summary.append("<b>").append(p1Score).append(":").append(p2Score).append("</b>");
                summary.append(leaderBoard.isPServe(1) ? " " + servingIndicatorHtml : " - ");
                int index = p1Games.size() - 1;
                summary.append("<b>").append(p1Games.get(index)).append(":").append(index < p2Games.size() ? p2Games.get(index) : "0");
                summary.append(" | </b>").append(leaderBoard.getPWonSets(0)).append(":").append(leaderBoard.getPWonSets(1));
                break;
        }
        return summary.toString();
    }

    /**
     * Writes games for every set up to the current one, then current points with the mark on the
     * serving side; e.g. current set 2, p1Games [6,3], p2Games [4], points 30:15 give "<small>6:4,
     * 3:0</small> |  30:15" plus the mark.
     */
    void fillSummaryNotFinishedDefaultScoreboard(L leaderBoard, int playerIndex1, int playerIndex2, List<Integer> p1Games, List<Integer> p2Games,
                                                 String p1Score, String p2Score, String servingIndicatorHtml, StringBuilder summary) {
        summary.append("<small>");
        // Sets count from 1, so last is zero-based; a current set of 0 makes last -1 and prints no
        // pairs, and a missing entry on either side prints as 0.
        int last = leaderBoard.getCurrentSet() - 1;
        for (int i = 0; i <= last; i++) {
            summary.append(i < p1Games.size() ? p1Games.get(i) : "0");
            summary.append(":");
            summary.append(i < p2Games.size() ? p2Games.get(i) : "0");
            if (i != last) {
                summary.append(", ");
            }
        }
        summary.append("</small>");
        summary.append(" |  ");
        summary.append(leaderBoard.isPServe(playerIndex1) ? servingIndicatorHtml + " " : "");
        summary.append(p1Score);
        summary.append(":");
        summary.append(p2Score);
        summary.append(leaderBoard.isPServe(playerIndex2) ? " " + servingIndicatorHtml : "");
    }

    /**
     * The color comes from the global CoreConfig rather than from the passed context.
     */
    protected String getServingIndicatorHtml(IClientContext context) {
        return "<font color='" + CoreConfig.getInstance().getConfig().getServiceIndicatorColor() + "'>" + SERVING_INDICATOR + "</font>";
    }

    public String getPlayerScore(L leaderBoard, int firstPlayer, int secondPlayer) {
        return leaderBoard.getPPoints(firstPlayer);
    }

    /**
     * Contract that consumers might use to get sets/games/scores information.
     */
    public interface BaseSetsLeaderBoard extends LeaderBoard {

        /**
         * Maps a period name to its 1-based set number by position in SET_NAMES, e.g. THIRD_SET
         * gives 3; any other name, including null, gives null.
         */
        @Nullable
        static Integer getCurrentSetFromPeriodId(String periodId) {
            Integer result = null;
            for (int i = 0; i < SET_NAMES.length; i++) {
                if (SET_NAMES[i].equals(periodId)) {
                    result = i + 1;
                    break;
                }
            }
            return result;
        }

        /**
         * Gets number current set from specified player's games scores.
         *
         * @param pGames   - player1 games scores
         * @param pGames2  - player2 games scores
         * @return current set number
         */
        static int getCurrentSetFromGameScores(List<Integer> pGames, List<Integer> pGames2) {
            int size = 0;
            for (int i = 0; i < pGames.size(); i++) {
                Integer p1Game = pGames.get(i);
                Integer p2Game = i < pGames2.size() ? pGames2.get(i) : null;
                if ((p1Game != null && p1Game > 0) || (p2Game != null && p2Game > 0)) {
                    size = i;
                }
            }
            return size + 1;
        }

        /**
         * Return specified player game scores for all sets.
         *
         * @param scores - scores
         * @param scoreType - score type
         * @param participant - participant
         * @return game scores for all sets
         */
        static List<Integer> getGameScoresForParticipant(Map<String, Map<String, List<String>>> scores,
                                                         ScoreType scoreType, int participant) {
            // Absent sets are skipped, so positions shift if a middle set is missing; a
            // non-numeric value throws NumberFormatException.
            List<Integer> result = new ArrayList<>();
            Map<String, List<String>> gamesScore = scores.get(scoreType.scoreTypeKey);
            if (gamesScore != null) {
                for(String setName : SET_NAMES) {
                    List<String> setGames = gamesScore.get(setName);
                    if (setGames != null) {
                        result.add(Integer.valueOf(setGames.get(participant)));
                    }
                }
            }
            return result;
        }

        /**
         * Returns list of ids, for each game set gives index of winner.
         *
         * @param scores - scores
         * @param scoreType - score type
         * @return list of ids, for each game set gives index of winner
         */
        static List<Integer> getWinnersFromScores(Map<String, Map<String, List<String>>> scores, ScoreType scoreType) {
            // A tied set adds no entry, so positions need not match set numbers; e.g. FIRST_SET
            // 6-4, SECOND_SET 5-5, THIRD_SET 3-6 give [0, 1].
            Map<String, List<String>> gamesScore = scores.get(scoreType.scoreTypeKey);
            List<Integer> result = new ArrayList<>();
            if (gamesScore != null) {
                for(String setName : SET_NAMES) {
                    List<String> setGames = gamesScore.get(setName);
                    if (setGames != null) {
                        int p1Score = Integer.parseInt(setGames.get(0));
                        int p2Score = Integer.parseInt(setGames.get(1));
                        if (p1Score > p2Score) {
                            result.add(0);
                        } else if (p2Score > p1Score) {
                            result.add(1);
                        }
                    }
                }
            }
            return result;
        }

        /**
         * Provides is player serving.
         * @param player - player id
         * @return is player serving
         */
        boolean isPServe(int player);

        /**
         * Provides player current points.
         * @param player - player id
         * @return player current points
         */
        String getPPoints(int player);

        /**
         * Provides a total number of the player's successful sets.
         * @param player - player id
         * @return total number of successful sets
         */
        Integer getPWonSets(int player);

        /**
         * Provides player games score for each set.
         * @param player - player id
         * @return player games score
         */
        List<Integer> getPGames(int player);

        List<Integer> getWinners();

        /**
         * 1-based current set; the default summary prints games for sets 1 through this number.
         */
        Integer getCurrentSet();

        int getNumberOfSets();
    }
}
