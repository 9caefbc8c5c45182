/*
 * Drives a one-shot 0→1 ValueAnimator and forwards each frame's fraction to the subclass's
 * onUpdate, then calls onFinished when it runs to its end. start cancels any running animator
 * first, so at most one is active at a time. cancel stops it without calling onFinished.
 */
package velnedex.corp.sportsbook.client.ui.animation.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

/**
 * Util class for holding {@link ValueAnimator} for getting animation progress in realtime.
 */
public abstract class AnimatedValueHolder {

    private ValueAnimator activeAnimator;
    private final TimeInterpolator interpolator;

    public AnimatedValueHolder(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void cancel() {
        internalCancel();
    }

    protected void internalCancel() {
        if (activeAnimator != null) {
            // Listeners are detached before cancel because cancelling a running animator fires
            // onAnimationEnd. That would otherwise call onFinished and re-enter this method.
            activeAnimator.removeAllListeners();
            activeAnimator.removeAllUpdateListeners();
            activeAnimator.cancel();
            activeAnimator = null;
        }
    }

    public boolean isActive() {
        return activeAnimator != null;
    }

    protected abstract void onUpdate(float animatedFraction);

    protected void onFinished() {
    }

    private final ValueAnimator.AnimatorUpdateListener animatorUpdateListener = animator -> {
        onUpdate(animator.getAnimatedFraction());
    };

    private final AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Clears the animator first so isActive is false inside onFinished, which lets a
            // subclass call start again from there.
            internalCancel();
            onFinished();
        }
    };

    public void start(long duration) {
        internalCancel();
        activeAnimator = ValueAnimator.ofFloat(0, 1);
        if (interpolator != null) {
            activeAnimator.setInterpolator(interpolator);
        }
        activeAnimator.addUpdateListener(animatorUpdateListener);
        activeAnimator.addListener(animatorListener);
        activeAnimator.setDuration(duration);
        activeAnimator.start();

    }

}
