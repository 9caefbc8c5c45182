/*
 * Builds vertical slide animators for the betslip view: the enter animator moves it from its
 * current height up to its resting place over a caller-given duration, and the exit animator moves
 * it back down over a fixed 400 ms with cubic ease in-out. Both optionally attach an update
 * listener.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import velnedex.corp.sportsbook.client.ui.animation.interpolator.BezInterpolator;

public class BetslipFragmentAnimator {

    static Animator getEnterAnimator(View view, long duration) {
    	return getEnterAnimator(view, duration, null);
    }
    
    /**
     * Get animator for Betslip Fragment
     */
    static Animator getEnterAnimator(View view, long duration, ValueAnimator.AnimatorUpdateListener listener) {
        // The view's height is read when the animator is built, so a view not yet laid out (height
        // 0) would not move.
        ValueAnimator betSlipAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, view.getHeight(), 0.0f).
                setDuration(duration);
        if (listener != null) {
        	betSlipAnim.addUpdateListener(listener);
        }
        return betSlipAnim;
    }
    
    static Animator onInternalExit(View view) {
    	return onInternalExit(view, null);
    }

    static Animator onInternalExit(View view, ValueAnimator.AnimatorUpdateListener listener) {
        // Mirror of the enter motion with a fixed duration and easing instead of caller-chosen
        // timing.
        ValueAnimator betSlipAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0.0f, view.getHeight()).
                setDuration(400);
        betSlipAnim.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());
        
        if (listener != null) {
            betSlipAnim.addUpdateListener(listener);
        }
        return betSlipAnim;
    }
    
}
