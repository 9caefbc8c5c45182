/*
 * Empty default hooks for slider game loading, opening, closing and button touches; path and type
 * are declared non-null.
 */
package velnedex.corp.sportsbook.client.trackers.events;

import javax.annotation.Nonnull;

public interface SliderGameEvents {
    default void onSliderGameLoaded(@Nonnull String path) {
    }

    default void onSliderOpened(@Nonnull String type) {
    }

    default void onSliderClosed(@Nonnull String type) {
    }

    default void onSliderButtonTouch() {
    }
}
