/*
 * Draws a bin lid as a full-width line along the bottom plus a handle rising from it. It uses a
 * 1dp round-capped stroke of the given color and is sized by AnimationDrawable.draw from the
 * canvas and the current scale.
 */
package velnedex.corp.sportsbook.client.ui.drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

public class RemoveIconBinLidDrawable extends AnimationDrawable {

    private float mStrokeWidth =
            TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    1,
                    Resources.getSystem().getDisplayMetrics());

    public RemoveIconBinLidDrawable(@ColorInt int color) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        super.draw(canvas);

        final float height = getHeight();
        final float width = getWidth();
        final float strokeGap = mStrokeWidth / 2;
        final float bottom = height - strokeGap;
        Path path = new Path();
        path.moveTo(strokeGap, bottom);
        path.lineTo(width - strokeGap, bottom);
        // The handle's feet sit at width/3.4 and its top runs from width/2.9 to the mirrored
        // point, giving a slight taper. Example: width 34 puts the feet at 10 and 24 and the top
        // at about 11.7 and 22.3.
        path.moveTo(width / 3.4f, height - mStrokeWidth);
        path.lineTo(width / 2.9f, mStrokeWidth);
        path.lineTo(width - (width / 2.9f), mStrokeWidth);
        path.lineTo(width - (width / 3.4f), height - mStrokeWidth);
        canvas.drawPath(path, mPaint);
    }

}
