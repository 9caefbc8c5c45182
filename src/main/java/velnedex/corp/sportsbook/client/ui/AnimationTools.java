package velnedex.corp.sportsbook.client.ui;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.view.View;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Builders for the small property animations the views and recycler items chain together.
 */
public final class AnimationTools {

    private AnimationTools() {
    }

    /**
     * Scales the view from its current scale to the given one.
     */
    public static ObjectAnimator scaleAnimator(@Nonnull View view, float scaleX, float scaleY, long duration,
                                               @Nullable TimeInterpolator interpolator) {
        return getAnimator(view, duration, interpolator,
                PropertyValuesHolder.ofFloat(View.SCALE_X, scaleX),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, scaleY));
    }

    /**
     * Fades the view from one alpha to another.
     */
    public static ObjectAnimator alphaAnimator(@Nonnull View view, float fromAlpha, float toAlpha, long duration,
                                               @Nullable TimeInterpolator interpolator) {
        return getAnimator(view, duration, interpolator, PropertyValuesHolder.ofFloat(View.ALPHA, fromAlpha, toAlpha));
    }

    public static ObjectAnimator getAnimator(@Nonnull Object target, long duration, @Nullable TimeInterpolator interpolator,
                                             PropertyValuesHolder... values) {
        final ObjectAnimator animator = getAnimator(target, duration, values);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        return animator;
    }

    public static ObjectAnimator getAnimator(@Nonnull Object target, long duration, PropertyValuesHolder... values) {
        final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, values);
        animator.setDuration(duration);
        return animator;
    }
}
