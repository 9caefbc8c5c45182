/*
 * An Animator that delegates timing, playback, listener and state calls to an inner animator. It
 * adds two flags: whether AnimationHolder may substitute an empty animator while animations are
 * disabled, and a default-listener flag that is only stored here. Listeners are registered on the
 * inner animator, so callbacks receive that animator rather than the wrapper.
 */
package velnedex.corp.sportsbook.client.ui.animation.utils;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

import java.util.ArrayList;

public class AnimatorWrapper extends Animator {
    private final Animator mAnimator;
    private boolean mIsCancellable;
    /**
     * Starts false and changes only through setIsDefaultListenerAllowed.
     */
    private boolean mIsDefaultListenerAllowed;

    public AnimatorWrapper(Animator constructedAnimator) {
        this(constructedAnimator, true);
    }
    /**
     *
     * @param constructedAnimator Animator
     * @param isCancellable determines whether AnimationHolder may replace this animation with an empty one while animations are disabled
     */
    public AnimatorWrapper(Animator constructedAnimator, boolean isCancellable){
        this.mAnimator = constructedAnimator;
        this.mIsCancellable = isCancellable;
    }

    @Override
    public long getStartDelay() {
        return mAnimator.getStartDelay();
    }

    @Override
    public void setStartDelay(long startDelay) {
        mAnimator.setStartDelay(startDelay);
    }

    @Override
    public Animator setDuration(long duration) {
        // Returns the inner animator, not this wrapper, so calls chained after setDuration act on
        // the inner animator directly.
        return mAnimator.setDuration(duration);
    }

    @Override
    public long getDuration() {
        return mAnimator.getDuration();
    }

    @Override
    public void setInterpolator(TimeInterpolator value) {
        mAnimator.setInterpolator(value);
    }

    @Override
    public void reverse() {
        // Only a ValueAnimator, and so an ObjectAnimator, can reverse. Any other inner animator
        // leaves the call without effect.
        if (mAnimator instanceof ValueAnimator) {
            ((ValueAnimator) mAnimator).reverse();
        }
    }

    @Override
    public boolean isRunning() {
        return mAnimator.isRunning();
    }

    public boolean isCancellable() {
        return mIsCancellable;
    }

    /**
     * Overwrites the flag that AnimationHolder checks when it decides whether to substitute an
     * empty animator.
     */
    public void cencellable(boolean isAnimationCancellableWithAnimationEnable) {
        this.mIsCancellable = isAnimationCancellableWithAnimationEnable;
    }

    @Override
    public void start() {
        mAnimator.start();
    }

    @Override
    public void cancel() {
        mAnimator.cancel();
    }

    @Override
    public void end() {
        mAnimator.end();
    }

    @Override
    public void resume() {
        mAnimator.resume();
    }

    @Override
    public boolean isPaused() {
        return mAnimator.isPaused();
    }

    @Override
    public void pause() {
        mAnimator.pause();
    }

    @Override
    public void addPauseListener(AnimatorPauseListener listener) {
        mAnimator.addPauseListener(listener);
    }

    @Override
    public void addListener(AnimatorListener listener) {
        mAnimator.addListener(listener);
    }

    @Override
    public void removeAllListeners() {
        mAnimator.removeAllListeners();
    }

    @Override
    public void removeListener(AnimatorListener listener) {
        mAnimator.removeListener(listener);
    }

    @Override
    public boolean isStarted() {
        return mAnimator.isStarted();
    }

    public boolean isDefaultListenerAllowed() {
        return mIsDefaultListenerAllowed;
    }

    public void setIsDefaultListenerAllowed(boolean mIsDefaultListenerAllowed) {
        this.mIsDefaultListenerAllowed = mIsDefaultListenerAllowed;
    }

    public void setListeners(ArrayList<AnimatorListener> listeners) {
        // Adds to the existing listeners rather than replacing them. Null is accepted because
        // Animator.getListeners returns null when no listener was added.
        if(listeners == null){
            return;
        }
        for (AnimatorListener listener : listeners) {
            mAnimator.addListener(listener);
        }
    }

    @Override
    public ArrayList<AnimatorListener> getListeners() {
        // Returns the inner animator's own list, which is null when it has none. AnimationHolder
        // uses it to copy listeners onto a substitute animator.
        return mAnimator.getListeners();
    }
}
