/*
 * Draws a full-screen dimmed layer with a transparent hole over a target rectangle. The
 * constructor measures the target against the screen once and chooses a padded rounded rectangle
 * or an oval, computing a default padding and radius; configuration can override the paddings,
 * color and opacity. fadeIn and fadeOut animate the layer's alpha. Each animation frame redraws
 * through onDraw, which repaints an offscreen bitmap, cuts the hole with a clearing paint and
 * copies the bitmap onto the view.
 */
package abbi.io.abbisdk;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * Draws a dimmed overlay with a transparent spotlight cut out around a target area
 */
public class SpotlightView extends View {
    private Rect targetRect;
    private float animatedAlpha = 0f;
    private Paint clearPaint;
    private int screenWidth;
    private int screenHeight;
    private boolean isRoundRect;
    private int targetWidth;
    private int targetHeight;
    private int defaultPadding;
    private int defaultRadius;
    /**
     * Field initializers run after the View constructor, so getContext() is already valid here,
     * and before the constructor body, which relies on this value in computePadding.
     */
    private int minCornerRadius = ViewUtils2.dpToPx(getContext(), 8);
    private Integer horizontalPadding = null;
    private Integer verticalPadding = null;
    private Canvas overlayCanvas;
    private Bitmap overlayBitmap;
    private String overlayOpacity;
    private float maxAlpha;
    private boolean enabled;
    private String highlightColor;
    private int bitmapWidth;
    private int bitmapHeight;

    public SpotlightView(Context context, Rect targetRect, int bitmapWidth, int bitmapHeight, WidgetConfig config, boolean isEnabled) {
        super(context);
        this.enabled = isEnabled;
        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT); // Цвет не важен, прозрачность — ключ
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR)); // Очистка
        clearPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        Point point = ViewUtils2.getScreenSize();
        this.screenWidth = point.x;
        this.screenHeight = point.y;
        this.targetRect = targetRect;
        this.bitmapWidth = bitmapWidth;
        this.bitmapHeight = bitmapHeight;
        this.targetWidth = this.targetRect.right - this.targetRect.left;
        this.targetHeight = this.targetRect.bottom - this.targetRect.top;
        this.isRoundRect = isRoundShape(targetWidth, targetHeight, screenWidth, screenHeight);
        this.defaultPadding = computePadding(targetWidth, targetHeight);
        this.defaultRadius = computeRadius(new RectF(targetRect.left, targetRect.top, targetRect.right, targetRect.bottom));
        if(config != null) {
            this.horizontalPadding = config.getHorizontalPadding();
            this.verticalPadding = config.getVerticalPadding();
            this.highlightColor = config.getHighlightColor();
            this.overlayOpacity = config.getOverlayOpacity();
        }
        // Opacity arrives as a string and is parsed as a float, so a non-numeric value makes the
        // constructor throw; without configuration the opacity is 0.2.
        this.maxAlpha = this.overlayOpacity != null ? Float.parseFloat(this.overlayOpacity) : 0.2f;
    }

    /**
     * Uses a twentieth of the shorter side but never less than 8 dp; a 200 by 50 px target gives 2
     * px, which is raised to 8 dp.
     */
    private int computePadding(int targetWidth, int targetHeight) {
        int smallestSide = Math.min(targetWidth, targetHeight);
        int padding = smallestSide / 20;
        // Clamp it to the minimum padding
        int cornerPadding = padding >= minCornerRadius ? padding : minCornerRadius;;
        return cornerPadding;
    }

    /**
     * Returns the larger half-dimension times the square root of two; a 100 by 60 target gives 50
     * times 1.414, truncated to 70.
     */
    private int computeRadius(RectF rect) {
        int halfWidth = (int)rect.width() / 2;
        int halfHeight = (int)rect.height() / 2;
        return (int)(Math.max(halfWidth, halfHeight) * (Math.sqrt(2)/2) * 2);
    }

    /**
     * Animates animatedAlpha over 500 ms and invalidates on every frame, so onDraw repaints the
     * overlay with each new value.
     */
    private void animateAlpha(float from, float to) {
        ValueAnimator animator = ObjectAnimator.ofFloat(from, to);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedAlpha = (float) animation.getAnimatedValue();
                invalidate(); // Trigger redraw
            }
        });
        animator.start();
    }

    /**
     * Any target whose average side exceeds 40% of the screen's shorter side gets a rounded
     * rectangle. Otherwise, a target whose sides differ by less than about 20%, or whose average
     * is under 40 dp, gets an oval, and any other target gets a rounded rectangle. With a 1080 px
     * shorter side the limit is 432 px. A 200 by 50 target is then a rounded rectangle, since it
     * is neither near square nor, where 40 dp is 105 px, too small.
     */
    private boolean isRoundShape(int targetWidth, int targetHeight, int screenWidth, int screenHeight) {
        int approxAvgSize = (targetWidth + targetHeight) / 2;
        int screenMinSize = Math.min(screenWidth, screenHeight);
        int bigSize = screenMinSize / 10 * 4;
        if(approxAvgSize > bigSize) {
            return true;
        }
        int approxSmallSize = ViewUtils2.dpToPx(getContext(), 40);
        if((targetWidth * 1.2 > targetHeight) && (targetHeight > targetWidth * 0.8)) {
            return false;
        }
        if((targetHeight * 1.2 > targetWidth) && (targetWidth > targetHeight * 0.8)) {
            return false;
        }
        if(approxAvgSize < approxSmallSize) {
            return false;
        }
        return true;
    }
    public void fadeIn() {
        animateAlpha(0f, maxAlpha);
    }

    public void fadeOut() {
        animateAlpha(maxAlpha, 0f);
    }

    public Rect getRect() {
        return targetRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(!enabled) {
            return;
        }
        // The bitmap is allocated on the first draw and reused afterwards, sized from the
        // constructor's bitmap dimensions rather than the view's size.
        if (overlayBitmap == null || canvas == null) {
            if (overlayBitmap != null) {
                overlayBitmap.recycle();
            }
            // Create bitmap only if needed
            overlayBitmap = Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight, Bitmap.Config.ARGB_8888);
            overlayCanvas = new Canvas(overlayBitmap);
        }
        // Clear previous frame
        overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Draw semi-transparent background
        int overlayColor = BubbleColors.overlayColor;
        // Only a configured highlight color takes the animated alpha; the default overlay color,
        // also used when parsing fails, ignores the fade.
        try {
            overlayColor = this.highlightColor != null ? ViewUtils2.withAlpha(Color.parseColor(this.highlightColor), animatedAlpha) : BubbleColors.overlayColor;
        } catch (Exception e) {}
        overlayCanvas.drawColor(overlayColor);
        if(this.isRoundRect) {
            int updHorizontalPadding = this.horizontalPadding != null ? this.horizontalPadding : this.defaultPadding;
            int updVerticalPadding = this.verticalPadding != null ? this.verticalPadding : this.defaultPadding;
            // Padding is used on an axis only when the padded hole stays inside the screen. A
            // target at left 10 with 21 px padding gets none horizontally, so the hole starts at
            // 10 with a zero corner radius on that axis.
            boolean isPaddingUsedLeft = targetRect.left - updHorizontalPadding > 0 && targetRect.left + updHorizontalPadding + targetWidth < screenWidth;
            boolean isPaddingUsedTop = targetRect.top - updVerticalPadding > 0 && targetRect.top + updVerticalPadding + targetHeight < screenHeight;
            int left = Math.max(0, isPaddingUsedLeft ? targetRect.left - updHorizontalPadding : targetRect.left);
            int top = Math.max(0, isPaddingUsedTop ? targetRect.top - updVerticalPadding : targetRect.top);
            int right = isPaddingUsedLeft ? targetRect.left + targetWidth + updHorizontalPadding : left + targetWidth;
            int bottom = isPaddingUsedTop ? targetRect.top + targetHeight + updVerticalPadding : top + targetHeight;
            RectF transparentRoundRect = new RectF(left, top, right, bottom);
            // Cut transparent hole
            overlayCanvas.drawRoundRect(transparentRoundRect, isPaddingUsedLeft ? updHorizontalPadding : 0, isPaddingUsedTop ? updVerticalPadding : 0, clearPaint);
            Logger2.d("Spotlight: Left: " + left + "; Top: " + top + "; Right: " + right + "; Bottom: " + bottom);
        } else {
            int cx = targetRect.centerX();
            int cy = targetRect.centerY();
            // Each oval radius is defaultRadius plus the configured padding, or half the default
            // padding, measured from the target's centre.
            int updHorizontalPadding = this.horizontalPadding != null ? this.horizontalPadding : (this.defaultPadding / 2);
            int updVerticalPadding = this.verticalPadding != null ? this.verticalPadding : (this.defaultPadding / 2);
            int rx = defaultRadius + updHorizontalPadding;
            int ry = defaultRadius + updVerticalPadding;
            // Create oval
            RectF oval = new RectF(cx - rx, cy - ry, cx + rx, cy + ry);
            // Cut oval hole
            overlayCanvas.drawOval(oval, clearPaint);
        }
        // Draw the bitmap to the real screen canvas
        canvas.drawBitmap(overlayBitmap, 0, 0, null);
    }
}
