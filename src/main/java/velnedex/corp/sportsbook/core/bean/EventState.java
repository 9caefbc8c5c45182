/*
 * Coarse lifecycle states of an event, before, during and after play.
 */
package velnedex.corp.sportsbook.core.bean;

public enum EventState {
    NOTSTARTED,
    INPLAY,
    FINISHED,
    OTHER
}
