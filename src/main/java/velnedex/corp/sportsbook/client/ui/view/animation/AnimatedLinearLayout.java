/*
 * A LinearLayout that plays a touch-driven fill animation behind its content and then erases part
 * of its finished drawing with a rounded-corner mask. init builds a FillUpFromCenterDrawable from
 * the gradient resource and hands it to a BaseButtonAnimationHandler, which onTouchEvent drives
 * forward on press and backward on release. onDraw lets the handler paint first. draw() then lays
 * the mask bitmap over the whole result with the CLEAR transfer mode. The mask depends on both the
 * view size and cornerRadius, so onSizeChanged and setMaskCornerRadius each rebuild it.
 */
package velnedex.corp.sportsbook.client.ui.view.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.client.ui.animation.AnimationHandler;
import velnedex.corp.sportsbook.client.ui.animation.BaseButtonAnimationHandler;
import velnedex.corp.sportsbook.client.ui.drawable.AnimationDrawable;
import velnedex.corp.sportsbook.client.ui.drawable.FillUpFromCenterDrawable;

public class AnimatedLinearLayout extends LinearLayout {

    private AnimationHandler animationHandler;
    private Paint maskPaint;
    private float cornerRadius;
    private Bitmap maskBitmap;

    public AnimatedLinearLayout(Context context) {
        super(context);
        init();
    }

    public AnimatedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnimatedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press starts the forward animation, and release or cancel starts the reverse
                // one; the result still comes from super, so normal click handling is unchanged.
                animationHandler.showAnimation();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                animationHandler.showReverseAnimation();
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isInEditMode()) {
            // The handler paints before super.onDraw, so the animated fill sits beneath the
            // layout's own drawing and its children.
            animationHandler.draw(canvas);
        }
        super.onDraw(canvas);
    }

    private void init() {
        if (isInEditMode())
            return;
        Drawable imgDrawable = ContextCompat.getDrawable(getContext(), R.drawable.gradient);
        AnimationDrawable drawable = new FillUpFromCenterDrawable.FillUpFromCenterDrawableBuilder()
            .drawable(imgDrawable)
            .build();
        // Invalidations from the drawable arrive at invalidateDrawable below, which calls
        // invalidate so each animation frame is redrawn.
        drawable.setCallback(this);
        animationHandler = new BaseButtonAnimationHandler(this, drawable);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up this removes the default state list animator, so pressing plays
            // only the custom fill animation.
            setStateListAnimator(null);
        }
        setMaskCornerRadius(getResources().getDimension(R.dimen.rounded_button_corner_radius));

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // LinearLayout skips onDraw by default; without this the handler's fill would never be
        // painted.
        setWillNotDraw(false);
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        super.invalidateDrawable(drawable);
        invalidate();
    }

    public void setMaskCornerRadius(float radius) {
        this.cornerRadius = radius;
        // The mask is rebuilt here only once onSizeChanged has created one, which avoids building
        // a bitmap before the view has a size.
        if (maskBitmap != null) {
            maskBitmap = UiTools.getMaskBitmap(getWidth(), getHeight(), cornerRadius);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        maskBitmap = UiTools.getMaskBitmap(w, h, cornerRadius);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Drawn after super.draw, so the CLEAR paint affects the background, the fill and the
        // children together.
        canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
    }
}
