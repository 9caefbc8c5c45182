/*
 * Fills the whole canvas with a color resource, then draws the bitmap from the top-left. The
 * bitmap is scaled to the drawable's width with its aspect ratio kept, so it may run past the
 * bottom or leave background showing below. Width comes only from onBoundsChange, so the bitmap is
 * drawn into an empty rect until bounds are set.
 */
package velnedex.corp.sportsbook.client.ui.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class BackgroundDrawable extends Drawable {

    private final Paint mBackgroundPaint = new Paint();
    private final Paint mPaint = new Paint();
    private final Bitmap mOriginalBitmap;

    private final Rect mBitmapRect;

    private int width = 0;

    public BackgroundDrawable(Context context, Bitmap bitmap) {
        super();

        mOriginalBitmap = bitmap;
        mBackgroundPaint.setColor(ContextCompat.getColor(context, R.color.sb_colour3));
        mBitmapRect = new Rect();
    }

    @Override
    public void draw(@Nonnull Canvas canvas) {
        canvas.drawPaint(mBackgroundPaint);
        // Example: a 200x100 bitmap gives scale 0.5, so at width 1080 it fills 1080x540.
        final float heightScale = (float) mOriginalBitmap.getHeight() / mOriginalBitmap.getWidth();
        mBitmapRect.set(0, 0, width, (int) (width * heightScale));
        canvas.drawBitmap(mOriginalBitmap, null, mBitmapRect, mPaint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Only the width is kept; the height of the bounds never affects drawing.
        width = bounds.width();
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha reaches only the bitmap paint; the background fill is unaffected.
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter cf) { }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
