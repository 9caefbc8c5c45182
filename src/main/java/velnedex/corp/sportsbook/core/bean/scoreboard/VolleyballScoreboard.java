/*
 * Builds a volleyball scoreboard on the sets-based scoreboard. createLeaderBoard turns the score
 * map, period id and serving indicator into a VolleyballLeaderBoard.
 * getSummaryNotFinishedScoreboard renders that leaderboard as an HTML line with sets won and the
 * current set's points, marked by a serve bullet. The leaderboard fits volleyball into the sets
 * interface by treating per-set points as the game lists and always reporting five sets. Current
 * points are looked up under the current period id rather than under a total.
 */
package velnedex.corp.sportsbook.core.bean.scoreboard;

import com.fasterxml.jackson.core.TreeNode;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Participant;
import velnedex.corp.sportsbook.core.bean.scoreboard.elements.ServingIndicator;
import velnedex.corp.sportsbook.core.data.Sports;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class VolleyballScoreboard extends BaseSetsScoreboard<VolleyballScoreboard.VolleyballLeaderBoard> {
    public static final String GOLDEN_SET_PERIOD_ID = "SIXTH_SET";

    VolleyballScoreboard(Sports type, TreeNode treeNode) throws Exception {
        super(type, treeNode);
    }

    @Nullable
    @Override
    protected VolleyballLeaderBoard createLeaderBoard() {
        return new VolleyballLeaderBoard(getScores(), getPeriodId(), getServingIndicator());
    }

    @Override
    String getSummaryNotFinishedScoreboard(IClientContext clientContext, Event event, Map<String, Participant> pMap, ViewType type) {
        // Pre-game shows only the localized STARTED label, and this is checked before the
        // leaderboard.
        if ("PRE_GAME".equals(getPeriodId())) {
            return clientContext.getResourcesProvider().stringFromEnum(Scoreboard.Type.STARTED);
        }
        VolleyballLeaderBoard board = getLeaderBoard();
        // With no leaderboard, or with a participant map that does not hold exactly two entries,
        // the summary is an empty string.
        if (board == null || pMap.size() != 2) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        // Only the REGULAR view prefixes the period name; other view types start directly with the
        // sets score.
        switch (type) {
            case REGULAR:
                result.append(getPeriodName(clientContext));
                result.append(",");
                result.append(" ");
                break;
        }
        result.append("<b>");
        result.append(board.getPWonSets(0))
              .append("-")
              .append(board.getPWonSets(1));
        result.append("&nbsp;");
        result.append("&nbsp;");
        result.append("&nbsp;");
        result.append("</b>");
        // A bullet (U+2022) marks the serving side and a space takes its place otherwise, so the
        // score keeps the same width. The bullet sits outside the score, next to the server's
        // points.
        result.append(board.isPServe(0) ? '\u2022' : ' ')
                .append(board.getPPoints(0))
                .append(":")
                .append(board.getPPoints(1))
                .append(board.isPServe(1) ? '\u2022' : ' ');
        result.append(" ");
        return result.toString();
    }


    /**
     * Index 0 is the home team and any other index is the away team in every getter.
     */
    static class VolleyballLeaderBoard implements BaseSetsScoreboard.BaseSetsLeaderBoard {
        boolean t1Serve;
        boolean t2Serve;
        String t1CurPoints;
        String t2CurPoints;
        int t1Nsets;
        int t2Nsets;
        int nSet;
        List<Integer> t1SetPoints;
        List<Integer> t2SetPoints;
        int set;
        List<Integer> winners;

        VolleyballLeaderBoard(@Nonnull Map<String, Map<String, List<String>>> scores, String periodId, ServingIndicator servingIndicator) {
            t1Serve = servingIndicator.isVisible() && servingIndicator.isHomeServing();
            t2Serve = servingIndicator.isVisible() && servingIndicator.isAwayServing();

            // The current set's points come from the POINTS entry keyed by the current period id,
            // with "0","0" when that key or POINTS itself is absent.
            List<String> curPoints = getCurrentPointsForParticipants(scores, periodId);
            t1CurPoints = curPoints.get(0);
            t2CurPoints = curPoints.get(1);

            // Won sets are read only from a two-entry TOTAL list and otherwise stay at 0; a
            // non-numeric entry makes Integer.parseInt throw.
            Map<String, List<String>> sets = scores.get(Scoreboard.ScoreType.SETS.scoreTypeKey);
            if (sets != null) {
                List<String> scoreList = sets.get("TOTAL");
                if (scoreList != null && scoreList.size() == 2) {
                    t1Nsets = Integer.parseInt(scoreList.get(0));
                    t2Nsets = Integer.parseInt(scoreList.get(1));
                }
            }

            // The set count is fixed at five, whatever the match data says.
            nSet = 5;

            // Points per set take the place of game scores here, so getPGames returns set points.
            t1SetPoints = BaseSetsScoreboard.BaseSetsLeaderBoard.getGameScoresForParticipant(scores, Scoreboard.ScoreType.POINTS, 0);
            t2SetPoints = BaseSetsScoreboard.BaseSetsLeaderBoard.getGameScoresForParticipant(scores, Scoreboard.ScoreType.POINTS, 1);

            // An empty list gets one 0, so the first set always has a value.
            if (t1SetPoints.isEmpty()) {
                t1SetPoints.add(0);
            }

            if (t2SetPoints.isEmpty()) {
                t2SetPoints.add(0);
            }

            // The period id decides the current set when it maps to one; otherwise the set is
            // inferred from the per-set points.
            Integer currentSetPeriodId = BaseSetsScoreboard.BaseSetsLeaderBoard.getCurrentSetFromPeriodId(periodId);
            set = currentSetPeriodId == null ? BaseSetsScoreboard.BaseSetsLeaderBoard.getCurrentSetFromGameScores(t1SetPoints, t2SetPoints) : currentSetPeriodId;

            // Set winners are derived from the points per set, not from games.
            winners = BaseSetsScoreboard.BaseSetsLeaderBoard.getWinnersFromScores(scores, Scoreboard.ScoreType.POINTS);
        }

        private List<String> getCurrentPointsForParticipants(Map<String, Map<String, List<String>>> scores, String periodId) {
            Map<String, List<String>> points = scores.get(Scoreboard.ScoreType.POINTS.scoreTypeKey);
            if (points != null) {
                List<String> scoreList = points.get(periodId);
                if (scoreList != null) {
                    return scoreList;
                }
            }
            // A fresh mutable list is built per call, so no two leaderboards share the default.
            return new ArrayList<>(Arrays.asList("0", "0"));
        }

        @Override
        public boolean isPServe(int playerIndex) {
            return playerIndex == 0 ? t1Serve : t2Serve;
        }

        @Override
        public String getPPoints(int playerIndex) {
            return playerIndex == 0 ? t1CurPoints : t2CurPoints;
        }

        @Override
        public Integer getPWonSets(int playerIndex) {
            return playerIndex == 0 ? t1Nsets : t2Nsets;
        }

        @Override
        public List<Integer> getPGames(int playerIndex) {
            return playerIndex == 0 ? t1SetPoints : t2SetPoints;
        }

        @Override
        public List<Integer> getWinners() {
            return winners;
        }

        @Override
        public Integer getCurrentSet() {
            return set;
        }

        @Override
        public int getNumberOfSets() {
            return nSet;
        }
    }
}
