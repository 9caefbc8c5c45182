/*
 * Press feedback for a button. The forward set scales the view to 0.98 over 160 ms while a
 * gradient fill animates on the drawable for 320 ms. The reverse set scales it back to 1 while a
 * second fill animates for 240 ms. Both sets are built once, in the constructor. A press is
 * ignored while either set is running. A release that arrives mid-press attaches the shared
 * chaining listener, so the reverse set starts only when the forward set ends.
 */
package velnedex.corp.sportsbook.client.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;

import velnedex.corp.sportsbook.client.ui.AnimationTools;
import velnedex.corp.sportsbook.client.ui.animation.interpolator.BezInterpolator;
import velnedex.corp.sportsbook.client.ui.drawable.AnimationDrawable;
import velnedex.corp.sportsbook.client.ui.drawable.animation.DrawableAnimations;

import java.util.ArrayList;

@Deprecated
public class BaseButtonAnimationHandler extends AnimationHandler{

    private View mAnimatedView;

    public BaseButtonAnimationHandler(View animatedView, AnimationDrawable drawable) {
        super(drawable);
        mAnimatedView = animatedView;
        makeAnimations();
    }

    @Override
    public AnimatorSet getAnimation() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
            AnimationTools.scaleAnimator(mAnimatedView, 0.98f, 0.98f, 160,
                BezInterpolator.getButtonScaleDownInterpolator()),
            DrawableAnimations.getFillUpWithGradient(mAnimationDrawable, 1,2,1,2,0.1f,0.4f,320)
        );
        return set;
    }

    @Override
    public AnimatorSet getReverseAnimation() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
            AnimationTools.scaleAnimator(mAnimatedView, 1f, 1f, 160,
                BezInterpolator.getButtonScaleDownInterpolator()),
            DrawableAnimations.getFillDnWithGradient(mAnimationDrawable, 2, 4, 2, 4, 0.4f, 0f, 240)
        );
        return set;
    }

    @Override
    public void showAnimation() {
        // A press during either set is dropped rather than restarting the animation partway
        // through.
        if (!animation.isRunning() && !reverseAnimation.isRunning()) {
            animation.start();
        }
    }

    @Override
    public void showReverseAnimation() {
        if(animation.isRunning()){
            ArrayList<Animator.AnimatorListener> listeners = animation.getListeners();
            // getListeners returns null until a listener is added, and the contains check keeps
            // the chaining listener attached only once when release is reported repeatedly during
            // one press.
            if(listeners == null || !listeners.contains(listener))
                animation.addListener(listener);
        } else {
            reverseAnimation.start();
        }
    }
}
