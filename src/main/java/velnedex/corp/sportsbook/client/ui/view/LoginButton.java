/*
 * Login button that cross-fades its text as a TextSwitcher, clips itself to rounded corners
 * through RoundedCornerViewMask and paints a LoginButtonDrawable whose progress animates on
 * enable, disable and login. The enable and login animations share mAnimator: non-null means one
 * is running, so animateLogin ignores repeat calls and setWarmingUpState leaves the background to
 * it. Animations run only after setAnimationAllowed(true); otherwise progress and colors change at
 * once. The text methods write to the first child directly, so the switcher needs at least one
 * child text view before they are called.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.client.ui.animation.interpolator.BezInterpolator;
import velnedex.corp.sportsbook.client.ui.mask.RoundedCornerViewMask;
import velnedex.corp.sportsbook.client.ui.view.animation.LoginButtonDrawable;

public class LoginButton extends TextSwitcher {
    /**
     * Duration shared by the text fade animations and the enable progress animation.
     */
    public static int ANIM_DURATION = 320; //milliseconds

    private RoundedCornerViewMask mCornerMaskImpl;
    private LoginButtonDrawable mBackground;
    private AnimatorSet mAnimator;
    /**
     * Off by default, so until setAnimationAllowed(true) every state change snaps without
     * animating.
     */
    private boolean mAnimationAllowed = false;

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        int cornerRadius = UiTools.getPixelForDp(getContext(), 4);
        mCornerMaskImpl = new RoundedCornerViewMask(this, cornerRadius);
        // The 4dp radius is shared by the mask and the background drawable.
        mBackground = new LoginButtonDrawable(getContext(), cornerRadius);
        mBackground.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.login_button_default), ContextCompat.getColor(getContext(), R.color.login_button_stroke));
        setBackground(mBackground);
        // Declare the in and out animations and initialize them
        Animation in = new AlphaAnimation(0.0f, 1.0f);
        in.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());
        in.setDuration(ANIM_DURATION);

        Animation out = new AlphaAnimation(1.0f, 0.0f);
        out.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());
        out.setDuration(ANIM_DURATION);

        setInAnimation(in);
        setOutAnimation(out);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mCornerMaskImpl.onAttachedToWindow(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mCornerMaskImpl.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCornerMaskImpl.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void draw(Canvas canvas) {
        // The mask gets the canvas before the switcher draws, and afterDraw runs once drawing is
        // done, so everything the view paints falls between the two hooks.
        super.draw(mCornerMaskImpl.draw(canvas));
        mCornerMaskImpl.afterDraw(canvas);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Read before super.setEnabled, which would otherwise make the comparison always false.
        boolean changed = isEnabled() != enabled;
        super.setEnabled(enabled);
        // Children are enabled in step so the text views follow the button state.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }

        if (changed) {
            animateEnabled(enabled);
        } else {
            mBackground.updateProgress(enabled ? 1f : 0);
        }
    }

    private void animateEnabled(boolean enabled) {
        if (mAnimator != null) {
            // Animator.cancel also fires onAnimationEnd. If the login animation is running, its
            // end listener first sets the warming-up state and clears mAnimator; this method then
            // changes the colors.
            mAnimator.cancel();
        }

        if (mAnimationAllowed) {
            mAnimator = new AnimatorSet();
            // Enabling runs progress from 0 to 1 and disabling from 1 to 0, both over
            // ANIM_DURATION.
            ValueAnimator animator = enabled ? ValueAnimator.ofFloat(0, 1) : ValueAnimator.ofFloat(1, 0);
            animator.setDuration(ANIM_DURATION);
            animator.addUpdateListener(animation -> mBackground.updateProgress((float) animation.getAnimatedValue()));
            animator.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());
            mAnimator.playTogether(animator);

            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Restores the accent path color, which animateLogin replaces with the primary
                    // color.
                    useDefaultPathColor();
                    mAnimator = null;
                }
            });
            mAnimator.start();
        } else {
            mBackground.updateProgress(enabled ? 1f : 0f);
        }

        ((TextView) getChildAt(0)).setTextColor(ContextCompat.getColor(getContext(), enabled ? R.color.login_button_enabled_anim_text : R.color.login_button_default_text));
    }

    /**
     * Switches the background to accent with the active stroke and the path to primary, then runs
     * progress from 0 to 1 over duration. When it ends, the background turns primary and the
     * warming-up text stays. Without animation allowed, only the colors and text change, and the
     * handler is never called.
     */
    public void animateLogin(long duration, final Animator.AnimatorListener handler) {
        if (mAnimator != null) {
            // already warming up
            return;
        }

        int colorPrimary = ContextCompat.getColor(getContext(), R.color.sb_colour_primary);
        mBackground.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.sb_colour_accent), ContextCompat.getColor(getContext(), R.color.login_button_stroke_active));
        mBackground.setPathColor(colorPrimary);

        if (mAnimationAllowed) {
            mAnimator = new AnimatorSet();
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);
            animator.setDuration(duration);
            animator.addUpdateListener(animation -> mBackground.updateProgress((float) animation.getAnimatedValue()));
            animator.setInterpolator(BezInterpolator.getCubicEaseInOutInterpolator());
            mAnimator.playTogether(animator);

            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mBackground.setBackgroundColor(colorPrimary);
                    // mAnimator is still set here, so setWarmingUpState only rewrites the text and
                    // keeps the primary background set just above.
                    setWarmingUpState();
                    mAnimator = null;
                }
            });

            if (handler != null) {
                // The caller's handler is attached to the same set, so it also receives the end or
                // a cancel.
                mAnimator.addListener(handler);
            }
            mAnimator.start();
        }

        // Runs right after start while mAnimator is set, so the accent background stays and only
        // the text changes to the warming-up message.
        setWarmingUpState();
    }

    public void setWarmingUpState() {
        if (mAnimator == null) { // a running animation sets the background itself
            mBackground.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.sb_colour_primary), ContextCompat.getColor(getContext(), R.color.login_button_stroke_active));
        }
        ((TextView) getChildAt(0)).setText(getResources().getString(R.string.login_warming_up));
        ((TextView) getChildAt(0)).setTextColor(ContextCompat.getColor(getContext(), R.color.sb_colour_accent));
    }

    public void useDefaultPathColor() {
        mBackground.setPathColor(ContextCompat.getColor(getContext(), R.color.sb_colour_accent));
    }

    /**
     * Cancelling first lets any running end listener finish before the steps below overwrite its
     * colors and text. The drawable is then set again as background, progress drops to 0 and the
     * login text returns.
     */
    public void resetState() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }

        setBackground(mBackground);
        mBackground.updateProgress(0f);
        mBackground.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.login_button_default), ContextCompat.getColor(getContext(), R.color.login_button_stroke));
        ((TextView) getChildAt(0)).setTextColor(ContextCompat.getColor(getContext(), R.color.login_button_default_text));
        ((TextView) getChildAt(0)).setText(getResources().getString(R.string.login));
    }

    /**
     * Sets both text fades to 160ms, half of ANIM_DURATION; they stay that way for later switches
     * of this TextSwitcher. The success text itself is written straight into the first child.
     */
    public void setSuccessState() {
        long SUCCESS_ANIM_DURATION = 160;
        getInAnimation().setDuration(SUCCESS_ANIM_DURATION);
        getOutAnimation().setDuration(SUCCESS_ANIM_DURATION);
        ((TextView) getChildAt(0)).setText(getResources().getString(R.string.login_here_we_go));
        ((TextView) getChildAt(0)).setTextColor(ContextCompat.getColor(getContext(), R.color.login_button_success));
    }

    public void setAnimationAllowed(boolean animationAllowed) {
        mAnimationAllowed = animationAllowed;
    }
}
