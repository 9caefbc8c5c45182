package velnedex.corp.sportsbook.core.my_bets.data;

/**
 * jsonName is what the JSON carries and can differ from the constant name: CASHED_OUT is read from
 * "CASH_OUT", CANCELED from "CANCELLED".
 */
public enum MyBetSettlementStatus {

    /**
     * The undefined status must be the internal status, not corresponding to any status from json.
     * All reference code should rely on UNDEFINED as on default status.
     */
    UNDEFINED(""),

    /**
     * Selection outcome has yet to be determined.
     */
    OPEN("OPEN"),

    /**
     * Selection outcome has been settled and selection result is win.
     */
    WON("WON"),

    /**
     * Selection outcome has been settled and selection result is loss.
     */
    LOST("LOST"),

    /**
     * Bet has been cashed out.
     */
    CASHED_OUT("CASH_OUT"),

    /**
     * The bet has been cancelled – i.e. it will not settle.
     */
    CANCELED("CANCELLED"),

    /**
     * The bet has been placed.
     */
    PLACED("PLACED"),

    /**
     * Selection outcome has been settled and selection result is half-win.
     */
    HALF_WON("HALF_WON"),

    /**
     * Selection outcome has been settled and selection result is half-loss.
     */
    HALF_LOST("HALF_LOST"),

    /**
     * Selection outcome has been settled and selection result is draw.
     */
    DRAW("DRAW"),

    /**
     * Selection outcome has been settled and selection result is non-runner.
     */
    NON_RUNNER("NON_RUNNER"),

    /**
     * Selection outcome has been settled and selection result is win-dead-heat.
     */
    WON_DEAD_HEAT("WON_DEAD_HEAT"),

    /**
     * Selection outcome has been settled and selection result is place-dead-heat.
     */
    PLACE_DEAD_HEAT("PLACE_DEAD_HEAT");

    public final String jsonName;

    MyBetSettlementStatus(String jsonName) {
        this.jsonName = jsonName;
    }

    /**
     * Case-insensitive match on jsonName. Null never matches, so null and unknown values both give
     * UNDEFINED; callers need no null check.
     */
    public static MyBetSettlementStatus getValue(String source) {
        for (MyBetSettlementStatus activeSettlementStatus : values()) {
            if (activeSettlementStatus.jsonName.equalsIgnoreCase(source)) {
                return activeSettlementStatus;
            }
        }
        return UNDEFINED;
    }

}
