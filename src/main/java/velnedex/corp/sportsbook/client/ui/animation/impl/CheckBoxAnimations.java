/*
 * Builds the state animations for an AnimatedCheckBox. The enabled and disabled animators carry no
 * visible change and exist only for their start and end callbacks, which switch the box between
 * its enabled and disabled states. The checked and unchecked sets play a drawable fill together
 * with a half-delayed text color change. They refer to each other by the strings
 * "checkedAnimation" and "uncheckedAnimation", which match the method names, so each can stop the
 * other through the holder's isRunning and cancel. Every path that ends normally calls
 * onAnimationFinished.
 */
package velnedex.corp.sportsbook.client.ui.animation.impl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Build;

import velnedex.corp.sportsbook.client.ui.AnimationTools;
import velnedex.corp.sportsbook.client.ui.animation.utils.AnimationHolder;
import velnedex.corp.sportsbook.client.ui.animation.utils.AnimatorWrapper;
import velnedex.corp.sportsbook.client.ui.drawable.animation.DrawableAnimations;
import velnedex.corp.sportsbook.client.ui.view.animation.AnimatedCheckBox;

public class CheckBoxAnimations extends AnimationHolder<AnimatedCheckBox> {

    public CheckBoxAnimations(AnimatedCheckBox checkBox) {
        super(checkBox);
        // setStateListAnimator exists from API 21; clearing it keeps the platform's state-driven
        // animations from acting on the view alongside these.
        if (Build.VERSION.SDK_INT >= 21) {
            mAnimatedObject.setStateListAnimator(null);
        }
    }

    public AnimatorWrapper enabledAnimation() {
        // A single-value animator with no target or property, so no view value changes; only its
        // listener does work.
        Animator animator = ObjectAnimator.ofInt(1);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mAnimatedObject.isChecked()) {
                    // When a checked animation is already playing, the box is left to that
                    // animation instead of jumping straight to its final state.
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
                // The cancel callbacks of the checked and unchecked sets may themselves switch the
                // box's state, so the disabled state is applied after them to take the final say.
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
        // Without a drawable the set stays empty and has no listener, so starting it leaves the
        // box's state untouched.
        if (mAnimatedObject.animationDrawable() != null) {
            final Animator drawable = DrawableAnimations.getCheckBoxFillUpWithColor(mAnimatedObject.animationDrawable());
            Animator textColorAnimator = AnimationTools.getAnimator(mAnimatedObject, 0,
                    PropertyValuesHolder.ofInt("textColor", mAnimatedObject.checkedTextColor())
            );
            // The color change begins halfway through the fill; a 320 ms fill, for example, delays
            // it by 160 ms.
            textColorAnimator.setStartDelay(drawable.getDuration() / 2);
            set.play(textColorAnimator).with(drawable);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Starting a check stops any uncheck, so the two sets never play at the same
                    // time.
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
                    // A cancel caused by a starting uncheck leaves the state to that animation;
                    // any other cancel falls back to the unchecked state.
                    if (!isRunning("uncheckedAnimation")) {
                        mAnimatedObject.goToUnCheckedState();
                    }
                    // Clears the cancelled set's listeners, so none of the callbacks above runs
                    // for it again.
                    animation.removeAllListeners();
                }
            });
        }
        return new AnimatorWrapper(set);
    }

    public AnimatorWrapper uncheckedAnimation() {
        AnimatorSet set = new AnimatorSet();
        if (mAnimatedObject.animationDrawable() != null) {
            final Animator drawable = DrawableAnimations.getCheckBoxFillDnWithColor(mAnimatedObject.animationDrawable());
            Animator textColorAnimator = AnimationTools.getAnimator(mAnimatedObject, 1,
                    PropertyValuesHolder.ofInt("textColor", mAnimatedObject.unCheckedTextColor())
            );
            textColorAnimator.setStartDelay(drawable.getDuration() / 2);
            // Same pairing as the checked set, with the unchecked text color and the fill-down
            // animator.
            set.play(drawable).with(textColorAnimator);
            set.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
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
                    // Mirrors the checked set: only when no check is taking over does the box fall
                    // back to the checked state.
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
