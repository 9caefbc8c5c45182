/*
 * Static array helpers: a null-or-empty test, a null-aware string membership test, and a numeric
 * maximum search.
 */
package velnedex.corp.sportsbook.core.util;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class ArrayUtils {

    public static boolean isNullOrEmpty(Object[] array) {
        return (array == null) || (array.length <= 0);
    }

    public static boolean contains(@Nonnull String[] array, @Nullable String need) {
        // Comparison goes through Objects.equals, so a null need matches a null element.
        for (String item : array) {
            if (ObjectUtils.equals(item, need)) {
                return true;
            }
        }
        return false;
    }

    @SafeVarargs
    @Nullable
    public static <V extends Number> V findMax(V... array) {
        V result = null;
        // Items are compared by doubleValue and replaced only on strictly greater, so ties keep
        // the earliest: findMax(3, 7L, 7.0) returns 7L, and no arguments returns null.
        for (V item : array) {
            if ((result == null) || (item.doubleValue() > result.doubleValue())) {
                result = item;
            }
        }
        return result;
    }

    private ArrayUtils() {}
}
