package velnedex.corp.sportsbook.core.my_bets.data;

public enum MyBetStatus {
    /**
     * The undefined status must be the internal status, not corresponding to any status from json.
     * All reference code should rely on UNDEFINED as on default status.
     */
    UNDEFINED(""),
    UNSETTLED("UNSETTLED"),
    SETTLED("SETTLED");

    public final String jsonName;

    MyBetStatus(String jsonName) {
        this.jsonName = jsonName;
    }

    /**
     * Case-insensitive match on jsonName; null and unknown values fall back to UNDEFINED.
     */
    public static MyBetStatus getValue(String source) {
        for (MyBetStatus betState : values()) {
            if (betState.jsonName.equalsIgnoreCase(source)) {
                return betState;
            }
        }

        return UNDEFINED;
    }
}
