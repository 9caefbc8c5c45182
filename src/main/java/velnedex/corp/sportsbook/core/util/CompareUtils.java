/*
 * Strict BigDecimal comparisons via compareTo, which ignores scale, so 2.0 and 2.00 are neither
 * greater nor less than each other.
 */
package velnedex.corp.sportsbook.core.util;

import java.math.BigDecimal;

public class CompareUtils {

    public static boolean greaterThan(BigDecimal value1, BigDecimal value2) {
        return value1.compareTo(value2) > 0;
    }

    public static boolean lessThan(BigDecimal value1, BigDecimal value2) {
        return value1.compareTo(value2) < 0;
    }
}
