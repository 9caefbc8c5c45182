/*
 * Null-aware equality and hashing shortcuts over java.util.Objects and Arrays.
 */
package velnedex.corp.sportsbook.core.util;

import java.util.Arrays;
import java.util.Objects;

import javax.annotation.Nullable;

public class ObjectUtils {
    public static boolean equals(@Nullable Object target, @Nullable Object anObject) {
        return Objects.equals(target, anObject);
    }

    public static boolean equalsIgnoreCase(@Nullable String target, @Nullable String anObject) {
        // A null target gives false, even when both arguments are null.
        return (target != null) && target.equalsIgnoreCase(anObject);
    }

    public static int hash(Object... values) {
        // Order matters, so hash(a, b) and hash(b, a) usually differ.
        return Arrays.hashCode(values);
    }

    public static <T> boolean notNull(T target) {
        return target != null;
    }
}
