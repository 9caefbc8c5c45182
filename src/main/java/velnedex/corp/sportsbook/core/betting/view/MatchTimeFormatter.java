/*
 * Turns match-timer state into clock text. The wall-clock time elapsed since the timer's timestamp
 * is subtracted, added or ignored according to the display type. The result is clamped at zero,
 * formatted, and optionally prefixed with "< ". The nested enum derives that display type from
 * running and countdown flags.
 */
package velnedex.corp.sportsbook.core.betting.view;

import velnedex.corp.sportsbook.core.DateFormatUtils;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.MatchTimerData;

public class MatchTimeFormatter {

    public static String format(long unixTimeNow, long matchTimerTimestamp, int matchTimerSeconds, DisplayType displayType, boolean showLessThanSymbol) {
        // Milliseconds become whole seconds, truncated: now 10500 and timestamp 4000 give 6.
        int secondsDiff = (int) ((unixTimeNow - matchTimerTimestamp) / 1000L);

        int secondsFinal;
        if (displayType == DisplayType.TIME_COUNTDOWN) {
            // Countdown example: 90 seconds with 6 elapsed gives 84. Past zero, the clamp below
            // shows 0.
            secondsFinal = matchTimerSeconds - secondsDiff;
        } else if (displayType == DisplayType.TIME_COUNTING) {
            secondsFinal = matchTimerSeconds + secondsDiff;
        } else if (displayType == DisplayType.TIME_STATIC) {
            secondsFinal = matchTimerSeconds;
        } else {
            // Reached only when displayType is null, because all three enum values are handled
            // above.
            throw new IllegalArgumentException();
        }
        String text = DateFormatUtils.formatSeconds(Math.max(0, secondsFinal));

        if (showLessThanSymbol) {
            return "< " + text;
        } else {
            return text;
        }
    }

    /**
     * Convenience overload that reads every input from the timer data, including the display type
     * derived from its flags.
     */
    public static String format(MatchTimerData matchTimerData, long unixTimeNow) {
        return format(unixTimeNow, matchTimerData.timerTimestamp, matchTimerData.seconds, DisplayType.forMatchTimer(matchTimerData), matchTimerData.showLessThanSymbol);
    }

    public enum DisplayType {
        TIME_COUNTDOWN,
        TIME_COUNTING,
        TIME_STATIC;

        /**
         * A timer that is not running is static whatever its countdown flag; a running one counts
         * down or up.
         */
        public static DisplayType forData(boolean isRunning, boolean isCountDown) {
            return isRunning ? (isCountDown ? TIME_COUNTDOWN : TIME_COUNTING) : TIME_STATIC;
        }

        private static DisplayType forEvent(Event event) {
            return forData(event.getMatchTimer().isRunning, event.getMatchTimer().isCountDown);
        }

        public static DisplayType forMatchTimer(MatchTimerData matchTimerData) {
            return forData(matchTimerData.isRunning, matchTimerData.isCountDown);
        }
    }
}
