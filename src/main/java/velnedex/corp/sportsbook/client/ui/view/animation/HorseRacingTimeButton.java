/*
 * An AnimatedButton for a time slot that switches between a normal look and an indicator look,
 * each a pair of text colour and background. When the indicator is shown, a two-circle badge from
 * HorseRacingTimeDrawable is also painted over the button. showIndicator flips the flag and the
 * state together. switchState applies a state's colour and background only when it differs from
 * the current one.
 */
package velnedex.corp.sportsbook.client.ui.view.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;

import velnedex.corp.sportsbook.client.R;

public class HorseRacingTimeButton extends AnimatedButton implements IHorseRacingTimeButton {
    private Drawable mIndicatorDrawable;
    private ButtonState mStateCurrent;
    private ButtonState mStateNormal;
    private ButtonState mStateIndicator;

    private AttributeSet mAttributes;
    private boolean mShowIndicator;
    private int mPadding;

    public HorseRacingTimeButton(Context context) {
        super(context);
    }

    public HorseRacingTimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorseRacingTimeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(Context context, AttributeSet attrs) {
        // These fields are assigned before super.init so they are already set while the superclass
        // initialises.
        mPadding = getResources().getDimensionPixelSize(R.dimen.horse_racing_time_item_padding);
        mAttributes = attrs;
        super.init(context, attrs);

        int primaryColor = ContextCompat.getColor(context, R.color.sb_colour_primary);
        int accentColor = ContextCompat.getColor(context, R.color.sb_colour_accent);
        // The primary colour becomes the badge's centre and the accent colour its outer ring.
        mIndicatorDrawable = new HorseRacingTimeDrawable(context, primaryColor, accentColor);
        int textPadding = context.getResources().getDimensionPixelSize(R.dimen.horse_racing_time_item_text_padding);
        // The same text padding is applied to all four sides.
        setPadding(textPadding, textPadding, textPadding, textPadding);

        mStateNormal = new ButtonState(
                ContextCompat.getColor(getContext(), R.color.horse_racing_meeting_item_text_color),
                ResourcesCompat.getDrawable(getResources(), R.drawable.horse_racing_time_button, null));
        mStateIndicator = new ButtonState(
                ContextCompat.getColor(getContext(), R.color.horse_racing_meeting_item_text_color_indicator),
                ResourcesCompat.getDrawable(getResources(), R.drawable.horse_racing_time_indicator_button, null));
        // mStateCurrent is still null at this point, so the normal state is always applied on
        // creation.
        switchState(mStateNormal);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowIndicator) {
            // The badge is drawn after the text. No position is ever passed to it here, so it sits
            // in the top-right corner.
            mIndicatorDrawable.draw(canvas);
        }
    }

    @Override
    public void setTitle(String title) {
        setText(title);
    }

    @Override
    public void showIndicator(boolean show) {
        // A repeated call with the same value does nothing, which avoids resetting the background.
        if (mShowIndicator == show) {
            return;
        }

        mShowIndicator = show;
        switchState(show ? mStateIndicator : mStateNormal);
    }

    private void switchState(ButtonState buttonState) {
        // States are compared by identity; only the two instances built in init are ever passed.
        if (mStateCurrent == buttonState) {
            return;
        }

        mStateCurrent = buttonState;
        setTextColor(mStateCurrent.mTextColor);
        ViewCompat.setBackground(HorseRacingTimeButton.this, mStateCurrent.mBackgroundDrawable);
        invalidate();
    }

    /**
     * An immutable pair of a text colour and a background. The same drawable instance is reused
     * every time its state is applied.
     */
    class ButtonState {
        final int mTextColor;
        final Drawable mBackgroundDrawable;

        public ButtonState(int textColor, Drawable backgroundDrawable) {
            mTextColor = textColor;
            mBackgroundDrawable = backgroundDrawable;
        }
    }
}
