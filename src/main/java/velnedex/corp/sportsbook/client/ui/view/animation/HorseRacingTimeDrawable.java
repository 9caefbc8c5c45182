/*
 * A Drawable for a small circular badge: an outer circle in the border colour with a smaller
 * circle in the centre colour painted over it, which forms a ring when the centre radius is
 * smaller. The badge is drawn at a position set through updatePosition, or in the canvas's
 * top-right corner when no usable position has been set. Alpha and colour filters apply to both
 * paints.
 */
package velnedex.corp.sportsbook.client.ui.view.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import velnedex.corp.sportsbook.client.R;

public class HorseRacingTimeDrawable extends Drawable {
    private Paint mBackgroundPaint = new Paint();
    private Paint mCirclePaint;
    private float mCx;
    private float mCy;
    /**
     * Both radii are whole pixels read from dimension resources in the constructor.
     */
    private int mBackgroundRadius;
    private int mCenterRadius;

    public HorseRacingTimeDrawable(Context context, int colorCenter, int colorBorder) {
        mBackgroundPaint.setColor(colorBorder);
        mBackgroundPaint.setAntiAlias(true);

        mCirclePaint = new Paint();
        mCirclePaint.setColor(colorCenter);
        mCirclePaint.setAntiAlias(true);

        mBackgroundRadius = context.getResources().getDimensionPixelOffset(R.dimen.horse_racing_time_button_indicator_radius);
        mCenterRadius = context.getResources().getDimensionPixelOffset(R.dimen.horse_racing_time_button_indicator_center_radius);
    }

    /**
     * Until this is called both coordinates are 0, which draw treats as no position set.
     */
    void updatePosition(float centerX, float centerY) {
        mCx = centerX;
        mCy = centerY;
    }

    @Override
    public void draw(Canvas canvas) {
        // Both coordinates must be non-zero; a centre on the x = 0 or y = 0 line falls back to the
        // corner placement.
        if (mCx != 0 && mCy != 0) {
            canvas.drawCircle(mCx, mCy, mBackgroundRadius, mBackgroundPaint);
            // The centre circle is drawn second, so it covers the middle of the outer circle.
            canvas.drawCircle(mCx, mCy, mCenterRadius, mCirclePaint);
            return;
        }

        // Without an explicit position, draw in the top-right corner
        canvas.drawCircle(canvas.getWidth() - mBackgroundRadius, mBackgroundRadius, mBackgroundRadius, mBackgroundPaint);
        // The centre is inset by the outer radius from the top and right edges. With a radius of 8
        // px on a 100 px wide canvas the centre is (92, 8), so the outer circle touches both
        // edges.
        canvas.drawCircle(canvas.getWidth() - mBackgroundRadius, mBackgroundRadius, mCenterRadius, mCirclePaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // The paints' colour alpha is replaced, so setting 255 afterwards brings back full opacity
        // but not any alpha the colours had before.
        mBackgroundPaint.setAlpha(alpha);
        mCirclePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        mBackgroundPaint.setColorFilter(filter);
        mCirclePaint.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT is reported because the badge covers only part of its bounds.
        return PixelFormat.TRANSLUCENT;
    }
}
