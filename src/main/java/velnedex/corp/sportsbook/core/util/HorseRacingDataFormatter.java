/*
 * Builds display labels for horse-racing events and parses event start strings. Formatters and the
 * calendar are held per thread because SimpleDateFormat and Calendar carry mutable state. The
 * calendar uses the Europe/London zone, while the formatters use the JVM default zone.
 */
package velnedex.corp.sportsbook.core.util;

import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.Event;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class HorseRacingDataFormatter {

    private static final TimeZone TIME_ZONE = TimeZone.getTimeZone("Europe/London");

    private static final ThreadLocal<DateFormat> DISPLAY_FORMAT = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("HH:mm", Locale.UK);
        }
    };

    private static final ThreadLocal<DateFormat> DATE_FORMAT = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat(Formatter.EVENT_START_TIME_FORMAT, Locale.UK);
        }
    };

    private static final ThreadLocal<Calendar> CALENDAR = new ThreadLocal<Calendar>() {
        @Override
        protected Calendar initialValue() {
            return Calendar.getInstance(TIME_ZONE, Locale.UK);
        }
    };

    /**
     * Parses with the event start-time pattern, then shifts the instant by London's raw offset
     * plus the daylight offset in force at that instant. London's raw offset is zero, so a summer
     * date moves 3,600,000 ms and a winter date does not move. Any parse failure, null input
     * included, returns the epoch date.
     */
    public static Date parseDate(String startDate) {
        try {
            final Date result = DATE_FORMAT.get().parse(startDate);
            // The calendar must be set to the parsed instant before DST_OFFSET is read, or it
            // would report the offset left by an earlier call on this thread.
            CALENDAR.get().setTime(result);
            return new Date(result.getTime() + TIME_ZONE.getRawOffset() + CALENDAR.get().get(Calendar.DST_OFFSET));
        } catch (Exception e) {
            return new Date(0);
        }
    }

    public static String formatRaceHourName(Event item) {
        Event.HorseData horseData = item.getHorseData();
        if (horseData == null) {
            return "";
        } else {
            String raceHour = horseData.getRaceHour();
            return (raceHour != null) ? raceHour : "";
        }
    }

    public static String formatRaceTrackNextOffName(Event item) {
        // Hour and track are joined with a space, so an empty hour gives a leading space, as in "
        // Track".
        String baseName = formatRaceHourName(item);
        if ((item.getHorseData() != null) && !Strings.isNullOrEmpty(item.getHorseData().getRacetrackName())) {
            return baseName + " " + item.getHorseData().getRacetrackName();
        }
        return baseName;
    }

    public static String formatEventName(Event item, boolean inLondonTime) {
        long timestamp = inLondonTime ? item.getStartTimeLondon() : item.getStartTime();
        // A zero timestamp means no start time and yields an empty string; any other value is
        // formatted as milliseconds since the epoch.
        return (timestamp == 0) ? "" : DISPLAY_FORMAT.get().format(timestamp);
    }

    public static String formatRaceTrackName(Event item, boolean inLondonTime) {
        String baseName = formatEventName(item, inLondonTime);
        if ((item.getHorseData() != null) && !Strings.isNullOrEmpty(item.getHorseData().getRacetrackName())) {
            return baseName + " " + item.getHorseData().getRacetrackName();
        }
        return baseName;
    }
}
