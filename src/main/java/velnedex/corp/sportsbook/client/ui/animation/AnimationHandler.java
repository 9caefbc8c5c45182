/*
 * Base for a pair of forward and reverse animator sets that share one AnimationDrawable for
 * drawing. Subclasses build both sets in getAnimation and getReverseAnimation and must call
 * makeAnimations to replace the empty placeholder sets; the button handler does this in its
 * constructor. The inner listener chains the reverse set to the end of the forward one.
 */
package velnedex.corp.sportsbook.client.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.graphics.Canvas;

import velnedex.corp.sportsbook.client.ui.drawable.AnimationDrawable;

@Deprecated
public abstract class AnimationHandler {
    protected AnimationDrawable mAnimationDrawable;

    public abstract void showAnimation();

    public abstract void showReverseAnimation();

    public abstract AnimatorSet getAnimation();

    public abstract AnimatorSet getReverseAnimation();

    /**
     * Empty placeholders give the listener methods and isRunning checks a non-null set before
     * makeAnimations runs.
     */
    protected AnimatorSet animation = new AnimatorSet();
    protected AnimatorSet reverseAnimation = new AnimatorSet();

    public AnimationHandler(AnimationDrawable drawable) {
        this.mAnimationDrawable = drawable;
    }

    public void draw(Canvas canvas) {
        mAnimationDrawable.draw(canvas);
    }

    /**
     * Replaces both fields with fresh sets, so any listener added to the old sets before this call
     * is dropped with them.
     */
    protected  void makeAnimations() {
        animation = getAnimation();
        reverseAnimation = getReverseAnimation();
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        animation.addListener(listener);
    }

    public void addReverseAnimatorListener(Animator.AnimatorListener listener) {
        reverseAnimation.addListener(listener);
    }

    // Starts the reverse animation once the forward one ends, then detaches itself
    Animator.AnimatorListener listener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            reverseAnimation.start();
            AnimationHandler.this.animation.removeListener(listener);
        }
    };
}
