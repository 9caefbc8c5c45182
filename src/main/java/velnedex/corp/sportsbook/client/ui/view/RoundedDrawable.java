/*
 * Drawable that fills a rounded rectangle with one color, inset from the canvas edges by four
 * paddings. The color is resolved from a color resource through the stored context. The corner
 * radius starts from a dimension resource. Each setter updates its state and calls invalidateSelf
 * so the owner redraws.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;

public class RoundedDrawable extends Drawable {

    private final Context mContext;
    private final Paint mPaint;
    private float mRadius;

    /**
     * Insets in pixels from the canvas edges, package-visible so the shadow subclass can read
     * them.
     */
    int mPaddingStart = 0;
    int mPaddingTop = 0;
    int mPaddingEnd = 0;
    int mPaddingBottom = 0;

    public RoundedDrawable(Context context, int colorRes) {
        mContext = context;
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(ContextCompat.getColor(context, colorRes));
        mPaint.setAntiAlias(true);
        mRadius = context.getResources().getDimension(R.dimen.rounded_button_corner_radius);
    }

    @Override
    public void draw(@NonNull final Canvas canvas) {
        // The shape is sized from the canvas, not from getBounds: a 200x80 canvas with paddings of
        // 10 on every side gives a 180x60 rectangle from (10,10) to (190,70).
        RectF rect = new RectF(mPaddingStart, mPaddingTop, canvas.getWidth() - mPaddingEnd, canvas.getHeight() - mPaddingBottom);
        canvas.drawRoundRect(rect, mRadius, mRadius, mPaint);
    }


    public void setColor(@ColorRes int colorRes) {
        mPaint.setColor(ContextCompat.getColor(mContext, colorRes));
        invalidateSelf();
    }

    public void setPadding(int left, int top, int right, int bottom) {
        this.mPaddingStart = left;
        this.mPaddingTop = top;
        this.mPaddingEnd = right;
        this.mPaddingBottom = bottom;
        invalidateSelf();
    }

    public void setRadius(float radius) {
        mRadius = radius;
        invalidateSelf();
    }

    public float getRadius() {
        return mRadius;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Returns the live paint, so changes made through it affect later draws; the shadow subclass
     * relies on this.
     */
    public Paint getPaint() {
        return mPaint;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // Rounded corners leave pixels outside the shape uncovered, so the drawable is not opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
