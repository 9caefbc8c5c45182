/*
 * A concrete AnimatedRadioButton for filter choices. It starts in the unchecked look with a
 * round-rect fill drawable in the styled fill colour, and its text turns bold when checked and
 * regular when unchecked, using the brand's fonts.
 */
package velnedex.corp.sportsbook.client.ui.view.animation;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.view.ViewCompat;

import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.ui.drawable.RoundRectDrawable;

public class FilterAnimatedRadioButton extends AnimatedRadioButton {

    public FilterAnimatedRadioButton(Context context) {
        super(context);
    }

    public FilterAnimatedRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterAnimatedRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setUpParams() {
        // Runs inside the base init before the background fallbacks, so only unchecked values are
        // used here.
        setTextColor(mUnCheckedTextColor);
        ViewCompat.setBackground(this, (mUncheckedBackground));
        // Registering the fill through setAnimationDrawable also sets the view as the drawable's
        // callback.
        setAnimationDrawable(new RoundRectDrawable.RoundRectDrawableBuilder().color(mAnimationFillColor).build());
    }

    @Override
    public void setChecked(boolean checked) {
        if (isChecked() != checked) {
            // The base setChecked runs first, so any check animation starts before the typeface
            // changes.
            super.setChecked(checked);
            setTypeface(checked ? Brand.getFontStyle().getBoldFont(getContext()) : Brand.getFontStyle().getRegularFont(getContext()));
        }
    }
}
