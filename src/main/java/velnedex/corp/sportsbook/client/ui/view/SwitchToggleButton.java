/*
 * Draws a toggle switch itself: a rounded track and a sliding circle whose colors and position all
 * follow one animated value between 0 (unchecked) and 1 (checked). setChecked moves that value
 * through AnimatedValueBean, whose ObjectAnimator drives the "value" property. Each step
 * invalidates the view, and onDraw reads the current value to blend colors with ArgbEvaluator and
 * place the circle. Clicks can be vetoed by an optional Callable checked in performClick.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;

import java.util.concurrent.Callable;

public class SwitchToggleButton extends ToggleButton {

    private RectF mBgRect = new RectF();

    /**
     * Holds the 0..1 position shared by the animation and onDraw.
     */
    private AnimatedValueBean mValueBean;
    private ArgbEvaluator mArgbEvaluator;
    private Paint mBackgroundPaint;
    private Paint mButtonPaint;
    /**
     * Gap in pixels between the track edge and the circle on each side.
     */
    private int mStrokeW;


    private Integer mColorChecked;
    private Integer mColorUnchecked;
    private Integer mColorDisabledChecked;
    private Integer mColorDisabledUnchecked;
    private Integer mColorCircleChecked;
    private Integer mColorCircleUnchecked;
    private Integer mColorCircleDisabled;

    /**
     * When set and returning false, taps do not toggle. When null, clicks behave normally.
     */
    private Callable<Boolean> isToggleByClickEnabled;

    public SwitchToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        createPaints();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Rebuilds the paints and the value bean after inflation. The new bean starts at the
        // position of the current checked state.
        createPaints();
    }

    private void createPaints(){
        mButtonPaint = new Paint();
        mButtonPaint.setColor(Color.WHITE);
        mButtonPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mButtonPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mStrokeW = getResources().getDimensionPixelSize(R.dimen.switch_button_stroke_with);
        prepareColors();
        mArgbEvaluator = new ArgbEvaluator();
        // Starting value and target are equal, so no animator is created and the switch is drawn
        // at rest in the current checked position.
        mValueBean = new AnimatedValueBean(isChecked() ? 1 : 0, isChecked() ? 1 : 0, 0, this,
                new AccelerateDecelerateInterpolator());
        // Removes the stock background and button drawable so only onDraw's shapes show.
        setBackground(null);
        setButtonDrawable(null);
    }

    private Integer getColorChecked(){
        // While disabled, the checked and unchecked getters return colors that prepareColors loads
        // from the same resource, so the track keeps one color through any animation.
        return isEnabled() ? mColorChecked : mColorDisabledChecked;
    }

    private Integer getColorUnchecked(){
        return isEnabled() ? mColorUnchecked : mColorDisabledUnchecked;
    }

    private Integer getColorCircleChecked(){
        return isEnabled() ? mColorCircleChecked : mColorCircleDisabled;
    }

    private Integer getColorCircleUnchecked(){
        return isEnabled() ? mColorCircleUnchecked : mColorCircleDisabled;
    }

    /**
     * Protected so a subclass can swap the palette. It runs from createPaints, which runs in the
     * constructor and again after inflation.
     */
    protected void prepareColors() {
        mColorChecked = ContextCompat.getColor(getContext(), R.color.switch_toggle_background_checked);
        mColorUnchecked = ContextCompat.getColor(getContext(), R.color.switch_toggle_background_unchecked);
        mColorDisabledChecked = ContextCompat.getColor(getContext(), R.color.switch_toggle_background_disabled);
        mColorDisabledUnchecked = ContextCompat.getColor(getContext(), R.color.switch_toggle_background_disabled);
        mColorCircleChecked = ContextCompat.getColor(getContext(), R.color.switch_toggle_circle_default);
        mColorCircleUnchecked = ContextCompat.getColor(getContext(), R.color.switch_toggle_circle_default);
        mColorCircleDisabled = ContextCompat.getColor(getContext(), R.color.switch_toggle_circle_disabled);
    }

    /**
     * Bridges ObjectAnimator and the view. The animator finds the getValue and setValue pair
     * through the "value" property name, and each set redraws the view.
     */
    private class AnimatedValueBean {

        ObjectAnimator mAnimator;
        final View mViewToInvalidate;
        final TimeInterpolator mInterpolator;
        float mMaxValue;
        float mValue;

        public AnimatedValueBean(float value, float maxValue, long duration, View viewToInvalidate,
                                 TimeInterpolator interpolator) {
            mValue = value;
            mMaxValue = maxValue;
            mViewToInvalidate = viewToInvalidate;
            mInterpolator = interpolator;

            // When value and target already match, no animator is built until the first animateTo.
            if (value != maxValue) {
                setupAnimator(duration);
            }
        }

        public float getMaxValue() {
            return mMaxValue;
        }

        public float getInternalValue() {
            return mValue;
        }

        public void setInternalValue(float value) {
            this.mValue = value;
            mViewToInvalidate.invalidate();
        }

        public void cancel() {
            if (mAnimator != null) {
                mAnimator.cancel();
            }
        }

        /**
         * The animator is given only an end value, so it starts from the current getValue. A
         * reversal mid-animation continues from where the circle is.
         */
        public void animateTo(float newValue, long duration) {
            mMaxValue = newValue;
            setupAnimator(duration);
        }

        public void setupAnimator(final long duration) {
            mAnimator = createAnimator();
            if (mAnimator == null) {
                return;
            }
            mAnimator.setInterpolator(mInterpolator);
            mAnimator.setDuration(duration);
            // A zero duration skips the animator and jumps straight to the target. Nothing is
            // invalidated here, so the view shows the new position on its next draw.
            if (duration != 0) {
                mAnimator.start();
            } else {
                mValue = mMaxValue;
            }
        }

        public ObjectAnimator createAnimator() {
            // The animator is reused, and any running animation is cancelled before the new target
            // is set.
            if (mAnimator == null) {
                mAnimator = ObjectAnimator.ofFloat(AnimatedValueBean.this, "value", getMaxValue());
            } else {
                mAnimator.cancel();
                mAnimator.setFloatValues(getMaxValue());
            }
            return mAnimator;
        }

        public float getValue() {
            return mValue;
        }

        public void setValue(float value) {
            setInternalValue(value);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        mBgRect.right = w;
        mBgRect.bottom = h;

        // Value 0 gives the unchecked color, value 1 the checked color, and values in between
        // blend the two.
        int bgColor = (int) mArgbEvaluator.evaluate(mValueBean.getValue(), getColorUnchecked(), getColorChecked());
        mBackgroundPaint.setColor(bgColor);
        canvas.drawRoundRect(mBgRect, h / 2, h / 2, mBackgroundPaint);

        int circleColor = (int) mArgbEvaluator.evaluate(mValueBean.getValue(), getColorCircleUnchecked(), getColorCircleChecked());
        mButtonPaint.setColor(circleColor);
        // Example with w=100, h=40 and stroke 4: the diameter is 32 and the center moves from 20
        // to 80. That leaves a 4 px gap to the track edge at both ends.
        float circleDiameter = h - mStrokeW * 2;
        float startPoint = h / 2;
        startPoint += (w - mStrokeW * 2 - circleDiameter) * mValueBean.getValue();
        canvas.drawCircle(startPoint, h / 2, circleDiameter / 2, mButtonPaint);
    }

    @Override
    public void setChecked(boolean checked) {
        // Plain setChecked always animates.
        setChecked(checked, true);
    }

    public void setChecked(boolean checked, boolean animated) {
        // Skipping an unchanged state avoids restarting the animation.
        if (checked == isChecked())
            return;
        // mValueBean can be null if this runs before createPaints, for example from the superclass
        // constructor.
        if (mValueBean != null)
            mValueBean.animateTo(checked ? 1 : 0, animated ? 300 : 0);
        super.setChecked(checked);
    }

    @Override
    public boolean performClick() {
        if (isToggleByClickEnabled == null) {
            return super.performClick();
        } else {
            try {
                // An exception from the callback, including a null Boolean failing to unbox, falls
                // back to a normal click rather than blocking it.
                return isToggleByClickEnabled.call() ? super.performClick() : false;
            } catch (Exception e) {
                e.printStackTrace();
                return super.performClick();
            }
        }
    }

    public void setToggleByClickEnabled(final Callable<Boolean> isToggleByClickEnabled) {
        this.isToggleByClickEnabled = isToggleByClickEnabled;
    }

}
