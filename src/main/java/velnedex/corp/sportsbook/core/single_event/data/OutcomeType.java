/*
 * Maps outcome names from market data to constants. The matching is exact and case-sensitive.
 * Names starting with a digit map to constants with a leading underscore, and any unlisted name
 * maps to UNDEFINED. The literal name "UNKNOWN" has its own constant, separate from UNDEFINED.
 */
package velnedex.corp.sportsbook.core.single_event.data;

/**
 * Defines Outcome types for managing header table columns.
 */
public enum OutcomeType {
    /**
     * Result for any unrecognised name; MarketLayout.isColumnsValid rejects a layout whose column
     * outcomes include it.
     */
    UNDEFINED,
    UNKNOWN,

    HOME,
    TIE,
    AWAY,

    DRAW,
    _1X,
    X2,
    _12,

    OVER,
    EXACTLY,
    UNDER,

    YES,
    NO,

    ODD,
    EVEN,

    TO_SCORE_FIRST,
    TO_SCORE_LAST,
    TO_SCORE_ANYTIME,
    TO_SCORE_FIRST_OR_LAST,
    TO_SCORE_2_OR_MORE,
    TO_SCORE_3_OR_MORE,

    PLACE_ONLY_2,
    PLACE_ONLY_3;

    /**
     * A null argument throws NullPointerException, as any switch on a String does. "1X" gives _1X,
     * but "1x" falls through to UNDEFINED.
     */
    public static OutcomeType from(String outcome) {
        switch (outcome) {
            case "HOME":
                return HOME;

            case "TIE":
                return TIE;

            case "AWAY":
                return AWAY;

            case "DRAW":
                return DRAW;

            case "1X":
                return _1X;

            case "X2":
                return X2;

            case "12":
                return _12;

            case "OVER":
                return OVER;

            case "EXACTLY":
                return EXACTLY;

            case "UNDER":
                return UNDER;

            case "YES":
                return YES;

            case "NO":
                return NO;

            case "ODD":
                return ODD;

            case "EVEN":
                return EVEN;

            case "TO_SCORE_FIRST":
                return TO_SCORE_FIRST;

            case "TO_SCORE_LAST":
                return TO_SCORE_LAST;

            case "TO_SCORE_ANYTIME":
                return TO_SCORE_ANYTIME;

            case "TO_SCORE_FIRST_OR_LAST":
                return TO_SCORE_FIRST_OR_LAST;

            case "TO_SCORE_2_OR_MORE":
                return TO_SCORE_2_OR_MORE;

            case "TO_SCORE_3_OR_MORE":
                return TO_SCORE_3_OR_MORE;

            case "PLACE_ONLY_2":
                return PLACE_ONLY_2;

            case "PLACE_ONLY_3":
                return PLACE_ONLY_3;

            case "UNKNOWN":
                return UNKNOWN;
        }

        return UNDEFINED;
    }
}
