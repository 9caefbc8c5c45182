package velnedex.corp.sportsbook.core.bean;

/**
 * Enum with more granular info about events
 */
public enum EventExtendedState {
    //finished events
    FINISHED(true),
    CANCELED(false),
    POSTPONED(false),
    INTERRUPTED(false),
    ABANDONED(false),
    SUSPENDED(true),
    //upcoming events
    NOTSTARTED(false),
    //inplay events
    INPLAY(true),
    OTHER(false);

    /**
     * Only FINISHED, SUSPENDED and INPLAY set this to true, so only they show the scoreboard.
     */
    public final boolean showScoreboard;

    EventExtendedState(boolean showScoreboard) {
        this.showScoreboard = showScoreboard;
    }
}
