/*
 * Press and release animations for a font-icon button that change the text size instead of scaling
 * the view. The gradient fills and the release chaining are the same as in the base button
 * animations. The press shrinks the text to 96% of a resting size and the release restores 100%.
 * Both read normalTextSize, the resting size the press captures, so the release's target is
 * correct only after a press has run once.
 */
package velnedex.corp.sportsbook.client.ui.animation.impl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.util.TypedValue;

import velnedex.corp.sportsbook.client.ui.animation.interpolator.BezInterpolator;
import velnedex.corp.sportsbook.client.ui.animation.utils.AnimatorWrapper;
import velnedex.corp.sportsbook.client.ui.drawable.animation.DrawableAnimations;
import velnedex.corp.sportsbook.client.ui.view.animation.AnimatedButton;

public class FontIconAnimations extends BaseButtonAnimations {

    /**
     * Resting text size in pixels; zero means it has not been captured yet.
     */
    private float normalTextSize;

    public FontIconAnimations(AnimatedButton button) {
        super(button);
    }

    @Override
    public AnimatorWrapper pressedAnimation() {
        AnimatorSet set = new AnimatorSet();
        // The size is captured at the first press. Both the shrink and the later restore are relative
        // to this value.
        if (normalTextSize == 0) {
            normalTextSize = mAnimatedObject.getTextSize();
        }
        set.playTogether(
                getTextAnimator(0.96f),
                DrawableAnimations.getFillUpWithGradient(mAnimatedObject.animationDrawable(),
                        1, 2, 1, 2, 0.1f, 0.4f, 320));
        AnimatorWrapper wrapper = new AnimatorWrapper(set);
        wrapper.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // As in the base class, the release is chained here only if the button is already
                // up when the press finishes.
                if (!mAnimatedObject.isPressed()) {
                    unpressedAnimation().start();
                }
            }
        });
        return wrapper;
    }

    @Override
    public AnimatorWrapper unpressedAnimation() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                getTextAnimator(1),
                DrawableAnimations.getFillDnWithGradient(mAnimatedObject.animationDrawable(),
                        2, 4, 2, 4, 0.4f, 0.0f, 240));

        return new AnimatorWrapper(set);
    }

    /**
     * Animates from the current size toward a fixed fraction of the resting size, so a release
     * that starts mid-shrink continues from wherever the text is. With a resting size of 20 px,
     * the press target is 19.2 px and the release target is 20 px.
     */
    private ValueAnimator getTextAnimator(float mod) {
        float finalSize = normalTextSize * mod;

        ValueAnimator animator = ValueAnimator.ofFloat(mAnimatedObject.getTextSize(), finalSize);
        animator.setDuration(160);
        animator.addUpdateListener(animation -> {
            float animatedValue = (float) animation.getAnimatedValue();
            // getTextSize reports pixels, so the size is set back in pixel units to keep the scale
            // of the values the same.
            mAnimatedObject.setTextSize(TypedValue.COMPLEX_UNIT_PX, animatedValue);
        });
        animator.setInterpolator(BezInterpolator.getButtonScaleDownInterpolator());
        return animator;
    }
}
