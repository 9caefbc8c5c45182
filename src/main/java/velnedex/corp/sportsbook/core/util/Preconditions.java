/*
 * Runtime checks that throw when a value is null or a condition is false.
 */
package velnedex.corp.sportsbook.core.util;

public class Preconditions {

    /**
     * While this shared flag is false, both checks do nothing and never throw.
     */
    protected static boolean ENABLED = true;

    public static void requireNotNull(Object target) {
        if (ENABLED) {
            if (target == null) {
                throw new NullPointerException("Null pointer not allowed");
            }
        }
    }

    public static void requireAssertion(boolean condition) {
        if (ENABLED) {
            if (!condition) {
                throw new IllegalStateException("Invalid assertion");
            }
        }
    }
}
