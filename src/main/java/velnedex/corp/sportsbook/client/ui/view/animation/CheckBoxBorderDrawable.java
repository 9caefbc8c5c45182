/*
 * A Drawable that strokes a rounded rectangle across the whole canvas, using a stroke width and
 * corner radius from dimension resources and a colour that can be changed later. Alpha and colour
 * filters are not supported.
 */
package velnedex.corp.sportsbook.client.ui.view.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import velnedex.corp.sportsbook.client.R;

public class CheckBoxBorderDrawable extends Drawable {

    private final Paint mPaint = new Paint();
    private final float mRadius;

    public CheckBoxBorderDrawable(Context context, int color) {
        mPaint.setStyle(Paint.Style.STROKE);
        // The stroke is centred on the rectangle's edge, so half of its width falls outside the
        // rectangle drawn in draw.
        mPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.check_box_button_stroke_width));
        mPaint.setColor(color);
        mRadius = context.getResources().getDimension(R.dimen.check_box_button_corner_radius);
    }

    @Override
    public void draw(Canvas canvas) {
        // The size comes from the canvas rather than getBounds, so the border fills whatever
        // canvas it is drawn on.
        RectF rectF = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawRoundRect(rectF, mRadius, mRadius, mPaint);
    }

    /**
     * Ignored: the paint's own colour alpha is the only transparency.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        // invalidateSelf lets a view hosting this drawable redraw with the new colour.
        invalidateSelf();
    }
}
