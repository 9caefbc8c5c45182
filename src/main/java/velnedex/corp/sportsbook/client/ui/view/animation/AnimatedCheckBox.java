/*
 * A check box whose look comes from state methods rather than a button drawable. The tick is an
 * icon-font glyph drawn as centred text. The background swaps between border drawables while a
 * rounded fill drawable grows or fades for the checked state. setChecked and setEnabled start
 * named animations only when the state actually changes, and the goTo* methods set the end state
 * directly. Drawing and window events pass through a ViewLifecycleCallbacksProvider, which gets
 * the rounded-corner mask as a listener on attach.
 */
package velnedex.corp.sportsbook.client.ui.view.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.animation.IAnimatedButton;
import velnedex.corp.sportsbook.client.ui.animation.impl.CheckBoxAnimations;
import velnedex.corp.sportsbook.client.ui.animation.utils.AnimationHolder;
import velnedex.corp.sportsbook.client.ui.drawable.AnimationDrawable;
import velnedex.corp.sportsbook.client.ui.drawable.RoundRectDrawable;
import velnedex.corp.sportsbook.client.ui.mask.RoundedCornerViewMask;
import velnedex.corp.sportsbook.client.ui.view_lifecycle.ViewLifecycleCallbacksProvider;

public class AnimatedCheckBox extends AppCompatCheckBox implements IAnimatedButton {


    /**
     * Stays false until the first touch-down or click; it is read through isAnimationsEnable.
     */
    boolean isAnimationsEnable;
    //Animation
    AnimationDrawable mAnimationDrawable;
    CheckBoxBorderDrawable mUncheckedBorder;
    CheckBoxBorderDrawable mCheckedBorder;
    CheckBoxBorderDrawable mDisabledBorder;
    /**
     * Created at declaration, so it already exists when a constructor body calls init.
     */
    ViewLifecycleCallbacksProvider viewLifecycleCallbacksProvider = new ViewLifecycleCallbacksProvider();
    /**
     * All three text colours start at 0, which is fully transparent. The glyph stays invisible
     * until a setter supplies a colour and a goTo* method applies it.
     */
    int mUnCheckedTextColor;
    int mDisabledTextColor;
    int mCheckedTextColor;
    private CheckBoxAnimations mAnimations;
    private RoundedCornerViewMask mMaskImpl;

    public AnimatedCheckBox(Context context) {
        super(context);
        init(context, null);
    }

    public AnimatedCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AnimatedCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Every constructor calls this after super. The icon font turns the check string resource into
     * the tick glyph.
     */
    protected void init(Context context, AttributeSet attrs) {
        setButtonDrawable(android.R.color.transparent); // hide the check
        Typeface typeface = ResourcesCompat.getFont(context, R.font.font_icons_reg);
        setTypeface(typeface);
        mAnimations = new CheckBoxAnimations(this);
        mMaskImpl = new RoundedCornerViewMask(this, attrs);
        setupParams(context);
    }

    protected void setupParams(Context context) {
        mUnCheckedTextColor = mCheckedTextColor = mDisabledTextColor = 0;
        setTextColor(0);
        setText(getContext().getResources().getString(R.string.gs_icon_check));
        setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStateListAnimator(null);
        }
        int backgroundColor = onCreateDefaultColor(context);
        // One drawable serves as both the unchecked and the checked border, so an alpha or colour
        // set on either applies to both.
        mUncheckedBorder = mCheckedBorder = new CheckBoxBorderDrawable(context, backgroundColor);
        mDisabledBorder = new CheckBoxBorderDrawable(context, ContextCompat.getColor(context, R.color.check_box_disabled));

        // The same dimension sets the mask's corner radius and the fill drawable's corners.
        final int buttonSize = getResources().getDimensionPixelSize(R.dimen.check_box_button_corner_radius);
        mMaskImpl.setCornerRadius((float) buttonSize);

        float sizeFactor = 1.83f;
        // The fill gets the default colour and 1.83 as both its width and height multiplier.
        setAnimationDrawable(new RoundRectDrawable.RoundRectDrawableBuilder().cornerX((float) buttonSize).cornerY((float) buttonSize).color(backgroundColor).heightMultiplier(sizeFactor).widthMultiplier(sizeFactor).build());

        // The background is cleared here; the goTo* methods install border drawables later.
        ViewCompat.setBackground(this, null);
    }

    private int onCreateDefaultColor(Context context) {
        return ContextCompat.getColor(context, R.color.check_box_bg);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is acted on: it turns animations on before the press is handled.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setAnimationsEnable(true);
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // A box that is not clickable neither enables animations nor toggles.
        if (isClickable()) {
            setAnimationsEnable(true);
            return super.performClick();
        }
        return false;
    }

    @Override
    public void setChecked(boolean checked) {
        // Equal values are ignored, so a repeated setChecked(true) starts no animation.
        if (isChecked() != checked) {
            super.setChecked(checked);
            showAnimation(checked ? "checkedAnimation" : "uncheckedAnimation");
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (isEnabled() != enabled) {
            super.setEnabled(enabled);
            showAnimation(enabled ? "enabledAnimation" : "disabledAnimation");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fill is drawn first, beneath the glyph.
        if (!isInEditMode() && mAnimationDrawable != null) {
            mAnimationDrawable.draw(canvas);
        }
        super.onDraw(viewLifecycleCallbacksProvider.onDraw(canvas));
        viewLifecycleCallbacksProvider.afterOnDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewLifecycleCallbacksProvider.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(viewLifecycleCallbacksProvider.draw(canvas));
        viewLifecycleCallbacksProvider.afterDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The mask is registered before the provider's attach call, so it takes part in that call
        // and in the draw callbacks that follow.
        viewLifecycleCallbacksProvider.addListener(mMaskImpl);
        viewLifecycleCallbacksProvider.onAttachedToWindow(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        viewLifecycleCallbacksProvider.onDetachedFromWindow();
        super.onDetachedFromWindow();
    }

    @Override
    public void invalidateDrawable(@NonNull Drawable drawable) {
        super.invalidateDrawable(drawable);
        invalidate();
    }

    public void setAnimationDrawable(AnimationDrawable drawable) {
        mAnimationDrawable = drawable;
        // Routes the drawable's invalidations to invalidateDrawable, which calls invalidate
        // because the fill is not the view's background.
        mAnimationDrawable.setCallback(this);
    }

    @Override
    public void goToEnabledState() {
        if (isChecked()) {
            goToCheckedState();
        } else {
            goToUnCheckedState();
        }
    }

    @Override
    public void goToDisableState() {
        // Hides the shared border, then installs the disabled border and text colour. If there is
        // no disabled border, only the hiding happens.
        if (uncheckedBackground() != null) {
            uncheckedBackground().setAlpha(0);
            if (disabledBackground() != null) {
                ViewCompat.setBackground(this, disabledBackground());
                setTextColor(disabledTextColor());
            }
        }
    }

    @Override
    public void goToUnCheckedState() {
        // Collapses the fill to alpha 0 and scale 0, shows the border at full alpha and applies
        // the unchecked text colour. A disabled box then takes the disabled look on top.
        if (uncheckedBackground() != null) {
            animationDrawable().setAlpha(0);
            animationDrawable().setScaleX(0.0F);
            animationDrawable().setScaleY(0.0F);
            if (uncheckedBackground() != null) {
                uncheckedBackground().setAlpha(255);
                ViewCompat.setBackground(this, uncheckedBackground());
            }
            setTextColor(unCheckedTextColor());
        }
        if (!isEnabled()) {
            goToDisableState();
        }
    }

    @Override
    public void goToCheckedState() {
        // Restores the fill to full alpha and scale 1 over the border and applies the checked text
        // colour.
        if (animationDrawable() != null) {
            animationDrawable().setAlpha(255);
            animationDrawable().setScaleX(1.0F);
            animationDrawable().setScaleY(1.0F);
            if (checkedBackground() != null) {
                checkedBackground().setAlpha(255);
                ViewCompat.setBackground(this, checkedBackground());
            }
            setTextColor(checkedTextColor());
        }
    }

    @Override
    public AnimationHolder animations() {
        return mAnimations;
    }

    @Override
    public AnimationDrawable animationDrawable() {
        return mAnimationDrawable;
    }

    @Override
    public int unCheckedTextColor() {
        return mUnCheckedTextColor;
    }

    @Override
    public int checkedTextColor() {
        return mCheckedTextColor;
    }

    @Override
    public int disabledTextColor() {
        return mDisabledTextColor;
    }

    @Override
    public Drawable uncheckedBackground() {
        return mUncheckedBorder;
    }

    @Override
    public Drawable checkedBackground() {
        return mCheckedBorder;
    }

    @Override
    public Drawable disabledBackground() {
        return mDisabledBorder;
    }

    @Override
    public boolean isAnimationsEnable() {
        return isAnimationsEnable;
    }

    @Override
    public void setAnimationsEnable(boolean enable) {
        isAnimationsEnable = enable;
    }

    /**
     * The text colour setters only store a value; it shows at the next goTo* call.
     */
    public void setCheckedTextColor(int color) {
        mCheckedTextColor = color;
    }

    public void setUnCheckedTextColor(int color) {
        mUnCheckedTextColor = color;
    }

    /**
     * Recolours the shared unchecked and checked border and the fill; the disabled border keeps
     * its colour.
     */
    public void setBorderColor(@ColorInt int color) {
        mUncheckedBorder.setColor(color);
        mAnimationDrawable.setColor(color);
    }

}
