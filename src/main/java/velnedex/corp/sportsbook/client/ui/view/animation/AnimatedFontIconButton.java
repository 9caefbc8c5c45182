/*
 * An AnimatedButton that uses FontIconAnimations for its named animations and draws its text in
 * the icon font.
 */
package velnedex.corp.sportsbook.client.ui.view.animation;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.core.content.res.ResourcesCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.animation.impl.FontIconAnimations;

/////////////////////////////////////////////////////////////////////////////////////////////////
// AnimatedFontIconButton that built on top of FontIconAnimations
/////////////////////////////////////////////////////////////////////////////////////////////////

public class AnimatedFontIconButton extends AnimatedButton {

    public AnimatedFontIconButton(Context context) {
        super(context);
    }

    public AnimatedFontIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedFontIconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        // super.init runs first because it builds the provider and drawable. It also creates
        // BaseButtonAnimations, which are replaced here, so animations() and showAnimation use
        // FontIconAnimations. The icon font makes the text draw as glyphs.
        super.init(context, attrs);
        mAnimations = new FontIconAnimations(this);
        Typeface typeface = ResourcesCompat.getFont(context, R.font.font_icons_reg);
        setTypeface(typeface);
    }
}
