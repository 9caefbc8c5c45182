/*
 * Defines a button with a rounded shape background whose fill, optional stroke and text color
 * follow the pressed and enabled states. init reads colors from XML attributes and captures the
 * background as a GradientDrawable template. When colors are given, it builds a StateListDrawable
 * from three mutated copies of that template plus a ColorStateList for the text. Subclasses can
 * call the protected setters later to recolor the same shape.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.client.ui.view.animation.AnimatedButton;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Button whose background and text colors depend on its state.
 * With normal-pressed-disabled state
 * */
public class RoundedButton extends AnimatedButton {

    private GradientDrawable backgroundDrawable;
    private int strokeWidth;

    public RoundedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedButton);
        final int normalColor = a.getColor(R.styleable.RoundedButton_normalBackgroundColor, 0);
        // A missing backgroundDrawable attribute yields -1 and falls back to the default shape
        // resource. Missing colors yield 0, which this class treats as unset throughout, so a
        // color value of 0 behaves as no color.
        final int backgroundDrawable = a.getResourceId(R.styleable.RoundedButton_backgroundDrawable, -1);
        final int pressedColor = a.getColor(R.styleable.RoundedButton_pressedBackgroundColor, 0);
        final int disabledColor = a.getColor(R.styleable.RoundedButton_disabledBackgroundColor, 0);
        final int normalTextColor = a.getColor(R.styleable.RoundedButton_normalTextColor, 0);
        final int pressedTextColor = a.getColor(R.styleable.RoundedButton_pressedTextColor, 0);
        a.recycle();

        setBackgroundResource(backgroundDrawable == -1 ? R.drawable.button_colour3 : backgroundDrawable);
        // The cast requires the chosen resource to inflate to a GradientDrawable. This captured
        // shape is the template every later state copy is cloned from.
        this.backgroundDrawable = (GradientDrawable)getBackground();
        // One dp in pixels, used as the width of any per-state stroke.
        this.strokeWidth = UiTools.getPixelForDp(getContext(), 1f);

        // Background states are built only when a normal color is given. Pressed falls back to
        // normal, and a disabled color of 0 is replaced with normal in setBackgroundColors.
        if (normalColor != 0) {
            setBackgroundColors(normalColor , pressedColor == 0  ? normalColor : pressedColor, disabledColor);
        }

        if (normalTextColor != 0) {
            // Text colors are applied only when a normal text color is given; a missing pressed
            // text color reuses the normal one.
            setTextColors(normalTextColor, pressedTextColor == 0  ? normalTextColor: pressedTextColor);
        }
    }

    /**
     * Apply Colors for Button. Color depending on the state.
     * @param normal - normal(enable) color.
     * @param pressed - pressed(active) color.
     * @param disabled - disabled color.
     */
    protected void setBackgroundColors(@ColorInt int normal, @ColorInt int pressed, @ColorInt int disabled) {
        // Null strokes leave each copy with whatever stroke the template shape already has.
        setBackgroundColors(normal,null, pressed, null, disabled, null);
    }

    /**
     * Apply Colors for Button background and stroke. Background Color and Stroke Color depending on the state.
     * @param normal - normal(enable) color.
     * @param pressed - pressed(active) color.
     * @param disabled - disabled color.
     */
    protected void setBackgroundColors(@ColorInt int normal, @Nullable @ColorInt Integer normalStroke,
                                       @ColorInt int pressed, @Nullable @ColorInt Integer pressedStroke,
                                       @ColorInt int disabled, @Nullable @ColorInt Integer disabledStroke) {
        // Nothing to clone when no template was captured.
        if (backgroundDrawable == null) {
            return;
        }

        if (disabled == 0) {
            // For example, a normal color of red with disabled 0 makes the disabled state red as
            // well.
            disabled = normal;
        }

        // setBackground exists from API 16; older releases use the deprecated equivalent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(selectorBackgroundColor(backgroundDrawable, normal, normalStroke, pressed, pressedStroke, disabled, disabledStroke));
        } else {
            setBackgroundDrawable(selectorBackgroundColor(backgroundDrawable, normal, normalStroke, pressed, pressedStroke, disabled, disabledStroke));
        }
    }

    /**
     * set TextColor for Button. Color depending on the state.
     * @param normal - normal(enable) color.
     * @param pressed - pressed(active) color.
     */
    protected void setTextColors(@ColorInt int normal, @ColorInt int pressed) {
        setTextColor(selectorText(normal, pressed));
    }

    private StateListDrawable selectorBackgroundColor(@Nonnull GradientDrawable shapeDrawable,
                                                      @ColorInt int normal,
                                                      @Nullable @ColorInt Integer normalStroke,
                                                      @ColorInt int pressed,
                                                      @Nullable @ColorInt Integer pressedStroke,
                                                      @ColorInt int disabled,
                                                      @Nullable @ColorInt Integer disabledStroke) {
        // pressed
        StateListDrawable bg = new StateListDrawable();
        // newDrawable().mutate() gives each copy its own state, so recoloring one copy changes
        // neither the template nor the other copies.
        Drawable pressedDrawable = shapeDrawable.getConstantState().newDrawable().mutate();
        ((GradientDrawable)pressedDrawable).setColor(pressed);
        if (pressedStroke != null) ((GradientDrawable)pressedDrawable).setStroke(strokeWidth, pressedStroke);
        // StateListDrawable picks the first entry whose states match, so a button that is both
        // pressed and disabled shows this pressed copy.
        bg.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        // disabled
        Drawable disabledDrawable = shapeDrawable.getConstantState().newDrawable().mutate();
        ((GradientDrawable)disabledDrawable).setColor(disabled);
        if (disabledStroke != null) ((GradientDrawable)disabledDrawable).setStroke(strokeWidth, disabledStroke);
        // The negated attribute matches whenever the view is not enabled.
        bg.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);
        // normal
        Drawable normalDrawable = shapeDrawable.getConstantState().newDrawable().mutate();
        ((GradientDrawable)normalDrawable).setColor(normal);
        if (normalStroke != null) ((GradientDrawable)normalDrawable).setStroke(strokeWidth, normalStroke);
        // The empty state set matches anything, so it must stay last as the fallback.
        bg.addState(new int[]{}, normalDrawable);
        return bg;
    }

    @Nonnull
    private ColorStateList selectorText(@ColorInt int normal, @ColorInt int pressed) {
        // ColorStateList also takes the first matching spec, so the pressed entry must come before
        // the empty default.
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed}, // pressed
                        new int[]{}  // default
                },
                new int[] {
                        pressed,
                        normal
                }
        );
    }
}
