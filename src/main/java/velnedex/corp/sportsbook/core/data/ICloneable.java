/*
 * Generic contract for a type that produces a copy of itself typed as T.
 */
package velnedex.corp.sportsbook.core.data;

public interface ICloneable<T> {
    T copy();
}
