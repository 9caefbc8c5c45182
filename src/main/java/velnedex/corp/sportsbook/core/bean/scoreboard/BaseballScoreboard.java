/*
 * Baseball scoreboard that reuses the set-based contract but fills it with run counts from the
 * COUNTER scores. The leaderboard reads the TOTAL and current-period entries, reports totals as
 * won sets and current-period values as points, and leaves game lists and winners empty and both
 * set counters at zero. Before the game the summary is the localized STARTED label; otherwise it
 * shows bold total runs in the indicator color with serve marks, and the REGULAR view prefixes the
 * period name. The public getters read the four counts from the current leaderboard.
 */
package velnedex.corp.sportsbook.core.bean.scoreboard;

import com.fasterxml.jackson.core.TreeNode;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Participant;
import velnedex.corp.sportsbook.core.bean.scoreboard.elements.ServingIndicator;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.data.Sports;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class BaseballScoreboard extends BaseSetsScoreboard<BaseballScoreboard.BaseballLeaderboard> {

    BaseballScoreboard(Sports sport, TreeNode scoreboardNode) throws Exception {
        super(sport, scoreboardNode);
    }

    @Nullable
    @Override
    protected BaseballLeaderboard createLeaderBoard() {
        // Built from the scores map, main score type, serving indicator and current period id held
        // by the base scoreboard.
        return new BaseballLeaderboard(getScores(), getMainScoreType(), getServingIndicator(), getPeriodId());
    }

    private ScoreType getMainScoreType() {
        return ScoreType.COUNTER;
    }

    public int getP1TotalInningPoints() {
        return getLeaderBoard().p1TotalInningPoints;
    }

    @Override
    String getSummaryNotFinishedScoreboard(IClientContext context, Event event, Map<String, Participant> participants, Scoreboard.ViewType viewType) {
        // Before the game this label is returned even without a leaderboard or two participants.
        if ("PRE_GAME".equals(getPeriodId())) {
            return context.getResourcesProvider().stringFromEnum(Type.STARTED);
        }
        BaseballLeaderboard leaderBoard = getLeaderBoard();
        if (leaderBoard == null || participants.size() != 2) {
            return "";
        }
        StringBuilder summary = new StringBuilder();
        if (viewType == ViewType.REGULAR) {
            summary.append(getPeriodName(context)).append(" ");
        }
        String servingIndicatorHtml = getServingIndicatorHtml(context);
        // Example: home serving with totals 3 and 2 gives the mark, then "3-2" in the indicator
        // color; a side that is not serving gets a plain space instead.
        summary.append("<p><b>").append(leaderBoard.isPServe(0) ? servingIndicatorHtml + " " : " ")
                .append(String.format("<font color='%s'>%s</font>", CoreConfig.getInstance().getConfig().getServiceIndicatorColor(),
                        leaderBoard.getPWonSets(0) + "-" + leaderBoard.getPWonSets(1)))
                .append(leaderBoard.isPServe(1) ? " " + servingIndicatorHtml : " ")
                .append("</b></p>");
        return summary.toString();
    }

    public int getP2TotalInningPoints() {
        return getLeaderBoard().p2TotalInningPoints;
    }

    public int getP1CurrentInningPoints() {
        return getLeaderBoard().p1CurrentInningPoints;
    }

    public int getP2CurrentInningPoints() {
        return getLeaderBoard().p2CurrentInningPoints;
    }

    /**
     * Adapts run counts to BaseSetsLeaderBoard: getPWonSets returns total runs and getPPoints
     * current-period runs.
     */
    static class BaseballLeaderboard implements BaseSetsLeaderBoard {

        boolean p1Serve;
        boolean p2Serve;
        int p1TotalInningPoints;
        int p2TotalInningPoints;
        int p1CurrentInningPoints;
        int p2CurrentInningPoints;
        int nSet;
        int set;
        List<Integer> p1Games;
        List<Integer> p2Games;
        List<Integer> winners;

        BaseballLeaderboard(@Nonnull Map<String, Map<String, List<String>>> scores, ScoreType scoreType, ServingIndicator servingIndicator, String periodId) {
            // A side serves only when the indicator is visible and names that side.
            p1Serve = servingIndicator.isVisible() && servingIndicator.isHomeServing();
            p2Serve = servingIndicator.isVisible() && servingIndicator.isAwayServing();
            Map<String, List<String>> scoreTypeScoreboard = scores.get(scoreType.scoreTypeKey);
            if (scoreTypeScoreboard != null) {
                List<String> totalScore = scoreTypeScoreboard.get("TOTAL");
                List<String> currentPeriodScore = scoreTypeScoreboard.get(periodId);
                // TOTAL is read whenever the score type is present; the current-period pair is
                // optional, and its counts stay 0 when it is missing, as all counts do when the
                // score type itself is absent.
                p1TotalInningPoints = Integer.parseInt(totalScore.get(0));
                p2TotalInningPoints = Integer.parseInt(totalScore.get(1));
                if (currentPeriodScore != null) {
                    p1CurrentInningPoints = Integer.parseInt(currentPeriodScore.get(0));
                    p2CurrentInningPoints = Integer.parseInt(currentPeriodScore.get(1));
                }
            }
            // With no per-set data, the set counters are 0 and the lists are immutable empties, so
            // the base default view would print no set pairs.
            nSet = 0;
            set = 0;
            p1Games = Collections.emptyList();
            p2Games = Collections.emptyList();
            winners = Collections.emptyList();
        }

        @Override
        public boolean isPServe(int player) {
            return player == 0 ? p1Serve : p2Serve;
        }

        @Override
        public String getPPoints(int player) {
            return Integer.toString(player == 0 ? p1CurrentInningPoints : p2CurrentInningPoints);
        }

        @Override
        public Integer getPWonSets(int player) {
            return player == 0 ? p1TotalInningPoints : p2TotalInningPoints;
        }

        @Override
        public List<Integer> getPGames(int nPlayer) {
            return nPlayer == 0 ? p1Games : p2Games;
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
