/*
 * Enum constants naming colors for substitution, home and out visualization states.
 */
package velnedex.corp.sportsbook.core;

public enum ColorIds {

    VISUALIZATION_SUBSTITUTION_OFF,
    VISUALIZATION_SUBSTITUTION_ON,
    VISUALIZATION_HOME,
    VISUALIZATION_OUT,
}
