/*
 * Compares days and adds days to Dates using four shared static Calendars in the default time
 * zone. The methods that touch these Calendars are synchronized on the class, because the same
 * Calendar objects are reused between calls. clearTime works only on the Calendar the caller
 * passes in. Two dates count as the same day when era, year and day of year are equal, so time of
 * day is ignored.
 */
package velnedex.corp.sportsbook.core;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class CalendarUtils {

    /**
     * Offered to callers; none of the methods here use it.
     */
    public static final TimeZone TIMEZONE_LONDON = TimeZone.getTimeZone("Europe/London");
    private static Calendar mTempCalendar;
    private static Calendar mTodayCalendar;
    private static Calendar mTomorrowCalendar;
    private static Calendar mDayAfterTomorrowCalendar;

    static {
        mTempCalendar = Calendar.getInstance();
        mTodayCalendar = Calendar.getInstance();
        mTomorrowCalendar = Calendar.getInstance();
        mDayAfterTomorrowCalendar = Calendar.getInstance();
    }

    private CalendarUtils(){
    }

    public static void clearTime(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    public static synchronized boolean isToday(Date date, Date todayReal) {
        mTempCalendar.setTime(date);
        mTodayCalendar.setTime(todayReal);
        return isSameDay(mTempCalendar, mTodayCalendar);
    }

    public static synchronized boolean isTomorrow(Date date, Date todayReal) {
        mTempCalendar.setTime(date);
        mTomorrowCalendar.setTime(todayReal);
        // Adding to DAY_OF_YEAR rolls over into the next year: a todayReal of 31 December makes
        // tomorrow 1 January, and isSameDay then compares the year as well.
        mTomorrowCalendar.add(Calendar.DAY_OF_YEAR, 1);
        return isSameDay(mTempCalendar, mTomorrowCalendar);
    }

    public static synchronized boolean isDayAfterTomorrow(Date date, Date todayReal) {
        mTempCalendar.setTime(date);
        mDayAfterTomorrowCalendar.setTime(todayReal);
        mDayAfterTomorrowCalendar.add(Calendar.DAY_OF_YEAR, 2);
        return isSameDay(mTempCalendar, mDayAfterTomorrowCalendar);
    }

    public static synchronized Date getDatePlusDays(Date date, int days) {
        mTempCalendar.setTime(date);
        mTempCalendar.add(Calendar.DAY_OF_YEAR, days);
        // getTime returns a new Date, so later reuse of the shared Calendar does not change the
        // result.
        return mTempCalendar.getTime();
    }

    private static boolean isSameDay(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }
}
