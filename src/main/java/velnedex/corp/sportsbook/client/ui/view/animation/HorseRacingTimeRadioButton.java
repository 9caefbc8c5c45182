/*
 * Horse racing time button: a radio button that shows a race time as its label, draws an optional
 * indicator drawable near the right end of the text and an underline while checked, and uses a
 * swappable mask object. setUpParams builds the indicator, the underline view, the first
 * rounded-corner mask and the colour state. onLayout positions the indicator, and onDraw paints
 * both extras over the base drawing. setLive rewrites the colours kept in ButtonState, which
 * goToCheckedState and goToUnCheckedState later apply, and showIndicator replaces the mask and
 * registers the new one with the lifecycle callbacks.
 */
package velnedex.corp.sportsbook.client.ui.view.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.ui.mask.HorseTimeButtonWithIndicatorMask;
import velnedex.corp.sportsbook.client.ui.mask.RoundedCornerViewMask;

public class HorseRacingTimeRadioButton extends AnimatedRadioButton implements IHorseRacingTimeButton {

    private int mPadding;
    private int mCornerRadius;
    private float mIndicatorRadius;
    private ButtonState mState;
    private View mBottomLine;
    private HorseRacingTimeDrawable mIndicatorDrawable;
    /**
     * Kept so that masks created later by showIndicator get the same XML attributes as the first
     * one.
     */
    private AttributeSet mAttributes;
    /**
     * Starts false, which matches the rounded-corner mask set up in setUpParams; showIndicator
     * compares against it to skip swaps that change nothing.
     */
    private boolean mShowIndicator;

    public HorseRacingTimeRadioButton(Context context) {
        super(context);
    }

    public HorseRacingTimeRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorseRacingTimeRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        // setUpParams and showIndicator read these dimensions and the attribute set, so they are
        // stored before the base initialisation continues.
        mPadding = getResources().getDimensionPixelSize(R.dimen.horse_racing_time_item_padding);
        mCornerRadius = getResources().getDimensionPixelSize(R.dimen.horse_racing_time_item_corner_radius);
        mIndicatorRadius = context.getResources().getDimensionPixelOffset(R.dimen.horse_racing_time_button_indicator_radius);
        mAttributes = attrs;
        super.init(context, attrs);
    }

    @Override
    public boolean isAnimationsEnable() {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The indicator and underline are drawn after the base drawing, so they appear on top of
        // the text and background.
        super.onDraw(canvas);
        if(mShowIndicator){
            mIndicatorDrawable.draw(canvas);
        }
        if (isChecked()) {
            mBottomLine.draw(canvas);
        }
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public void setTitle(String title) {
        setText(title);
    }

    /**
     * Method is responsible for coloring text of button
     * depending on state of race
     *
     * @param live true if race is live,
*               false if is not
     */
    public void setLive(boolean live) {
        int color;
        if (live) {
            color = ContextCompat.getColor(getContext(), R.color.sb_colour_accent);
        } else {
            color = ContextCompat.getColor(getContext(), R.color.horse_racing_time_button_text);
        }
        // Checked and unchecked colours get the same value, so after this call checking the button
        // changes its font weight but not its text colour; setTextColor applies the colour
        // straight away.
        mState.setCheckedTextColor(color);
        mState.setUnCheckedTextColor(color);
        setTextColor(color);
    }

    @Override
    public void showIndicator(boolean show) {
        // Acts only when the flag changes. The default is false, so a first call with false leaves
        // the rounded-corner mask from setUpParams in place.
        if(mShowIndicator != show){
            mShowIndicator = show;
            // The old mask is unregistered before mMaskImpl is overwritten; otherwise it would
            // keep receiving lifecycle callbacks with no reference left to remove it.
            viewLifecycleCallbacksProvider.removeListener(mMaskImpl);
            if(show){
                mMaskImpl = new HorseTimeButtonWithIndicatorMask(this, mAttributes);
            } else {
                mMaskImpl = new RoundedCornerViewMask(this, mAttributes);
            }
            viewLifecycleCallbacksProvider.addListener(mMaskImpl);
            // Each new mask gets the same padding and corner radius that setUpParams gave the
            // first one.
            mMaskImpl.setPadding(mPadding, mPadding, mPadding, mPadding);
            mMaskImpl.setCornerRadius(mCornerRadius);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // Both super.setChecked and the typeface switch are skipped when the state already
        // matches, so repeated calls with the same value do nothing.
        if(isChecked() != checked){
            super.setChecked(checked);
            setTypeface(checked ? Brand.getFontStyle().getBoldFont(getContext()) : Brand.getFontStyle().getRegularFont(getContext()));
        }
    }

    @Override
    public void goToCheckedState() {
        // Only the text colour changes here; unlike goToUnCheckedState, this does not call the
        // base implementation.
        setTextColor(mState.mCheckedTextColor);
    }

    @Override
    public void goToUnCheckedState() {
        // The colour is set before the base unchecked handling runs.
        setTextColor(mState.mUnCheckedTextColor);
        super.goToUnCheckedState();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // x lies just past the right end of the centred text. Width 200, paddings 10 and 10, text
        // 60 and indicator radius 8 give 200 - (180 - 60) / 2 + 4 = 144, while the text ends at
        // 130.
        float x = getWidth() - (getWidth() - getPaddingStart() - getPaddingEnd() -
                                getPaint().measureText(String.valueOf(getText()))) / 2 + mIndicatorRadius / 2;

        // y is half the vertical space left beside the text's ascent and descent, plus one
        // indicator radius. Height 100, paddings 10 and 10, ascent 20, descent 5 and radius 8 give
        // (80 - 25) / 2 + 8 = 35.5.
        float y = (getHeight() - getPaddingTop() - getPaddingBottom() -
                    Math.abs(getPaint().ascent()) - Math.abs(getPaint().descent())) / 2 + mIndicatorRadius;
        mIndicatorDrawable.updatePosition(x, y);
    }

    @Override
    protected void setUpParams() {

        final int accentColor = ContextCompat.getColor(getContext(), R.color.sb_colour_primary);
        final int textColor = ContextCompat.getColor(getContext(), R.color.sb_colour_accent);

        mIndicatorDrawable = new HorseRacingTimeDrawable(getContext(),
                accentColor, textColor);

        // The underline view is not added to any layout. onDraw calls its draw directly on the
        // button's canvas, so its geometry comes from that canvas.
        mBottomLine = new BottomLine(getContext(), ContextCompat.getColor(getContext(),R.color.horse_racing_time_button_text));

        setPadding(mPadding, mPadding, mPadding, mPadding);
        // The first mask is the rounded-corner one, matching mShowIndicator starting false.
        mMaskImpl = new RoundedCornerViewMask(this, mAttributes);
        mMaskImpl.setPadding(mPadding, mPadding, mPadding, mPadding);
        mMaskImpl.setCornerRadius(mCornerRadius);

        mState = new ButtonState(
                ContextCompat.getColor(getContext(), R.color.sb_colour_accent),
                ContextCompat.getColor(getContext(), R.color.horse_racing_time_button_text),
                ContextCompat.getColor(getContext(), R.color.horse_racing_time_button_text_disabled),
                ContextCompat.getColor(getContext(), R.color.horse_racing_time_button_text_disabled),
                ResourcesCompat.getDrawable(getResources(), R.drawable.horse_racing_time_button_selected, null),
                ResourcesCompat.getDrawable(getResources(), R.drawable.horse_racing_time_button, null),
                ResourcesCompat.getDrawable(getResources(), R.drawable.horse_racing_time_button_disabled, null)
                );
    }

    /**
     * Holds the text colours and backgrounds for each state; only the checked and unchecked text
     * colours can change, through setLive.
     */
    static class ButtonState {
        int mCheckedTextColor;
        int mUnCheckedTextColor;
        final int mDisabledTextColor;
        final int mAnimationFillColor;
        final Drawable mDisabledBackground;
        final Drawable mUncheckedBackground;
        final Drawable mCheckedBackground;

        ButtonState(int checkedTextColor, int unCheckedTextColor, int disabledTextColor,
                    int animationFillColor, Drawable disabledBackground,
                    Drawable uncheckedBackground, Drawable checkedBackground) {
            mCheckedTextColor = checkedTextColor;
            mUnCheckedTextColor = unCheckedTextColor;
            mDisabledTextColor = disabledTextColor;
            mAnimationFillColor = animationFillColor;
            mDisabledBackground = disabledBackground;
            mUncheckedBackground = uncheckedBackground;
            mCheckedBackground = checkedBackground;
        }

        public void setCheckedTextColor(int checkedTextColor) {
            mCheckedTextColor = checkedTextColor;
        }

        public void setUnCheckedTextColor(int unCheckedTextColor) {
            mUnCheckedTextColor = unCheckedTextColor;
        }
    }

    /**
     * Inner class, so it can measure the enclosing button's text with the button's paint and
     * padding.
     */
    class BottomLine extends View {

        private float mEndX;
        private float mStartX;
        private float mY;
        private Paint mPaint = new Paint();

        public BottomLine(Context context, int strokeColor) {
            super(context);
            mPaint.setColor(strokeColor);
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(getContext().getResources().getDimension(R.dimen.horse_racing_forecast_shadow_width));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The line spans the text width plus one padding on each side, centred. Canvas width
            // 200, padding 10 and text 60 give start 60 and end 140.
            mStartX = (canvas.getWidth() - mPadding - mPadding - getPaint().measureText(String.valueOf(getText()))) / 2;
            mEndX = canvas.getWidth() - mStartX;
            // The line sits above the bottom edge by a quarter of the space left beside the text's
            // ascent and descent. Height 100, ascent 20 and descent 5 give 100 - 75 / 4 = 81.25.
            mY = canvas.getHeight() - (canvas.getHeight() - Math.abs(getPaint().ascent()) - Math.abs(getPaint().descent())) / 4;
            canvas.drawLine(mStartX, mY, mEndX, mY, mPaint);
        }
    }

}
