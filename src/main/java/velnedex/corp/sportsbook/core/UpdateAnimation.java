package velnedex.corp.sportsbook.core;

/**
 * Defines how to represent updates.
 */
public enum UpdateAnimation {
    /**
     * Adding or reordering constants changes their ordinal() values.
     */
    NONE,
    DEFAULT,
    CASCADE
}
