/*
 * Builds ObjectAnimators that fade and scale an AnimationDrawable through its ALPHA, SCALE_X and
 * SCALE_Y properties, and returns them unstarted, so the caller must call start(). Every factory
 * sets values and a duration, sets an interpolator in all but the checkbox pair, and adds a
 * listener that pins the drawable's alpha to a fixed value if the animation is cancelled. The
 * color and checkbox methods come in down/up pairs with fixed values, while the gradient pair
 * takes scale, alpha and duration from the caller.
 */
package velnedex.corp.sportsbook.client.ui.drawable.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;

import androidx.core.view.animation.PathInterpolatorCompat;

import velnedex.corp.sportsbook.client.ui.animation.interpolator.BezInterpolator;
import velnedex.corp.sportsbook.client.ui.drawable.AnimationDrawable;

/**
 * Container class for {@link android.graphics.drawable.Drawable} animations
 */
public class DrawableAnimations {
    /**
     * Fades the drawable out over 160 ms by animating ALPHA from 1 to 0 with an ease-in curve,
     * leaving scale untouched.
     */
    public static Animator getFillDnWithColor(final AnimationDrawable drawable) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(drawable, AnimationDrawable.ALPHA, 1f, 0f);
        objectAnimator.setInterpolator(BezInterpolator.getEaseInInterpolator());
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // On cancel the alpha goes back to 255, full opacity on the Drawable 0–255 scale,
                // so an interrupted fade-out leaves the drawable visible.
                drawable.setAlpha(255);
            }
        });
        objectAnimator.setDuration(160);
        return objectAnimator;
    }

    /**
     * Fades in and grows the drawable together over 500 ms, with both axes given the same values
     * so it scales uniformly.
     */
    public static Animator getFillUpWithColor(final AnimationDrawable drawable) {
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(AnimationDrawable.ALPHA, 0, 1f);
        // Scale runs from 0.068 to 0.936, so the drawable stays a little under full size even at
        // the end.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(AnimationDrawable.SCALE_X, 0.068f, 0.936f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(AnimationDrawable.SCALE_Y, 0.068f, 0.936f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(drawable, alpha, scaleY, scaleX);
        // This cubic Bézier curve has control points (0.1795, 0.4879) and (0.3571, 1.0), so
        // progress rises quickly at first and flattens toward the end.
        objectAnimator.setInterpolator(PathInterpolatorCompat.create(0.1795f, 0.4879f, 0.3571f, 1.0f));
        objectAnimator.setDuration(500);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled fade-in hides the drawable instead of leaving it partly shown.
                drawable.setAlpha(0);
            }
        });
        return objectAnimator;
    }

    /**
     * Shrinks the drawable from full size to zero on both axes in 160 ms, using ObjectAnimator's
     * default easing because no interpolator is set.
     */
    public static Animator getCheckBoxFillDnWithColor(final AnimationDrawable drawable) {
        // ALPHA goes from 1 to 1, so it stays fully opaque on every frame while only the scale
        // changes.
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(AnimationDrawable.ALPHA, 1f, 1f);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(AnimationDrawable.SCALE_X, 1f, 0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(AnimationDrawable.SCALE_Y, 1f, 0f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(drawable, alpha, scaleY, scaleX);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                drawable.setAlpha(255);
            }
        });
        objectAnimator.setDuration(160);
        return objectAnimator;
    }

    /**
     * Mirrors the checkbox fill-down: it grows the drawable from zero to full size at constant
     * alpha, and a cancel drops alpha to 0.
     */
    public static Animator getCheckBoxFillUpWithColor(final AnimationDrawable drawable) {
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(AnimationDrawable.ALPHA, 1f, 1f);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(AnimationDrawable.SCALE_X, 0f, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(AnimationDrawable.SCALE_Y, 0f, 1f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(drawable, alpha, scaleY, scaleX);
        objectAnimator.setDuration(160);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                drawable.setAlpha(0);
            }
        });
        return objectAnimator;
    }

    /**
     * Each property runs from its start to its end value over the given duration in ms with the
     * gradient-up easing. For example, startScaleX 0.5 and endScaleX 1 doubles the width. Only a
     * cancel resets alpha, so a completed run keeps endAlpha.
     */
    public static Animator getFillUpWithGradient(final AnimationDrawable drawable,
            float startScaleX, float endScaleX,
            float startScaleY, float endScaleY,
            float startAlpha, float endAlpha,
            long duration) {

        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(AnimationDrawable.ALPHA, startAlpha, endAlpha);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(AnimationDrawable.SCALE_X, startScaleX, endScaleX);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(AnimationDrawable.SCALE_Y, startScaleY, endScaleY);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(drawable, alpha, scaleY, scaleX);
        objectAnimator.setInterpolator(BezInterpolator.getEaseGradientUpInterpolator());
        objectAnimator.setDuration(duration);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                drawable.setAlpha(0);
            }
        });
        return objectAnimator;
    }

    public static Animator getFillDnWithGradient(final AnimationDrawable drawable,
            float startScaleX, float endScaleX,
            float startScaleY, float endScaleY,
            float startAlpha, float endAlpha,
            long duration) {

        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(AnimationDrawable.ALPHA, startAlpha, endAlpha);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(AnimationDrawable.SCALE_X, startScaleX, endScaleX);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(AnimationDrawable.SCALE_Y, startScaleY, endScaleY);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(drawable, alpha, scaleY, scaleX);
        objectAnimator.setInterpolator(BezInterpolator.getEaseGradientDownInterpolator());
        objectAnimator.setDuration(duration);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                drawable.setAlpha(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Alpha is forced to 0 on end as well as on cancel, so the drawable finishes
                // hidden whatever endAlpha is passed. Android also calls onAnimationEnd after
                // onAnimationCancel, so a cancel sets it twice.
                drawable.setAlpha(0);
            }
        });
        return objectAnimator;
    }
}
