/*
 * Unrelated helpers: a date difference in a chosen unit, a console dump of part of the current
 * stack, and an MD5 hex checksum.
 */
package velnedex.corp.sportsbook.core.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

public class MixUtils {

    public static final String HTML_COLOR_TEMPLATE = "<font color='%s'>%s</font>";

    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        long diffInMillies = date2.getTime() - date1.getTime();
        // The result is negative when date2 is before date1, and conversion truncates, so 90,000
        // ms in MINUTES gives 1.
        return timeUnit.convert(diffInMillies, TimeUnit.MILLISECONDS);
    }

    public static void printStackTrace(String prefix, int level) {
        StackTraceElement[] traceElement = Thread.currentThread().getStackTrace();
        System.out.println("----------");
        // Skips the first three reported frames and prints at most level frames after them; level
        // 2 on a 10-frame stack prints indices 3 and 4.
        for (int i = 3, count = Math.min(traceElement.length, level + 3); i < count; i++) {
            System.out.println(prefix + ": " + traceElement[i].toString());
        }
        System.out.println("----------");
    }

    public static String getChecksumMD5(@Nonnull String string) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // between machines.
            byte[] bkey = md5.digest(string.getBytes());

            // whole digest as a 32-digit upper-case hex string
            return String.format("%032X", new BigInteger(1, bkey));

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable; the input itself is then returned.
        return string;
    }
}
