/*
 * Builds the state animations for an AnimatedRadioButton with the same structure as the check box
 * animations: enabled and disabled animators exist only for their callbacks, and the checked and
 * unchecked sets stop each other by the strings "checkedAnimation" and "uncheckedAnimation", which
 * match the method names. Here a check fades the drawable's alpha from 0 to 1 while the text color
 * blends from the unchecked to the checked color, both over 320 ms, and an uncheck runs the
 * reverse. Unlike the check, the uncheck also applies the unchecked state the moment it starts.
 */
package velnedex.corp.sportsbook.client.ui.animation.impl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Build;

import velnedex.corp.sportsbook.client.ui.animation.utils.AnimationHolder;
import velnedex.corp.sportsbook.client.ui.animation.utils.AnimatorWrapper;
import velnedex.corp.sportsbook.client.ui.view.animation.AnimatedRadioButton;

public class RadioButtonAnimations extends AnimationHolder<AnimatedRadioButton> {

    public RadioButtonAnimations(AnimatedRadioButton radioButton) {
        super(radioButton);
        // setStateListAnimator exists from API 21; clearing it keeps platform state animations
        // from acting on the view alongside these.
        if (Build.VERSION.SDK_INT >= 21) {
            mAnimatedObject.setStateListAnimator(null);
        }
    }

    public AnimatorWrapper enabledAnimation() {
        // Has no target or property, so it changes no view value; it is only a carrier for the
        // listener's state switches.
        Animator animator = ObjectAnimator.ofInt(1);
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                if (mAnimatedObject.isChecked()) {
                    // A checked animation already in progress keeps control instead of being
                    // overridden by a jump to the final state.
                    if (!isRunning("checkedAnimation")) {
                        mAnimatedObject.goToCheckedState();
                    }
                } else if (!isRunning("uncheckedAnimation")) {
                    mAnimatedObject.goToUnCheckedState();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimatedObject.onAnimationFinished();
            }
        });
        return new AnimatorWrapper(animator);
    }

    public AnimatorWrapper disabledAnimation() {
        Animator animator = ObjectAnimator.ofInt(1);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The cancelled sets' callbacks may switch the state, so the disabled state is set
                // afterwards to have the final say.
                cancel("checkedAnimation", "uncheckedAnimation");
                mAnimatedObject.goToDisableState();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimatedObject.onAnimationFinished();
            }
        });
        return new AnimatorWrapper(animator);
    }

    public AnimatorWrapper checkedAnimation() {
        AnimatorSet set = new AnimatorSet();
        // An empty set, built when there is no drawable, has no listener, so starting it changes
        // nothing.
        if (mAnimatedObject.animationDrawable() != null) {
            final long duration = 320;
            ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0, 1)
                    .setDuration(duration);

            // The drawable is fetched again on every frame rather than kept from the null check
            // above.
            alphaAnimator.addUpdateListener(animation ->
                    mAnimatedObject.animationDrawable().setDrawableAlpha((float) animation.getAnimatedValue()));

            // The blend always runs between the two fixed colors, not from the current text color,
            // so an uncheck cut short and replaced by a check restarts from the full unchecked
            // color.
            ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), mAnimatedObject.unCheckedTextColor(), mAnimatedObject.checkedTextColor())
                    .setDuration(duration);

            colorAnimator.addUpdateListener(animation ->
                    mAnimatedObject.setTextColor((int) animation.getAnimatedValue()));

            // Both animators share the 320 ms duration, so the fade and the color blend start and
            // finish together.
            set.playTogether(colorAnimator, alphaAnimator);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Starting a check stops any uncheck, so both sets never play at once.
                    if (isRunning("uncheckedAnimation")) {
                        cancel("uncheckedAnimation");
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mAnimatedObject.goToCheckedState();
                    mAnimatedObject.onAnimationFinished();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // When an uncheck is taking over, the state is left to it; any other cancel
                    // falls back to the unchecked state.
                    if (!isRunning("uncheckedAnimation")) {
                        mAnimatedObject.goToUnCheckedState();
                    }
                    // Clears the cancelled set's listeners so none of these callbacks runs for it
                    // again.
                    animation.removeAllListeners();
                }
            });
        }
        return new AnimatorWrapper(set);
    }

    public AnimatorWrapper uncheckedAnimation() {
        AnimatorSet set = new AnimatorSet();
        if (mAnimatedObject.animationDrawable() != null) {
            final long duration = 320;
            ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1, 0)
                    .setDuration(duration);

            alphaAnimator.addUpdateListener(animation ->
                    mAnimatedObject.animationDrawable().setDrawableAlpha((float) animation.getAnimatedValue()));

            ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), mAnimatedObject.checkedTextColor(), mAnimatedObject.unCheckedTextColor())
                    .setDuration(duration);

            colorAnimator.addUpdateListener(animation ->
                    mAnimatedObject.setTextColor((int) animation.getAnimatedValue()));

            set.playTogether(colorAnimator, alphaAnimator);
            set.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // The unchecked state is applied immediately, before the fade and before the
                    // checked set is stopped, and again at the end.
                    mAnimatedObject.goToUnCheckedState();
                    if (isRunning("checkedAnimation")) {
                        cancel("checkedAnimation");
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mAnimatedObject.goToUnCheckedState();
                    mAnimatedObject.onAnimationFinished();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // When no check is taking over, a cancelled uncheck returns the button to the
                    // checked state.
                    if (!isRunning("checkedAnimation")) {
                        mAnimatedObject.goToCheckedState();
                    }
                    animation.removeAllListeners();
                }
            });
        }
        return new AnimatorWrapper(set);
    }
}
