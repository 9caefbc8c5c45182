/*
 * The two sides of an event: home and guest participant.
 */
package velnedex.corp.sportsbook.core;

public enum ParticipantType {
    HOME,
    GUEST
}
