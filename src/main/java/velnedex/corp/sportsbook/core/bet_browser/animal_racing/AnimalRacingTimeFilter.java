package velnedex.corp.sportsbook.core.bet_browser.animal_racing;

import velnedex.corp.sportsbook.core.HeaderFilter;

import java.util.Calendar;

/**
 * Day filter of the racing meetings: today, tomorrow, or the weekday of the day after tomorrow.
 * Every constant reports the ANIMAL_RACING filter type.
 */
public enum AnimalRacingTimeFilter implements HeaderFilter {
    TODAY,
    TOMORROW,
    MONDAY,
    TUESDAY,
    WEDNESDAY,
    THURSDAY,
    FRIDAY,
    SATURDAY,
    SUNDAY;

    @Override
    public Type getType() {
        return Type.ANIMAL_RACING;
    }

    /**
     * The weekday filter for a Calendar.DAY_OF_WEEK value (Calendar.MONDAY gives MONDAY).
     */
    public static AnimalRacingTimeFilter fromCalendarDay(int calendarDay) {
        switch (calendarDay) {
            case Calendar.MONDAY:
                return MONDAY;
            case Calendar.TUESDAY:
                return TUESDAY;
            case Calendar.WEDNESDAY:
                return WEDNESDAY;
            case Calendar.THURSDAY:
                return THURSDAY;
            case Calendar.FRIDAY:
                return FRIDAY;
            case Calendar.SATURDAY:
                return SATURDAY;
            case Calendar.SUNDAY:
                return SUNDAY;
            default:
                throw new IllegalArgumentException("Not a day of the week: " + calendarDay);
        }
    }
}
