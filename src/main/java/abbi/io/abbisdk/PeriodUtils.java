/*
 * Evaluates time and session periods for promotion rules from the trigger and count maps in
 * UserSettings. computeExpiry gives a timestamp a number of days from now. isMaybeExpired tells
 * whether a promotion's last action was maybe and its stored expiry has passed. isPeriodPassed
 * checks a days, weeks or months period against the stored expiry, or a sessions interval against
 * the stored count.
 */
package abbi.io.abbisdk;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class PeriodUtils {
    /**
     * Uses the period config's value when its type is days. For a value of 3, the result is the
     * current time moved 3 calendar days ahead, in epoch milliseconds.
     */
    public static Long computeExpiry() {
        PeriodConfig periodConfig = ActivityTracker2.getInstance().getPeriodConfig();
        int expiryDuration = new Random().nextInt(5) + 1; // make default period expiry days to "random number between 1-5"
        if(periodConfig != null && periodConfig.getPeriodType() != null && periodConfig.getPeriodType().equals("days")) {
            expiryDuration = ActivityTracker2.getInstance().getPeriodConfig().getPeriodValue();
        }

        Date today = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        cal.add(Calendar.DATE, expiryDuration);
        Date date80DaysLater = cal.getTime();

        return date80DaysLater.getTime();
    }

    /**
     * Days, weeks and months map to "time", sessions maps to "session", and any other name passes
     * through unchanged. A null name throws from the switch.
     */
    private static String toPeriodType(String periodActionInternalName) {
        switch (periodActionInternalName) {
            case "days":
            case "weeks":
            case "months":
                return "time";
            case "sessions":
                return "session";
        }
        return periodActionInternalName;
    }

    public static boolean isMaybeExpired(Long promoId) {
        // Both lookups need a trigger entry for promoId; a missing entry throws, and nothing here
        // catches it.
        Long expiredTime = UserSettings.getInstance().getTriggerMap().get(promoId).getExpiry();
        String lastAction = UserSettings.getInstance().getTriggerMap().get(promoId).getAction();
        Long dateNow = new Date().getTime();
        return lastAction.equals("abbi://maybe") && dateNow >= expiredTime;
    }

    /**
     * Any exception, such as a missing trigger entry, is logged and yields true, as does an
     * unknown period type.
     */
    public static boolean isPeriodPassed(Long promoId, int interval, String period) {
        try {
            if (toPeriodType(period).equals("time")) {
                return isTimePeriodPassed(UserSettings.getInstance().getTriggerMap().get(promoId).getExpiry(), interval, period);
            } else if (toPeriodType(period).equals("session")) {
                // if the promotion was triggered at least once - check if the interval in sessions was passed
                return UserSettings.getInstance().getCountMap().get(promoId) == null ||
                    UserSettings.getInstance().getCountMap().get(promoId) > interval;
            }
        } catch(Exception e) {
            Logger2.error("Failed to check if period passed " + e.getMessage());
        }
        return true; // default value - in case the promotion was never triggered
    }

    private static boolean isTimePeriodPassed(Long expiredTime, int interval, String periodName) {
        Long millisInHour = (long) 3600  * 1000;
        Long hoursPassed = (long) 0;
        int hoursInPeriod = 0;
        Long dateNow = new Date().getTime();
        switch (periodName) {
            case "days":
                hoursInPeriod = 24;
                break;
            case "weeks":
                hoursInPeriod = 24*7;
                break;
            case "months":
                hoursInPeriod = 24*30; // assuming 1 month is 30 days :)
                break;
            default:
                return true;
        }
        // Converts the period to milliseconds in long arithmetic: 2 weeks gives 168 × 2 ×
        // 3,600,000 = 1,209,600,000 ms, which is added to the stored expiry.
        hoursPassed = ((long) hoursInPeriod) * ((long) interval) * millisInHour;
        Long periodExpiry = hoursPassed + expiredTime;
        return dateNow >= periodExpiry;
    }
}
