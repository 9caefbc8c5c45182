package velnedex.corp.sportsbook.client.ui.view.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.MainThread;
import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;

/**
 * This drawable defines "trapezoid" shape and its colour
 */
public class VirginDrawable extends Drawable {

    /**
     * Slant angle of the trapezoid side, in degrees.
     */
    private static final float ANGLE = 8f;

    /**
     * Tangent of ANGLE
     */
    public static final double ANGLE_TANGENT = Math.tan(Math.toRadians(ANGLE));

    private Paint mPathPaint;
    private Paint mBgPaint;
    private Path mPath;
    /**
     * Horizontal run of the slanted side, tan(8°) * height. A height of 100 gives about 14.05.
     */
    private float mLeg;
    private int mHeight;
    private float mProgressValue;

    public VirginDrawable(Context context) {
        // With progress 0 no part of the trapezoid is on the canvas until updateProgress is
        // called.
        this(context, 0);
    }

    public VirginDrawable(Context context, float progress) {
        this(context, progress, R.color.sb_colour_accent);
    }

    public VirginDrawable(Context context, float progress, @ColorRes int pathColor) {
        mPathPaint = new Paint();
        mPathPaint.setStyle(Paint.Style.FILL);
        mPathPaint.setColor(ContextCompat.getColor(context, pathColor));

        mBgPaint = new Paint();
        mBgPaint.setStyle(Paint.Style.FILL);
        mBgPaint.setColor(Color.TRANSPARENT);
        mPath = new Path();
        mProgressValue = progress;
    }

    /**
     * Sets color of trapezoid shape
     *
     * @param color - color
     */
    public void setPathColor(@ColorInt int color) {
        mPathPaint.setColor(color);
    }

    /**
     * Draws trapezoid and sets its dimension
     *
     * @param c - Canvas for drawing
     */
    @Override
    public void draw(Canvas c) {
        // The run is recomputed only when the canvas height changes.
        tryInitDiff(c.getHeight());

        // t is the top edge and b the bottom edge. Width 200, run 14 and progress 0.5 give t = 114
        // and b = 93. At progress 0 the shape lies left of the canvas. At progress 1 it covers the
        // whole width.
        float t = ((c.getWidth() + mLeg + mLeg) * mProgressValue);
        float b = (-mLeg + (c.getWidth() + mLeg) * mProgressValue);

        mPath.reset();
        mPath.moveTo(0, 0);
        mPath.lineTo(t, 0);
        mPath.lineTo(b, c.getHeight());
        mPath.lineTo(0, c.getHeight());
        mPath.lineTo(0, 0);
        // The background goes first so the trapezoid is painted over it.
        drawBackground(c);
        c.drawPath(mPath, mPathPaint);
    }

    protected void drawBackground(Canvas c) {
        c.drawRect(0, 0, c.getWidth(), c.getHeight(), mBgPaint);
    }

    /**
     * mHeight starts at 0, so a zero-height canvas leaves the run at 0.
     */
    private void tryInitDiff(int height) {
        if (mHeight != height) {
            mHeight = height;
            mLeg = (float) (Math.tan(Math.toRadians(ANGLE)) * mHeight);
        }
    }

    /**
     * This method changes the trapezoid position
     *
     * @param position distance from start (0) to end (1).
     */
    @MainThread
    public void updateProgress(float position) {
        // Progress is clamped to the range 0 to 1 before redrawing.
        if (position < 0) {
            position = 0f;
        }
        mProgressValue = position > 1 ? 1 : position;
        invalidateSelf();
    }

    /**
     * Sets the colour drawn behind the trapezoid; transparent by default.
     * @param color background colour
     */
    public void setBackgroundColor(@ColorInt int color) {
        mBgPaint.setColor(color);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {}

    @Override
    public void setColorFilter(ColorFilter colorFilter) {}
}
