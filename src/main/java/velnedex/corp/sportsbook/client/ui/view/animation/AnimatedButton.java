/*
 * A button that plays named press and release animations from its animation holder and paints an
 * AnimationDrawable beneath its text. Touch events pick the animation. showAnimation starts it at
 * once or chains it after a press or release animation that is already running. The draw, size and
 * window overrides pass each canvas and event through a ViewLifecycleCallbacksProvider.
 */
package velnedex.corp.sportsbook.client.ui.view.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import velnedex.corp.sportsbook.client.ui.animation.IAnimatedButton;
import velnedex.corp.sportsbook.client.ui.animation.impl.BaseButtonAnimations;
import velnedex.corp.sportsbook.client.ui.animation.utils.AnimationHolder;
import velnedex.corp.sportsbook.client.ui.drawable.AnimationDrawable;
import velnedex.corp.sportsbook.client.ui.view.BaseButton;
import velnedex.corp.sportsbook.client.ui.view_lifecycle.ViewLifecycleCallbacksProvider;

public class AnimatedButton extends BaseButton implements IAnimatedButton {


    //Animation
    protected BaseButtonAnimations mAnimations;
    private AnimationDrawable mAnimationDrawable;
    private ViewLifecycleCallbacksProvider viewLifecycleCallbacksProvider;

    public AnimatedButton(Context context) {
        super(context);
    }

    public AnimatedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        viewLifecycleCallbacksProvider = new ViewLifecycleCallbacksProvider();
        mAnimations = new BaseButtonAnimations(this);
        getPaint().setAntiAlias(true);
        setStateListAnimator(null);
        mAnimationDrawable = new AnimationDrawable.Builder().build();
        // With this view as callback, invalidations from the drawable arrive in invalidateDrawable
        // below.
        mAnimationDrawable.setCallback(this);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled button plays no animation but still gets the default touch handling.
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                showAnimation("pressedAnimation");
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                showAnimation("unpressedAnimation");
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void showAnimation(final String animationName) {
        // Null when called before init has created the holder.
        if (animations() == null) {
            return;
        }

        // On a quick tap, UP can arrive while the press animation still runs. The release
        // animation then starts from that animation's end callback instead of cutting it short.
        if (animations().isRunning("pressedAnimation")) {
            addPendingAnimation(animationName, "pressedAnimation");
        } else if (animations().isRunning("unpressedAnimation")) {
            addPendingAnimation(animationName, "unpressedAnimation");
        } else {
            animations().animation(animationName).start();
        }
    }

    private void addPendingAnimation(final String animationName, String key) {
        // The listener is attached to the running animator and starts animationName when that
        // animator ends.
        animations().get(key).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animations().animation(animationName).start();
            }
        });
    }

    @Override
    public boolean isAnimationsEnable() {
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn before super.onDraw so the animation sits beneath the text.
        if (!isInEditMode() && mAnimationDrawable != null) {
            mAnimationDrawable.draw(canvas);
        }
        // The provider may return a different canvas for the text pass; its after-callback
        // receives the original canvas.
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
        // View.invalidateDrawable redraws only drawables the view recognises. Calling invalidate()
        // makes frames of this animation drawable, which is not a background, appear.
        invalidate();
    }

    @Override
    public AnimationHolder animations() {
        return mAnimations;
    }

    @Override
    public AnimationDrawable animationDrawable() {
        return mAnimationDrawable;
    }

}
