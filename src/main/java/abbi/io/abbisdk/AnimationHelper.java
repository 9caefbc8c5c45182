package abbi.io.abbisdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * Builds the entry and exit animators of promotion views from a step's animation config.
 */
public class AnimationHelper {

    private static final long DEFAULT_DURATION = 300L;

    /**
     * Returns null without a view or a config. "slide_up" and "slide_down" move the view in from
     * below or above by a quarter of its height (out the same way), "scale" grows it from 80%,
     * anything else fades. The running animator is tracked in AnimationState.
     */
    public static ObjectAnimator createAnimator(View view, final AnimationConfig config, boolean enter) {
        if (view == null || config == null) {
            return null;
        }
        String type = config.getType() == null ? "fade" : config.getType();
        float from = enter ? 0f : 1f;
        float to = enter ? 1f : 0f;
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, from, to);
        float shift = view.getHeight() > 0 ? view.getHeight() / 4f : 100f;
        ObjectAnimator animator;
        switch (type) {
            case "slide_up":
                animator = ObjectAnimator.ofPropertyValuesHolder(view, alpha,
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, enter ? shift : 0f, enter ? 0f : shift));
                break;
            case "slide_down":
                animator = ObjectAnimator.ofPropertyValuesHolder(view, alpha,
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, enter ? -shift : 0f, enter ? 0f : -shift));
                break;
            case "scale":
                float small = 0.8f;
                animator = ObjectAnimator.ofPropertyValuesHolder(view, alpha,
                        PropertyValuesHolder.ofFloat(View.SCALE_X, enter ? small : 1f, enter ? 1f : small),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, enter ? small : 1f, enter ? 1f : small));
                break;
            default:
                animator = ObjectAnimator.ofPropertyValuesHolder(view, alpha);
                break;
        }
        animator.setDuration(config.getDuration() > 0 ? config.getDuration() : DEFAULT_DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                AnimationState.started(config);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                AnimationState.ended(config);
            }
        });
        return animator;
    }
}
