/*
 * Hockey variant that reads the GOALS scores, folds shootout goals into the final score and shows
 * the timer only in the three periods and overtime.
 */
package velnedex.corp.sportsbook.core.bean.scoreboard;

import com.fasterxml.jackson.core.TreeNode;

import velnedex.corp.sportsbook.core.data.Sports;

public class IceHockeyScoreboard extends GeneralPairGameScoreboard {
    IceHockeyScoreboard(Sports sport, TreeNode node) throws Exception {
        super(sport, node);
    }

    @Override
    protected String[] getGameOverScore() {
        // Adds each side's shootout count to its regular count, e.g. {"3","3"} plus {"1","0"}
        // gives {"4","3"}.
        return new String[]{String.valueOf(stringToInt(mScores[0])+stringToInt(mShootOutScores[0])),String.valueOf(stringToInt(mScores[1])+stringToInt(mShootOutScores[1]))};
    }

    @Override
    public ScoreType getMainScoreType() {
        return ScoreType.GOALS;
    }

    @Override
    public boolean showMatchTimeForCurrentPeriod(String periodId) {
        switch (periodId){
            case "FIRST_PERIOD" :
            case "SECOND_PERIOD" :
            case "THIRD_PERIOD" :
            case "OVERTIME" :
                return true;
        }
        return false;
    }
}
