/*
 * Scoreboard for American football built on the general two-side game scoreboard: COUNTER is the
 * main score type, and the match clock is shown only in the four quarters and OVER_TIME.
 */
package velnedex.corp.sportsbook.core.bean.scoreboard;

import com.fasterxml.jackson.core.TreeNode;

import velnedex.corp.sportsbook.core.data.Sports;

public class AmericanFootballScoreboard extends GeneralPairGameScoreboard {

    AmericanFootballScoreboard(Sports sport, TreeNode scoreboardNode) throws Exception {
        super(sport, scoreboardNode);
    }

    @Override
    public ScoreType getMainScoreType() {
        return ScoreType.COUNTER;
    }

    /**
     * Each side's final score is its parsed mScores value plus its parsed mShootOutScores value,
     * turned back into a string; index 0 and 1 are the two sides.
     */
    @Override
    protected String[] getGameOverScore() {
        return new String[]{String.valueOf(stringToInt(mScores[0]) + stringToInt(mShootOutScores[0])),
                String.valueOf(stringToInt(mScores[1]) + stringToInt(mShootOutScores[1]))};
    }

    @Override
    public boolean showMatchTimeForCurrentPeriod(String periodId) {
        switch (periodId) {
            case "FIRST_QUARTER":   return true;
            case "SECOND_QUARTER":  return true;
            case "THIRD_QUARTER":   return true;
            case "OVER_TIME":       return true;
            case "FOURTH_QUARTER":  return true;
            default:                return false;
        }
    }
}
