/*
 * Contract for buttons that move between enabled, disabled, checked, unchecked, pressed and
 * unpressed states, each keyed by an animation-name constant. When animations are enabled,
 * showAnimation starts the named animator from the implementer's AnimationHolder. When they are
 * off, it cancels every animation and calls the matching goTo state hook to jump to the end state.
 * Implementers must supply isAnimationsEnable and animations, while the background, text colour
 * and state hooks default to null, 0 or doing nothing.
 */
package velnedex.corp.sportsbook.client.ui.animation;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import velnedex.corp.sportsbook.client.ui.drawable.AnimationDrawable;

public interface IAnimatedButton extends IAnimatedObject {

    String ENABLED_ANIMATION = "enabledAnimation";
    String DISABLED_ANIMATION = "disabledAnimation";
    String CHECKED_ANIMATION = "checkedAnimation";
    String UNCHECKED_ANIMATION = "uncheckedAnimation";
    String PRESSED_ANIMATION = "pressedAnimation";
    String UNPRESSED_ANIMATION = "unpressedAnimation";

    @Nullable
    default Drawable uncheckedBackground() {
        return null;
    }

    @Nullable
    default Drawable checkedBackground() {
        return null;
    }

    @Nullable
    default Drawable disabledBackground() {
        return null;
    }

    default int unCheckedTextColor() {
        return 0;
    }

    default int checkedTextColor() {
        return 0;
    }

    default int disabledTextColor() {
        return 0;
    }

    default void goToEnabledState() {
    }

    default void goToCheckedState() {
    }

    default void goToUnCheckedState() {
    }

    default void goToDisableState() {
    }

    default void goToPressedState() {
    }

    default void goToUnPressedState() {
    }

    default void setAnimationsEnable(boolean value) {

    }

    default void showAnimation(@NonNull String animation) {
        if (isAnimationsEnable()) {
            // A null holder, or the same animation already running, makes the call return without
            // restarting it.
            if (animations() == null || animations().isRunning(animation))
                return;
            animations().animation(animation).start();
            return;
        }

        // Animations disabled: jump straight to the target state
        if (animations() != null)
            animations().cancelAll();

        // A name outside the six constants changes no state.
        switch (animation) {
            case DISABLED_ANIMATION:
                goToDisableState();
                break;

            case ENABLED_ANIMATION:
                goToEnabledState();
                break;

            case CHECKED_ANIMATION:
                goToCheckedState();
                break;

            case UNCHECKED_ANIMATION:
                goToUnCheckedState();
                break;

            case PRESSED_ANIMATION:
                goToPressedState();
                break;

            case UNPRESSED_ANIMATION:
                goToUnPressedState();
                break;
        }
    }

    @Nullable
    default AnimationDrawable animationDrawable() {
        return null;
    }

    /**
     * Turns animations off, but the default setAnimationsEnable does nothing, so this has an
     * effect only when an implementer overrides it.
     */
    default void onAnimationFinished() {
        setAnimationsEnable(false);
    }

    boolean isAnimationsEnable();

}
