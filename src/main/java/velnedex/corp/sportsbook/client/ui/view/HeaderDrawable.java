package velnedex.corp.sportsbook.client.ui.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;

/**
 * Header background: a rectangle of one colour with rounded corners. HeaderRoundCorner stretches
 * its bounds below the header by the radius, so only the top corners show. While the header's
 * event is in play, an accent stripe runs down the left edge, as on the in-play event cards.
 */
public class HeaderDrawable extends Drawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mAccentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final Path mClipPath = new Path();
    private final int mStripeWidth;
    private float mRadius;
    private boolean mInPlay;

    /**
     * @param color       background colour
     * @param accentColor colour of the in-play stripe
     * @param radius      corner radius
     * @param stripeWidth width of the in-play stripe
     */
    public HeaderDrawable(@ColorInt int color, @ColorInt int accentColor, float radius, int stripeWidth) {
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
        mAccentPaint.setColor(accentColor);
        mAccentPaint.setStyle(Paint.Style.FILL);
        mRadius = radius;
        mStripeWidth = stripeWidth;
    }

    public void setInPlay(boolean inPlay) {
        if (mInPlay != inPlay) {
            mInPlay = inPlay;
            invalidateSelf();
        }
    }

    public float getRadius() {
        return mRadius;
    }

    public void setRadius(float radius) {
        mRadius = radius;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        mRect.set(getBounds());
        canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
        if (mInPlay && mStripeWidth > 0) {
            mClipPath.reset();
            mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
            final int saveCount = canvas.save();
            canvas.clipPath(mClipPath);
            canvas.drawRect(mRect.left, mRect.top, mRect.left + mStripeWidth, mRect.bottom, mAccentPaint);
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        mAccentPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        mAccentPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return mRadius > 0 || mPaint.getAlpha() < 255 ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE;
    }
}
