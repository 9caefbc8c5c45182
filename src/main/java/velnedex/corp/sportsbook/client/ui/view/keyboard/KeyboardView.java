/*
 * Adds open and close animation and a tracked state to the keypad by sliding the whole view along
 * translationY between its own layout height and zero. State moves to OPENING or CLOSING when an
 * animation starts and to OPENED or CLOSED when it ends. The presenter is notified only once a
 * move has finished. While the state is CLOSED, CLOSING or OPENING, touches are intercepted, so no
 * key reacts.
 */
package velnedex.corp.sportsbook.client.ui.view.keyboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import velnedex.corp.sportsbook.core.keyboard.KeyboardListener;
import velnedex.corp.sportsbook.core.keyboard.KeyboardPresenter;

import javax.annotation.Nullable;

public abstract class KeyboardView<P extends KeyboardPresenter> extends AbsKeyboardView<P> {
    /**
     * Starts CLOSED, so touches are blocked until open runs.
     */
    private State mState = State.CLOSED;

    public KeyboardView(Context context) {
        super(context);
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true keeps touch events from the buttons while the keyboard is closed or
        // moving; any other state lets the grid dispatch them normally.
        switch (mState) {
            case CLOSED:
            case CLOSING:
            case OPENING:
                return true;
            default:
                return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public State getState() {
        return mState;
    }

    @Override
    public void open(long duration, @Nullable final OnAnimationProgressListener listener) {
        // With zero duration the state switches at once and the keyboard is put back in place.
        // Nothing changes if there is no presenter.
        if (duration == 0) {
            if (mPresenter != null) {
                setTranslationY(0);
                mState = State.OPENED;
                mPresenter.notifyKeyboardOpened(KeyboardView.this);
            }
        } else {
            mState = State.OPENING;
            // Slides from a translationY equal to the current layout height up to 0. That height
            // is keyboard_height as forced by setLayoutParams, plus one row while a message is
            // shown, and layout params must already be set.
            final ObjectAnimator animator = ObjectAnimator.ofFloat(this, TRANSLATION_Y, getLayoutParams().height, 0);
            animator.setDuration(duration);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (listener != null) {
                        listener.onAnimationStarted();
                    }

                    if (listener != null) {
                        // Attached when the animation starts, this listener reports the current
                        // translationY in pixels rather than a fraction; for a 600-pixel keyboard
                        // the values run from 600 down to 0.
                        animator.addUpdateListener(valueAnimator -> listener.onAnimationProgressChanged((float) valueAnimator.getAnimatedValue()));
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // State becomes OPENED before the callbacks run, so the listener and the
                    // presenter already see the keyboard as open.
                    mState = State.OPENED;
                    if (listener != null) {
                        listener.onAnimationFinished();
                    }

                    if (mPresenter != null) {
                        mPresenter.notifyKeyboardOpened(KeyboardView.this);
                    }
                }
            });
            animator.start();
        }
    }

    @Override
    public void close(long duration, OnAnimationProgressListener listener) {
        // Delegates with no keyboard listener to remove.
        close(duration, listener, null);
    }

    @Override
    public void close(long duration, final OnAnimationProgressListener listener, @Nullable final KeyboardListener keyboardListener) {
        // Unlike the zero-duration open, this path changes only the state and the notifications
        // and leaves translationY as it is; without a presenter it does nothing.
        if (duration == 0) {
            if (mPresenter != null) {
                mState = State.CLOSED;
                mPresenter.notifyKeyboardClosed(KeyboardView.this);
                if (keyboardListener != null) {
                    removeKeyboardListener(keyboardListener);
                }
            }
        } else {
            mState = State.CLOSING;
            // The reverse of open: translationY goes from 0 to the current layout height.
            final ObjectAnimator animator = ObjectAnimator.ofFloat(this, TRANSLATION_Y, 0, getLayoutParams().height);
            animator.setDuration(duration);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (listener != null) {
                        listener.onAnimationStarted();
                    }

                    if (listener != null) {
                        animator.addUpdateListener(valueAnimator -> listener.onAnimationProgressChanged((float) valueAnimator.getAnimatedValue()));
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mState = State.CLOSED;
                    if (listener != null) {
                        listener.onAnimationFinished();
                    }

                    // The keyboard listener is removed only after the presenter has been told of
                    // the close, and only when a presenter exists.
                    if (mPresenter != null) {
                        mPresenter.notifyKeyboardClosed(KeyboardView.this);

                        if (keyboardListener != null) {
                            removeKeyboardListener(keyboardListener);
                        }
                    }
                }
            });
            animator.start();
        }
    }
}
