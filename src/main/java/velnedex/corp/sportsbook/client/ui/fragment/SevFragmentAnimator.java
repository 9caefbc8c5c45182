/*
 * Static factories for the enter and exit animations of the sliding single-event layer. On enter,
 * the sliding panel fades in while the content frame slides up from its own height to rest. On
 * exit, the frame slides back down while the panel background fades from the overlay colour to
 * transparent. Both run their two animators together in one AnimatorSet. They also move the dim
 * between the panel's background and its covered fade colour, so the overlay is drawn in one place
 * at a time.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.animation.interpolator.BezInterpolator;
import velnedex.corp.sportsbook.client.ui.view.sliding_panel.SlidingUpPanelLayout;

final class SevFragmentAnimator {

    /**
     * Private constructor: only the static methods are meant to be used.
     */
    private SevFragmentAnimator() { }

    static Animator onEnter(final Context context, final SlidingUpPanelLayout slidingPanel, ViewGroup slideFrame, long duration) {
        Animator alphaAnimator = ObjectAnimator.ofFloat(slidingPanel, View.ALPHA, 0.0f, 1.0f);
        alphaAnimator.setDuration(duration);
        // At start the dim is painted as the panel background and the covered fade colour is
        // cleared. At end it moves back to the covered fade colour and the background becomes 0,
        // which is fully transparent.
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                slidingPanel.setCoveredFadeColor(ContextCompat.getColor(context, R.color.black_transparent_overlay));
                slidingPanel.setBackgroundColor(0);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                slidingPanel.setCoveredFadeColor(0);
                slidingPanel.setBackgroundColor(ContextCompat.getColor(context, R.color.black_transparent_overlay));
            }
        });

        // Starts one frame height below rest and ends at zero. The height is read when the
        // animator is built, so an unmeasured frame (height 0) does not slide at all.
        Animator slideAnimator = ObjectAnimator.ofFloat(slideFrame, View.TRANSLATION_Y, slideFrame.getHeight(), 0.0f).setDuration(duration);
        slideAnimator.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());
        AnimatorSet set = new AnimatorSet();
        set.playTogether(alphaAnimator, slideAnimator);

        return set;
    }

    static Animator onInternalExit(Context context, SlidingUpPanelLayout slidingPanel, ViewGroup slideFrame, long duration) {
        return onInternalExit(context, slidingPanel, slideFrame, duration, null);
    }

    static Animator onInternalExit(Context context, final SlidingUpPanelLayout slidingPanel, ViewGroup slideFrame, long duration, ValueAnimator.AnimatorUpdateListener animatorUpdateListener) {
        ArgbEvaluator evaluator = new ArgbEvaluator();
        // Animates from the overlay colour to 0, with ArgbEvaluator blending alpha, red, green and
        // blue separately, so the dim fades to transparent.
        ValueAnimator colorAnimator = ValueAnimator.ofObject(evaluator, context.getResources().getColor(R.color.black_transparent_overlay), 0);
        colorAnimator.setDuration(duration);
        // Each frame writes the evaluated Integer colour straight into the panel background.
        colorAnimator.addUpdateListener(animation -> slidingPanel.setBackgroundColor((Integer) animation.getAnimatedValue()));
        colorAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Clears the covered fade colour when the exit starts, so only the animated
                // background dims during the slide.
                slidingPanel.setCoveredFadeColor(0);
            }
        });

        // Mirrors the enter slide, from rest down by the frame's height as measured now.
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(slideFrame, View.TRANSLATION_Y, 0.0f, slideFrame.getHeight()).setDuration(duration);
        slideAnimator.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());
        // The optional listener receives every frame of the slide; the shorter overload passes
        // null and adds none.
        if(animatorUpdateListener!=null) {
            slideAnimator.addUpdateListener(animatorUpdateListener);
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(slideAnimator, colorAnimator);

        return set;
    }
}
