/*
 * Outlines a bin body as a trapezoid, wide at the top and narrowing by half a stroke at each
 * bottom corner. It stays inside the size that AnimationDrawable.draw computes from the canvas and
 * the current scale. It uses a 1dp round-capped stroke in the given color.
 */
package velnedex.corp.sportsbook.client.ui.drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

public class RemoveIconBinBodyDrawable extends AnimationDrawable {

    /**
     * System display metrics are used, so 1dp converts with the device density without needing a
     * context.
     */
    private float mStrokeWidth =
            TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    1,
                    Resources.getSystem().getDisplayMetrics());

    public RemoveIconBinBodyDrawable(@ColorInt int color) {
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
        // A half-stroke inset keeps the line, which is centered on the path, inside the bounds.
        final float strokeGap = mStrokeWidth / 2;
        final float bottom = height - strokeGap;
        Path squarePath = new Path();
        squarePath.moveTo(strokeGap, strokeGap);
        squarePath.lineTo(width - strokeGap, strokeGap);
        squarePath.lineTo(width - mStrokeWidth, bottom);
        squarePath.lineTo(mStrokeWidth, bottom);
        squarePath.lineTo(strokeGap, strokeGap + strokeGap);
        canvas.drawPath(squarePath, mPaint);
    }

}
