/*
 * Builds the press and release animations for an AnimatedButton. Pressing plays a 160 ms shrink to
 * 0.98 scale together with a 320 ms gradient fill on the button's animation drawable, and release
 * plays a scale back to 1 with a 240 ms gradient fill-down. When the press set ends, it starts a
 * freshly built release set only if the button is no longer pressed, so a quick tap still plays
 * both halves in order.
 */
package velnedex.corp.sportsbook.client.ui.animation.impl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;

import velnedex.corp.sportsbook.client.ui.AnimationTools;
import velnedex.corp.sportsbook.client.ui.animation.interpolator.BezInterpolator;
import velnedex.corp.sportsbook.client.ui.animation.utils.AnimationHolder;
import velnedex.corp.sportsbook.client.ui.animation.utils.AnimatorWrapper;
import velnedex.corp.sportsbook.client.ui.drawable.animation.DrawableAnimations;
import velnedex.corp.sportsbook.client.ui.view.animation.AnimatedButton;

public class BaseButtonAnimations extends AnimationHolder<AnimatedButton> {

    public BaseButtonAnimations(AnimatedButton animatedButton) {
        super(animatedButton);
    }

    public AnimatorWrapper pressedAnimation() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                AnimationTools.scaleAnimator(mAnimatedObject, 0.98f, 0.98f, 160, BezInterpolator.getButtonScaleDownInterpolator()),
                DrawableAnimations.getFillUpWithGradient(mAnimatedObject.animationDrawable(),
                        1, 2, 1, 2, 0.1f, 0.4f, 320));
        AnimatorWrapper wrapper = new AnimatorWrapper(set);
        wrapper.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The check happens when the press finishes, not on release, so the press is never
                // cut short; if the button is still held at that moment, nothing starts from here.
                if (!mAnimatedObject.isPressed()) {
                    unpressedAnimation().start();
                }
            }
        });
        return wrapper;
    }

    /**
     * Each call builds a new set, and scale target 1 undoes the 0.98 shrink of the press.
     */
    public AnimatorWrapper unpressedAnimation() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                AnimationTools.scaleAnimator(mAnimatedObject, 1, 1, 160, BezInterpolator.getButtonScaleDownInterpolator()),
                DrawableAnimations.getFillDnWithGradient(mAnimatedObject.animationDrawable(),
                        2, 4, 2, 4, 0.4f, 0.0f, 240));

        return new AnimatorWrapper(set);
    }
}
