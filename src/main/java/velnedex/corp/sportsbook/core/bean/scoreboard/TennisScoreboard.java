/*
 * Builds a tennis scoreboard on top of the sets-based scoreboard. createLeaderBoard reads the
 * score map, match type, serving indicator and period id into a TenisLeaderboard. That leaderboard
 * holds per-player serve flags, current game points, won sets, per-set game counts, the current
 * set and the set winners, and its getters only read those fields. The summary method formats the
 * leaderboard as an HTML fragment showing the period, sets won, games in the current set and game
 * points with a serve icon. getType picks a shorter view for five-set matches.
 */
package velnedex.corp.sportsbook.core.bean.scoreboard;

import com.fasterxml.jackson.core.TreeNode;

import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.scoreboard.elements.MatchType;
import velnedex.corp.sportsbook.core.bean.scoreboard.elements.ServingIndicator;
import velnedex.corp.sportsbook.core.data.Sports;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class TennisScoreboard extends BaseSetsScoreboard<TennisScoreboard.TenisLeaderboard> {
    /**
     * Best-of codes compared against MatchType.getBestOf(). Each tiebreak code (_CT) starts with
     * its plain code, and matchTypeToSetCount relies on that shared prefix.
     */
    private static final String MATCH_3SET_TYPE = "BEST_OF_3";
    private static final String MATCH_3SET_TIEBREAK_TYPE = "BEST_OF_3_CT";
    private static final String MATCH_5SET_TYPE = "BEST_OF_5";
    private static final String MATCH_5SET_TIEBREAK_TYPE = "BEST_OF_5_CT";

    TennisScoreboard(Sports type, TreeNode treeNode) throws Exception {
        super(type, treeNode);
    }

    @Nullable
    @Override
    protected TenisLeaderboard createLeaderBoard() {
        // Scores, match type, serving indicator and period id are read at call time, so the
        // leaderboard reflects the state when it is created.
        return new TenisLeaderboard(getScores(), getMatchType(), getServingIndicator(), getPeriodId());
    }

    @Override
    void fillSummaryNotFinishedDefaultScoreboard(TenisLeaderboard leaderboard,
                                                        int p1Index,
                                                        int p2Index,
                                                        List<Integer> pGame1,
                                                        List<Integer> pGame2,
                                                        String t1Score,
                                                        String t2Score,
                                                        String serveIcon,
                                                        StringBuilder summary) {
        IClientContext clientContext = ClientContext.getInstance();
        // Before the match starts, the localized STARTED label is shown in place of the period
        // name.
        summary.append("PRE_GAME".equals(getPeriodId()) ? clientContext.getResourcesProvider().stringFromEnum(Scoreboard.Type.STARTED) : getPeriodName(clientContext));
        summary.append(", ");
        summary.append("<b>");
        summary.append(leaderboard.getPWonSets(0))
                .append("-")
                .append(leaderboard.getPWonSets(1));
        summary.append("</b>");
        summary.append(", ");
        // getCurrentSet is 1-based, so one is subtracted to index the per-set game lists. If that
        // set has no entry yet, "0" is shown for that side; for example, set 3 with two-entry
        // lists gives index 2, which is out of range.
        int currentSet = leaderboard.getCurrentSet() - 1;
        summary.append(currentSet < pGame1.size() ? pGame1.get(currentSet) : "0")
               .append("-")
               .append(currentSet < pGame2.size() ? pGame2.get(currentSet) : "0");
        // Five non-breaking spaces keep the games separated from the point score in the HTML
        // output.
        summary.append("&nbsp;");
        summary.append("&nbsp;");
        summary.append("&nbsp;");
        summary.append("&nbsp;");
        summary.append("&nbsp;");
        summary.append("<b>");
        // The serve icon goes left of the home score or right of the away score, so it sits on the
        // server's outer side. t1Score and t2Score come from the caller, not from the leaderboard.
        summary.append(leaderboard.isPServe(p1Index) ? serveIcon + " " : "");
        summary.append(t1Score)
                .append(":")
                .append(t2Score);
        summary.append(leaderboard.isPServe(p2Index) ? " " + serveIcon : "");
        summary.append("</b>");
    }

    @Override
    public String getPlayerScore(TenisLeaderboard leaderBoard, int playerIndex, int setIndex) {
        // Every set column shows the current game points; setIndex is ignored.
        return leaderBoard.getPPoints(playerIndex);
    }

    @Override
    public ViewType getType() {
        // A missing leaderboard falls back to REGULAR; only a match parsed as best of 5 gets
        // SHORT.
        boolean isFiveSets = getLeaderBoard() != null && getLeaderBoard().getNumberOfSets() == 5;
        return isFiveSets ? ViewType.SHORT : ViewType.REGULAR;
    }

    private boolean isTieBreak() {
        String matchType = getMatchType().getBestOf();
        return MATCH_3SET_TIEBREAK_TYPE.equals(matchType) || MATCH_5SET_TIEBREAK_TYPE.equals(matchType);
    }

    /**
     * In every getter, index 0 means the home player and any other index means the away player.
     */
    static class TenisLeaderboard implements BaseSetsScoreboard.BaseSetsLeaderBoard {
        boolean p1Serve;
        boolean p2Serve;
        String p1Points;
        String p2Points;
        int p1Nsets;
        int p2Nsets;
        int nSet;
        List<Integer> p1Games;
        List<Integer> p2Games;
        int set;
        List<Integer> winners;

        TenisLeaderboard(@Nonnull Map<String, Map<String, List<String>>> scores, MatchType matchType, ServingIndicator servingIndicator, String periodId) {
            p1Serve = servingIndicator.isVisible() && servingIndicator.isHomeServing();
            p2Serve = servingIndicator.isVisible() && servingIndicator.isAwayServing();

            // Falls back to "0","0" when POINTS/TOTAL is missing or does not have exactly two
            // entries, so get(0) and get(1) always have an element.
            List<String> currentGamePoints = getCurrentGamePoints(scores);
            p1Points = currentGamePoints.get(0);
            p2Points = currentGamePoints.get(1);

            Map<String, List<String>> sets = scores.get(Scoreboard.ScoreType.SETS.scoreTypeKey);
            if (sets != null) {
                List<String> scoreList = sets.get("TOTAL");
                // Won sets are read only from a two-entry TOTAL list; otherwise both stay at 0.
                // Integer.parseInt throws on a non-numeric entry, which fails construction.
                if (scoreList != null && scoreList.size() == 2) {
                    p1Nsets = Integer.parseInt(scoreList.get(0));
                    p2Nsets = Integer.parseInt(scoreList.get(1));
                }
            }

            nSet = matchTypeToSetCount(matchType.getBestOf());

            p1Games = BaseSetsScoreboard.BaseSetsLeaderBoard.getGameScoresForParticipant(scores, Scoreboard.ScoreType.GAMES, 0);
            p2Games = BaseSetsScoreboard.BaseSetsLeaderBoard.getGameScoresForParticipant(scores, Scoreboard.ScoreType.GAMES, 1);

            // An empty game list gets a single 0, so there is always a first set to show and to
            // derive the current set from.
            if (p1Games.isEmpty()) {
                p1Games.add(0);
            }

            if (p2Games.isEmpty()) {
                p2Games.add(0);
            }
            // The period id gives the current set when it maps to one; otherwise the set is
            // inferred from the game lists.
            Integer currentSetPeriodId = BaseSetsScoreboard.BaseSetsLeaderBoard.getCurrentSetFromPeriodId(periodId);
            set = currentSetPeriodId == null ? BaseSetsScoreboard.BaseSetsLeaderBoard.getCurrentSetFromGameScores(p1Games, p2Games) : currentSetPeriodId;

            winners = BaseSetsScoreboard.BaseSetsLeaderBoard.getWinnersFromScores(scores, Scoreboard.ScoreType.GAMES);
        }

        private static List<String> getCurrentGamePoints(Map<String, Map<String, List<String>>> scores) {
            Map<String, List<String>> points = scores.get(Scoreboard.ScoreType.POINTS.scoreTypeKey);
            if (points != null) {
                List<String> scoreList = points.get("TOTAL");
                if (scoreList != null && scoreList.size() == 2) {
                    return scoreList;
                }
            }
            // A new mutable list is built on each call, so no caller shares the default.
            return new ArrayList<>(Arrays.asList("0", "0"));
        }

        /**
         * Prefix match: BEST_OF_5 and BEST_OF_5_CT give 5, BEST_OF_3 and BEST_OF_3_CT give 3, and
         * any other code gives 0. The five-set check runs first.
         */
        private static int matchTypeToSetCount(String matchType) {
            int nSets = 0;
            if (matchType.startsWith(MATCH_5SET_TYPE)) {
                nSets = 5;
            } else if (matchType.startsWith(MATCH_3SET_TYPE)) {
                nSets = 3;
            }
            return nSets;
        }

        @Override
        public boolean isPServe(int playerIndex) {
            return playerIndex == 0 ? p1Serve : p2Serve;
        }

        @Override
        public String getPPoints(int playerIndex) {
            return playerIndex == 0 ? p1Points : p2Points;
        }

        @Override
        public Integer getPWonSets(int playerIndex) {
            return playerIndex == 0 ? p1Nsets : p2Nsets;
        }

        @Override
        public List<Integer> getPGames(int playerIndex) {
            return playerIndex == 0 ? p1Games : p2Games;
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
