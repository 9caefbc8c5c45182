/*
 * Loop helpers over collections and maps, driven by the nested single-method interfaces: Predicate
 * chooses items, Runnable or Consumer acts on them, and MapPredicate computes a missing map value.
 * Each helper walks the collection once in iterator order and stops early once the answer is
 * decided. The nested Runnable shadows java.lang.Runnable, so doIfNotFound names the platform
 * interface in full.
 */
package velnedex.corp.sportsbook.core.util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

public final class CollectionUtils {

    public static boolean nullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean nullOrEmpty(Map<?, ?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Matches are added to the caller's result, and that same instance is returned. A null source
     * leaves result unchanged, so a prefilled collection can be passed in.
     */
    public static <T, C extends Collection<T>> C filterItems(Collection<T> collection, C result, Predicate<T> condition) {
        if (collection != null) {
            for (T item : collection) {
                if (condition.test(item)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * The action runs on the first match only, and the return value reports whether a match
     * existed.
     */
    public static <T> boolean doIfFoundOnce(Collection<T> collection, Predicate<T> condition, Runnable<T> action) {
        for (T item : collection) {
            if (condition.test(item)) {
                action.run(item);
                return true;
            }
        }
        return false;
    }

    public static <T> boolean doIfFound(Collection<T> collection, Predicate<T> condition, Runnable<T> action) {
        boolean result = false;
        for (T item : collection) {
            if (condition.test(item)) {
                // Records that at least one item matched; every matching item still gets the
                // action.
                result |= true;
                action.run(item);
            }
        }
        return result;
    }

    /**
     * The action runs only when no item matches, including when the collection is empty.
     */
    public static <T> void doIfNotFound(Collection<T> collection, Predicate<T> condition, java.lang.Runnable action) {
        for (T item : collection) {
            if (condition.test(item)) {
                return;
            }
        }
        action.run();
    }

    public static <T> void removeIfFound(Collection<T> collection, Predicate<T> condition) {
        // Removal goes through the iterator, so the collection's iterator must support remove.
        Iterator<T> t = collection.iterator();
        while (t.hasNext())
            if (condition.test(t.next()))
                t.remove();
    }

    public static <T> void iterate(Collection<T> collection, Runnable<T> action) {
        for (T item : collection) {
            action.run(item);
        }
    }

    @Nullable
    public static <T> T findItem(Collection<T> collection, Predicate<T> condition) {
        for (T item : collection) {
            if (condition.test(item)) {
                return item;
            }
        }
        return null;
    }

    @Nullable
    public static <T> int indexOfItem(Collection<T> collection, Predicate<T> condition) {
        // The position is zero-based in iteration order; for [a, b, c] matching b the result is 1.
        int i = 0;
        for (T item : collection) {
            if (condition.test(item)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * An empty collection yields true, since no item fails the condition.
     */
    public static <T> boolean hasAll(Collection<T> collection, Predicate<T> condition) {
        for (T item : collection) {
            if (!condition.test(item)) {
                return false;
            }
        }
        return true;
    }

    public static <T> Set<T> setOf(T... array) {
        // Duplicates collapse, so setOf(1, 1, 2) has two elements.
        Set<T> result = new HashSet<>(array.length);
        Collections.addAll(result, array);
        return result;
    }

    public static <K, V> V computeIfAbsent(Map<K, V> target, K key, MapPredicate<K, V> predicate) {
        // A key mapped to null counts as absent, so its value is computed again on each call.
        // Whatever the function returns, null included, is stored.
        V value = target.get(key);
        if (value == null) {
            value = predicate.test(key);
            target.put(key, value);
        }
        return value;
    }

    @FunctionalInterface
    public interface MapPredicate<K, V> {
        V test(K input);
    }

    @FunctionalInterface
    public interface Predicate<T> {
        boolean test(T input);
    }

    @FunctionalInterface
    public interface Runnable<T> {
        void run(T input);
    }

    /**
     * A Runnable whose action is named consume.
     */
    public interface Consumer<T> extends Runnable<T> {
        /**
         * Implementations supply consume, and the default run forwards to it, so a Consumer fits
         * wherever a Runnable<T> is accepted.
         */
        void consume(T input);

        @Override
        default void run(T input) {
            consume(input);
        }
    }

    private CollectionUtils() {
    }
}
