/*
 * A font icon view that paints a fill drawable, built from a gradient, under its glyph and can
 * play a short scale bounce. init builds the drawable and the AnimatorSet once per instance.
 * onDraw draws the fill first, and animateButton replays the same set.
 */
package velnedex.corp.sportsbook.client.ui.view.animation;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.AnimationTools;
import velnedex.corp.sportsbook.client.ui.animation.interpolator.BezInterpolator;
import velnedex.corp.sportsbook.client.ui.drawable.AnimationDrawable;
import velnedex.corp.sportsbook.client.ui.drawable.FillUpFromCenterDrawable;
import velnedex.corp.sportsbook.client.ui.view.FontIconView;

public class AnimatedFontIconView extends FontIconView {

    private AnimationDrawable mAnimationDrawable;

    private AnimatorSet scaleAnimator = new AnimatorSet();

    public AnimatedFontIconView(Context context) {
        super(context);
        init();
    }

    public AnimatedFontIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnimatedFontIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // In the layout editor nothing is built and the drawable stays null; onDraw checks the
        // same condition before using it.
        if (isInEditMode()) {
            return;
        }
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.gradient_fav);

        mAnimationDrawable = new FillUpFromCenterDrawable.FillUpFromCenterDrawableBuilder()
                .drawable(drawable)
                .build();

        // Lets the drawable's invalidations reach invalidateDrawable, which forces a redraw.
        mAnimationDrawable.setCallback(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStateListAnimator(null);
        }
        // Three scale steps play one after another, each with 120L: an ease-out step to 1.13, an
        // ease-in step to 0.92 and an ease-out step back to 1.0. The icon overshoots, dips and
        // then settles.
        scaleAnimator.playSequentially(AnimationTools.scaleAnimator(this, 1.13f, 1.13f, 120L, BezInterpolator.getEaseOutInterpolator())
                , AnimationTools.scaleAnimator(this, 0.92f, 0.92f, 120L, BezInterpolator.getEaseInInterpolator())
                , AnimationTools.scaleAnimator(this, 1.0f, 1.0f, 120L, BezInterpolator.getEaseOutInterpolator()));
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isInEditMode()) {
            // Drawn before super.onDraw so the fill sits beneath the glyph.
            mAnimationDrawable.draw(canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    public void invalidateDrawable(@NonNull Drawable drawable) {
        super.invalidateDrawable(drawable);
        invalidate();
    }

    public void animateButton() {
        // Restarts the one set built in init; in edit mode that set has no steps.
        scaleAnimator.start();
    }
}
