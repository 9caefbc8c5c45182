/*
 * Basketball scoreboard built on the general two-side game scoreboard: the final score adds each
 * side's parsed shoot-out value to its parsed regular score, and the match clock is shown only in
 * the four quarters and OVERTIME.
 */
package velnedex.corp.sportsbook.core.bean.scoreboard;

import com.fasterxml.jackson.core.TreeNode;

import velnedex.corp.sportsbook.core.data.Sports;

public class BasketballScoreboard extends GeneralPairGameScoreboard {

    BasketballScoreboard(Sports sport, TreeNode scoreboardNode) throws Exception {
        super(sport, scoreboardNode);
    }

    @Override
    protected String[] getGameOverScore() {
        return new String[]{String.valueOf(stringToInt(mScores[0]) + stringToInt(mShootOutScores[0])),
                String.valueOf(stringToInt(mScores[1]) + stringToInt(mShootOutScores[1]))};
    }

    @Override
    public boolean showMatchTimeForCurrentPeriod(String periodId) {
        // The overtime id here is OVERTIME; periodId must not be null, since a switch on a null
        // String throws NullPointerException.
        switch (periodId) {
            case "FIRST_QUARTER":   return true;
            case "SECOND_QUARTER":  return true;
            case "THIRD_QUARTER":   return true;
            case "FOURTH_QUARTER":  return true;
            case "OVERTIME":        return true;
            default:                return false;
        }
    }
}
