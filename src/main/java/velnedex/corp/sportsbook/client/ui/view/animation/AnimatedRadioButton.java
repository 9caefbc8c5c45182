/*
 * Base class for radio buttons whose checked, unchecked and disabled looks are animated and whose
 * drawing passes through a rounded-corner mask. init reads colours and backgrounds from the
 * AnimatedRadioButton styleable, builds the RadioButtonAnimations holder and the mask, and lets
 * the subclass set its starting look through setUpParams. Changes to checked or enabled state
 * trigger a named animation. The goTo*State methods apply the final look of each state directly. A
 * ViewLifecycleCallbacksProvider sits in the draw, size and attach paths so the mask, registered
 * on attach, can alter or post-process the canvas.
 */
package velnedex.corp.sportsbook.client.ui.view.animation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.animation.IAnimatedButton;
import velnedex.corp.sportsbook.client.ui.animation.impl.RadioButtonAnimations;
import velnedex.corp.sportsbook.client.ui.animation.utils.AnimationHolder;
import velnedex.corp.sportsbook.client.ui.drawable.AnimationDrawable;
import velnedex.corp.sportsbook.client.ui.mask.RoundedCornerViewMask;
import velnedex.corp.sportsbook.client.ui.view.BaseRadioButton;
import velnedex.corp.sportsbook.client.ui.view_lifecycle.ViewLifecycleCallbacksProvider;

public abstract class AnimatedRadioButton  extends BaseRadioButton implements IAnimatedButton {

    private RadioButtonAnimations mAnimations;
    protected RoundedCornerViewMask mMaskImpl;
    /**
     * Relays draw, size and attach events to its listeners; onAttachedToWindow registers the mask
     * as one of them.
     */
    ViewLifecycleCallbacksProvider viewLifecycleCallbacksProvider = new ViewLifecycleCallbacksProvider();

    /**
     * A text colour of 0 means unset: goToUnCheckedState and goToCheckedState skip setTextColor
     * when the value is 0.
     */
    int mUnCheckedTextColor;
    int mCheckedTextColor;
    int mDisabledTextColor;
    int mAnimationFillColor;

    Drawable mUncheckedBackground;
    Drawable mCheckedBackground;
    Drawable mDisabledBackground;

    AnimationDrawable mAnimationDrawable;

    /**
     * Set to true on a touch down or a click; no shown code in this class sets it back to false.
     */
    boolean isAnimationsEnable;

    public AnimatedRadioButton(Context context) {
        super(context);
    }

    public AnimatedRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnimatedRadioButton);
        mUnCheckedTextColor = a.getColor(R.styleable.AnimatedRadioButton_buttonUnCheckedTitleColor, 0);
        // Checked and disabled title colours fall back to the unchecked one, so a style that sets
        // only buttonUnCheckedTitleColor uses that colour in all three states.
        mCheckedTextColor = a.getColor(R.styleable.AnimatedRadioButton_buttonCheckedTitleColor, mUnCheckedTextColor);
        mDisabledTextColor = a.getColor(R.styleable.AnimatedRadioButton_buttonDisabledTitleColor, mUnCheckedTextColor);
        mAnimationFillColor = a.getColor(R.styleable.AnimatedRadioButton_buttonAnimationFillColor, ContextCompat.getColor(getContext(), R.color.filter_button_fill_effect_color));
        mCheckedBackground = a.getDrawable(R.styleable.AnimatedRadioButton_buttonCheckedBackground);
        mUncheckedBackground = a.getDrawable(R.styleable.AnimatedRadioButton_buttonUnCheckedBackground);
        mDisabledBackground = a.getDrawable(R.styleable.AnimatedRadioButton_buttonDisabledBackground);
        a.recycle();


        mAnimations = new RadioButtonAnimations(this);
        mMaskImpl = new RoundedCornerViewMask(this, attrs);
        // This runs after the attributes are read but before the fallbacks below, so a subclass
        // sees a null checked or disabled background when the style left it out.
        this.setUpParams();

        // Fallbacks chain from disabled to checked to unchecked: if only the unchecked background
        // is given, all three states share it.
        if (mCheckedBackground == null) {
            mCheckedBackground = mUncheckedBackground;
        }

        if (mDisabledBackground == null) {
            mDisabledBackground = mCheckedBackground;
        }

    }

    /**
     * Called once from init to apply the starting text colour, background and fill drawable.
     */
    protected abstract void setUpParams();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only a real touch turns animations on, so state changes made in code before any
            // interaction can be told apart by isAnimationsEnable.
            setAnimationsEnable(true);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        setAnimationsEnable(true);
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        // Nothing happens when the state is unchanged, so setting the same value again starts no
        // animation.
        if (isChecked() != checked) {
            super.setChecked(checked);
            if (showCheckAnimation()) {
                if (checked) {
                    showAnimation("checkedAnimation");
                } else {
                    showAnimation("uncheckedAnimation");
                }
            }
        }
    }

    /**
     * Subclasses return false to change the checked state without a check animation.
     */
    public boolean showCheckAnimation() {
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Unlike setChecked, the enabled animation is not gated by showCheckAnimation.
        if (isEnabled() != enabled) {
            super.setEnabled(enabled);
            if (enabled) {
                showAnimation("enabledAnimation");
            } else {
                showAnimation("disabledAnimation");
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fill drawable is painted first, so the text from super.onDraw appears on top of it.
        if (!isInEditMode() && mAnimationDrawable != null) {
            mAnimationDrawable.draw(canvas);
        }
        // The provider may return a different canvas for super to draw into; afterOnDraw then
        // receives the original canvas so listeners can finish the frame.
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
        // This follows the same pattern as onDraw, but around the full draw pass, which includes
        // the background.
        super.draw(viewLifecycleCallbacksProvider.draw(canvas));
        viewLifecycleCallbacksProvider.afterDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The mask is added on each attach; the provider is then told which view it now serves.
        viewLifecycleCallbacksProvider.addListener(mMaskImpl);
        viewLifecycleCallbacksProvider.onAttachedToWindow(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Listeners are notified before super so they can release resources while the view is
        // still attached.
        viewLifecycleCallbacksProvider.onDetachedFromWindow();
        super.onDetachedFromWindow();
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        super.invalidateDrawable(drawable);
        invalidate();
    }

    public void setAnimationDrawable(AnimationDrawable animationDrawable) {
        mAnimationDrawable = animationDrawable;
        // Invalidations from the drawable then reach invalidateDrawable below, which redraws the
        // view.
        animationDrawable.setCallback(this);
    }

    @Override
    public void goToDisableState() {
        // Alpha 0 hides the fill. Because of the fallbacks in init, disabledBackground is non-null
        // whenever any of the three backgrounds was styled, and only then is the disabled text
        // colour applied.
        if (animationDrawable() != null) {
            animationDrawable().setAlpha(0);
            if (disabledBackground() != null) {
                ViewCompat.setBackground(this, disabledBackground());
                setTextColor(disabledTextColor());
            }
        }
    }

    @Override
    public void goToEnabledState() {
        // The enabled look depends on the checked state, so re-enabling restores whichever of the
        // two looks applies.
        if (isChecked()) {
            goToCheckedState();
        } else {
            goToUnCheckedState();
        }
    }

    @Override
    public void goToUnCheckedState() {
        if (animationDrawable() != null) {
            animationDrawable().setAlpha(0);
            if (uncheckedBackground() != null) {
                ViewCompat.setBackground(this, uncheckedBackground());
            }
            // Because 0 is treated as unset, a fully transparent colour can never be applied here.
            if (unCheckedTextColor() != 0) {
                setTextColor(unCheckedTextColor());
            }
        }
        // A disabled button shows the disabled look even after it is reset to unchecked.
        if (!isEnabled()) {
            goToDisableState();
        }
    }

    @Override
    public void goToCheckedState() {
        if (animationDrawable() != null) {
            // Full alpha at scale 1 is the resting end of the fill animation. Unlike the unchecked
            // path, this method does not check isEnabled.
            animationDrawable().setAlpha(255);
            animationDrawable().setScaleX(1);
            animationDrawable().setScaleY(1);
            if (checkedBackground() != null) {
                ViewCompat.setBackground(this, checkedBackground());
            }
            if (checkedTextColor() != 0) {
                setTextColor(checkedTextColor());
            }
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
        return mUncheckedBackground;
    }

    @Override
    public Drawable checkedBackground() {
        return mCheckedBackground;
    }

    @Override
    public Drawable disabledBackground() {
        return mDisabledBackground;
    }

    @Override
    public boolean isAnimationsEnable() {
        return isAnimationsEnable;
    }

    @Override
    public void setAnimationsEnable(boolean animationsEnable) {
        isAnimationsEnable = animationsEnable;
    }
}
