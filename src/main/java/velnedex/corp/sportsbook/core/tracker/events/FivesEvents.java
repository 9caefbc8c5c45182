/*
 * Empty default hooks for Fives: opening from a deep link, revealing a player and opting in.
 */
package velnedex.corp.sportsbook.core.tracker.events;

public interface FivesEvents {
    default void onOpenFivesFromDeepLink() {

    }

    default void onPlayerRevealed() {

    }

    default void onOptedIn() {

    }
}
