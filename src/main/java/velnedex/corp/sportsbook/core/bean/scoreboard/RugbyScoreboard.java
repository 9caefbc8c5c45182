/*
 * Rugby variant that keeps its parent's COUNTER scores, sums the shootout pair into the game-over
 * score and shows the timer only in the two halves and extra time.
 */
package velnedex.corp.sportsbook.core.bean.scoreboard;

import com.fasterxml.jackson.core.TreeNode;

import velnedex.corp.sportsbook.core.data.Sports;

public class RugbyScoreboard extends GeneralPairGameScoreboard {
    RugbyScoreboard(Sports sport, TreeNode node) throws Exception {
        super(sport, node);
    }

    @Override
    protected String[] getGameOverScore() {
        // Same per-side sum as the hockey variant, with values that do not parse counting as 0.
        return new String[]{String.valueOf(stringToInt(mScores[0])+stringToInt(mShootOutScores[0])),String.valueOf(stringToInt(mScores[1])+stringToInt(mShootOutScores[1]))};
    }

    @Override
    public boolean showMatchTimeForCurrentPeriod(String periodId) {
        switch (periodId){
            case "FIRST_HALF" :
            case "SECOND_HALF" :
            case "EXTRA_TIME" :
                return true;
        }
        return false;
    }
}
