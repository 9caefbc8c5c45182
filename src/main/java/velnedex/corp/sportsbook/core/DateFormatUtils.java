/*
 * Formats dates, clock times and durations into display strings. A date that falls today or
 * tomorrow by the network clock becomes a localized label from the resources provider. Other dates
 * and times go through shared SimpleDateFormat instances, which are locked on each use because
 * that class is not thread-safe. Durations are broken into days, hours and minutes, and second
 * counts into minute and second groups.
 */
package velnedex.corp.sportsbook.core;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateFormatUtils {

    private static final String DAYS_POSTFIX = "d ";
    private static final String HOURS_POSTFIX = "h ";
    private static final String MINUTES_POSTFIX = "m ";
    public static final long ONE_DAY = TimeUnit.DAYS.toMillis(1);
    public static final long ONE_HOUR = TimeUnit.HOURS.toMillis(1);
    public static final long ONE_MINUTE = TimeUnit.MINUTES.toMillis(1);

    private static final SimpleDateFormat DEFAULT_MM_DD_YYYY = new SimpleDateFormat("MM/dd/yyyy", Formatter.DEFAULT_LOCALE);
    private static final SimpleDateFormat DEFAULT_HH_MM = new SimpleDateFormat("HH:mm", Formatter.DEFAULT_LOCALE);
    private static final String ZERO_PREFIX = "0";
    private static final String TIME_GROUP_DELIMITER = ":";

    public static String getFormattedDateString(IClientContext context, Date date) {
        if (CalendarUtils.isToday(date, context.getNetworkTime())) {
            return context.getResourcesProvider().stringFromEnum(StringIds.TODAY);
        } else if (CalendarUtils.isTomorrow(date, context.getNetworkTime())) {
            return context.getResourcesProvider().stringFromEnum(StringIds.TOMORROW);
        }
        synchronized (DEFAULT_MM_DD_YYYY) {
            return DEFAULT_MM_DD_YYYY.format(date);
        }
    }

    public static String getFormattedTimeString(Date date) {
        synchronized (DEFAULT_HH_MM) {
            return DEFAULT_HH_MM.format(date);
        }
    }

    /**
     * Method convert the given time delta (in milliseconds) to the string with the next format: ddd hh mm.
     */
    public static String getTimeDeltaFormattedString(long millis) {
        // With 3,900,000 ms, days is 0, hours is 1 and minutes is 5, so the else branch adds a
        // leading zero and gives "1h 05m". With 90,061,000 ms the result is "1d 1h", because
        // minutes are dropped whenever days is non-zero. Anything under two minutes with no hours,
        // such as 45,000 ms, reports "1m".
        long delta = millis;
        long days = delta / ONE_DAY;
        delta -= days * ONE_DAY;

        String daysString = "";
        if (days != 0) {
            daysString = Long.toString(days) + DAYS_POSTFIX;
        }

        long hours = delta / ONE_HOUR;
        delta -= hours * ONE_HOUR;

        String hoursString = "";
        if (hours != 0) {
            hoursString = Long.toString(hours) + HOURS_POSTFIX;
        }

        long minutes = delta / ONE_MINUTE;

        String minutesString = "";
        if (days == 0 && minutes >= 0) {
            if (hours == 0 && minutes <= 1) {
                minutesString = "1" + MINUTES_POSTFIX;
            } else {
                minutesString = (minutes > 0 && minutes < 10 && !(daysString + hoursString).equals("")) ? ZERO_PREFIX : "";
                minutesString += Long.toString(minutes) + MINUTES_POSTFIX;
            }
        }

        return (daysString + hoursString + minutesString).trim();
    }

    /**
     * For 125 seconds, minutes is 2 and seconds is 5; both are below ten, so each gets
     * Strings.DIGITS[0] as a prefix before the two are joined by the colon.
     */
    public static String formatSeconds(int seconds){
        int minutes = seconds/60;
        seconds %= 60;
        return ((minutes<10) ? Strings.DIGITS[0] : "") + minutes + TIME_GROUP_DELIMITER +
                ((seconds<10) ? Strings.DIGITS[0] : "") + seconds;
    }
}
