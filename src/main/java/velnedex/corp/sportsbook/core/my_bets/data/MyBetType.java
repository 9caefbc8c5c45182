/*
 * Maps bet-type names from data to constants, ignoring case and falling back to UNKNOWN, and marks
 * which constants are race forecast or tricast types.
 */
package velnedex.corp.sportsbook.core.my_bets.data;

import javax.annotation.Nullable;

public enum MyBetType {
    UNKNOWN(""),
    SINGLE("single"),
    /**
     * Matched by the text "combo", not by the constant's own name.
     */
    ACCA("combo"),
    SYSTEM("system"),
    YOURBET("YOURBET"),
    COMBINATIONFORECAST("COMBINATIONFORECAST"),
    STRAIGHTFORECAST("STRAIGHTFORECAST"),
    REVERSEFORECAST("REVERSEFORECAST"),
    COMBINATIONTRICAST("COMBINATIONTRICAST"),
    STRAIGHTTRICAST("STRAIGHTTRICAST");

    @Nullable
    public static MyBetType typeByName(String name) {
        for (MyBetType type : values()) {
            if (type.name.equalsIgnoreCase(name)) {
                return type;
            }
        }

        return UNKNOWN;
    }

    final String name;

    MyBetType(String name) {
        this.name = name;
    }

    public boolean isRaceCast() {
        switch (this) {
            case COMBINATIONFORECAST:
            case STRAIGHTFORECAST:
            case REVERSEFORECAST:
            case COMBINATIONTRICAST:
            case STRAIGHTTRICAST:
                return true;

            default:
                return false;
        }
    }

    /**
     * A strict subset of isRaceCast: only the straight forecast and the straight tricast.
     */
    public boolean isStraightRaceCast() {
        switch (this) {
            case STRAIGHTFORECAST:
            case STRAIGHTTRICAST:
                return true;

            default:
                return false;
        }
    }
}
