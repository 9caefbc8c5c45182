/*
 * Takes a snapshot of a scoreboard's match timer as immutable fields: the timer's timestamp in
 * epoch milliseconds, its value in seconds, and whether it is running and counting down. A null
 * scoreboard or timer gives zero or false for each field. canShowTimer lets callers check first
 * whether the timer has a timestamp. Only the event-removed flag can change after construction.
 */
package velnedex.corp.sportsbook.core.bean;

import velnedex.corp.sportsbook.core.bean.scoreboard.Scoreboard;

import java.util.Date;

import javax.annotation.Nullable;

public class MatchTimerData {
    public static final String STRING_PLACEHOLDER = "<match_timer>";
    public final long timerTimestamp;
    public final int seconds;
    public final boolean isRunning;
    public final boolean isCountDown;
    public final boolean showLessThanSymbol;
    private boolean isEventRemoved;

    private MatchTimerData(long timestamp, int seconds, boolean isRunning, boolean isCountDown, boolean showLessThanSymbol) {
        this.timerTimestamp = timestamp;
        this.seconds = seconds;
        this.isRunning = isRunning;
        this.isCountDown = isCountDown;
        this.showLessThanSymbol = showLessThanSymbol;
    }

    MatchTimerData(Scoreboard scoreboard) {
        this(
                getMatchTimerTimestamp(scoreboard),
                getMatchTimerSeconds(scoreboard),
                isMatchTimerRunning(scoreboard),
                isMatchTimerCountDown(scoreboard),
                matchTimerShowLessThanSymbol(scoreboard)
        );
    }

    public boolean isEventRemoved() {
        return isEventRemoved;
    }

    public void setEventRemoved(boolean isEventRemoved) {
        this.isEventRemoved = isEventRemoved;
    }

    /**
     * Stays 0 when the scoreboard, its timer or the timer's timestamp is missing; otherwise it is
     * the Date's millisecond value.
     */
    private static long getMatchTimerTimestamp(@Nullable Scoreboard scoreboard) {
        long timestamp = 0;
        if (scoreboard != null && scoreboard.getTimer() != null) {
            final Date timeStamp = scoreboard.getTimer().getTimeStamp();
            if (timeStamp != null) {
                timestamp = timeStamp.getTime();
            }
        }
        return timestamp;
    }

    private static boolean isMatchTimerRunning(@Nullable Scoreboard scoreboard) {
        // Running means a timer exists and is not stopped, so a missing timer reads as stopped.
        return scoreboard != null && scoreboard.getTimer() != null && !scoreboard.getTimer().isStopped();
    }

    private static boolean isMatchTimerCountDown(@Nullable Scoreboard scoreboard) {
        return scoreboard != null && scoreboard.getTimer() != null && scoreboard.getTimer().isCountsDown();
    }

    private static int getMatchTimerSeconds(@Nullable Scoreboard scoreboard) {
        return (scoreboard != null && scoreboard.getTimer() != null) ? scoreboard.getTimer().getValue() : 0;
    }

    private static boolean matchTimerShowLessThanSymbol(@Nullable Scoreboard scoreboard) {
        // The less-than symbol is shown exactly when the timer counts down.
        return isMatchTimerCountDown(scoreboard);
    }

    public static boolean canShowTimer(@Nullable Scoreboard scoreboard) {
        // Stricter than the constructor's checks. A timer without a timestamp is present but not
        // showable, though the snapshot would still record its seconds.
        return scoreboard != null && scoreboard.getTimer() != null && scoreboard.getTimer().getTimeStamp() != null;
    }

}
