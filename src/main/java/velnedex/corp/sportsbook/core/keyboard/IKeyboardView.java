/*
 * Contract for the on-screen stake keyboard. Presenters open and close it with an animation of a
 * given duration and receive progress callbacks while it runs. They also give it predefined stake
 * labels and text, and read back its state, its entered text and whether its Done button is
 * enabled.
 */
package velnedex.corp.sportsbook.core.keyboard;

import velnedex.corp.sportsbook.core.ISportsbookView;

import javax.annotation.Nullable;

public interface IKeyboardView extends ISportsbookView {
    /**
     * Phases of the keyboard's open and close cycle, as returned by getState.
     */
    public enum State{
        OPENING,
        OPENED,
        CLOSING,
        CLOSED
    }
    /**
     * Receives start, finish and progress events for an open or close animation.
     */
    public static interface OnAnimationProgressListener{
         void onAnimationStarted();
         void onAnimationFinished();
         void onAnimationProgressChanged(float progress);
    }

    void open(long duration, OnAnimationProgressListener onAnimationProgressListener);

    void close(long duration, OnAnimationProgressListener onAnimationProgressListener);
    /**
     * Same as the two-argument close, plus a KeyboardListener that may be null.
     */
    void close(long duration, OnAnimationProgressListener onAnimationProgressListener, @Nullable KeyboardListener keyboardListener);

    void addKeyboardListener(KeyboardListener keyboardListener);

    void removeKeyboardListener(KeyboardListener keyboardListener);

    void setPredefinedStakesValues(String[] predefinedStakes);

    void setText(String text);

    State getState();

    void clearEnteredText();

    String getEnteredText();

    boolean isDoneButtonEnabled();

    void enableDoneButton(boolean isEnabled);
}
