/*
 * Holds the text and bold flag for one set cell in a sets scoreboard, and builds it from a raw
 * score, the set's position and the sport.
 */
package velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view.vo;

import velnedex.corp.sportsbook.core.data.Sports;

/**
 * Value Object class to store set data.
 */
public class Set {
    public String setValue;
    public String setSubValue; //tennis event specific
    public boolean bold;

    public Set(String setValue, String setSubValue, boolean bold) {
        this.setValue = setValue;
        this.setSubValue = setSubValue;
        this.bold = bold;
    }

    public static Set createSet(Sports sport, int setIndex, int setsLength, Integer score, boolean isWinner) {
        // A null score gives a null setValue, not the text "null".
        String setValue = score == null ? null : String.valueOf(score);
        // The last entry in the list counts as the current set: with setsLength 3 only setIndex 2
        // matches.
        boolean isCurrentSet = setsLength == setIndex + 1;
        // For tennis and volleyball, only a won set that is over is bold. For other sports, a won
        // set or the current set is bold. For example, a won current set is not bold in tennis but
        // is bold in football.
        boolean isBold = (sport == Sports.Tennis || sport == Sports.Volleyball) ? isWinner && !isCurrentSet : isWinner || isCurrentSet;
        return new Set(setValue, "", isBold);
    }
}
