package velnedex.corp.sportsbook.client.ui.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.UiTools;

/**
 * Rounded background of top events, with a slanted accent stripe on the left when in play
 */
public class TopEventsBackground extends Drawable {

    private final float radius;
    private Path path;
    private Paint paint;
    private int stripeColour;
    private final int strokeWidth;
    private final int strokeHalf;
    protected int accentColour;
    private final float diameter;
    private int backgroundColor;
    private final boolean isInPlay;
    private float topX;
    private static final double COS = 0.9902912; // the angle cos value
    private static final double multiplier = Math.sqrt(0.019323339202559908) * COS; // horizontal shift of the slanted edge per pixel of height

    public TopEventsBackground(Context context, boolean isInPlay) {
        this.isInPlay = isInPlay;
        path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        radius = UiTools.getPixelForDp(context, 10.0F);
        diameter = radius * 2;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        stripeColour = ContextCompat.getColor(context, R.color.top_events_stroke_color);
        strokeWidth = UiTools.getPixelForDp(context, 1.0F);
        // Strokes straddle the path, so the outline is inset by half the width to stay inside
        // bounds; integer halving makes a 1 px stroke give 0, i.e. no inset.
        strokeHalf = strokeWidth / 2;
        accentColour = ContextCompat.getColor(context, R.color.sb_colour_accent);
        backgroundColor=  ContextCompat.getColor(context, R.color.top_events_background);
        topX = context.getResources().getDimensionPixelSize(R.dimen.top_event_background_size);
    }

    @Override
    public void draw(Canvas canvas) {
        // The outline is built from 0 and reads only the right and bottom of the bounds, so it
        // assumes bounds start at left 0 and top 0.
        path.moveTo(radius, strokeHalf); // move to top left with an offset on radius

        path.lineTo(getBounds().right - radius, strokeHalf); // line to top right with an offset on radius

        // arc from x: right bound - diameter, y: strokeHalf to x: right bound - strokeHalf, y: diameter
        path.arcTo(getBounds().right - diameter, strokeHalf, getBounds().right - strokeHalf,
                diameter, 270, 90, false);

        // line down to x: right bound - strokeHalf, y: bottom bound - radius
        path.lineTo(getBounds().right - strokeHalf, getBounds().bottom - radius);

        // arc from x: right bound - diameter - strokeHalf, y: bottom bound - diameter - strokeHalf
        // to x: right bound - strokeHalf, y: bottom bound - strokeHalf
        path.arcTo(getBounds().right - diameter - strokeHalf,
                getBounds().bottom - diameter - strokeHalf, getBounds().right - strokeHalf,
                getBounds().bottom - strokeHalf, 0, 90, false);

        path.lineTo(radius + strokeHalf, getBounds().bottom - strokeHalf);

        // arc from x: strokeHalf, y: bottom bound - diameter - strokeHalf
        // to x: diameter + strokeHalf, y: bottom bound - strokeHalf
        path.arcTo(strokeHalf, getBounds().bottom - diameter - strokeHalf,
                diameter + strokeHalf, getBounds().bottom - strokeHalf, 90, 90, false);

        path.lineTo(strokeHalf, radius);

        // arc from x: strokeHalf, y: strokeHalf
        // to x: strokeHalf + diameter, y: strokeHalf + diameter
        path.arcTo(strokeHalf, strokeHalf, diameter + strokeHalf,
                diameter + strokeHalf, 180, 90, false);

        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        // Fill first, then stroke the same path, so the outline is drawn over the fill's edge.
        canvas.drawPath(path, paint);

        paint.setColor(stripeColour);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawPath(path, paint);
        // draw rebuilds the shared path every frame; without this reset, contours from earlier
        // frames would pile up.
        path.reset();

        // Drawn last, so the stripe covers the left side of the border.
        if (isInPlay)
            drawInPlay(canvas, path, paint);
    }

    protected void drawInPlay(Canvas canvas, Path path, Paint paint) {
        // A dimension of 0 or less skips the stripe entirely.
        if (topX > 0) {
            // The right edge leans left going down, by multiplier pixels per pixel of height: with
            // bottom 100 it ends at topX minus 100 times multiplier.
            float bottomX = topX - (float) (multiplier * getBounds().bottom);
            path.moveTo(radius, 0);
            path.lineTo(topX, 0);
            path.lineTo(bottomX, getBounds().bottom);
            // The left corners repeat the background's radius but start at 0 instead of
            // strokeHalf, so the stripe also covers the border there.
            path.lineTo(diameter, getBounds().bottom);

            // arc from x: 0, y: bottom bound - diameter
            // to x: diameter, y: bottom bound
            path.arcTo(0, getBounds().bottom - diameter,
                    diameter, getBounds().bottom, 90, 90, false);

            path.lineTo(0, diameter);

            // arc from x: 0, y: 0
            // to x: diameter, y: diameter
            path.arcTo(0, 0, diameter,
                    diameter, 180, 90, false);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(accentColour);
            canvas.drawPath(path, paint);
            path.reset();
        }
    }

    /**
     * Alpha and colour filter are ignored here, so fades or tints applied to this drawable have no
     * effect.
     */
    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // 0 is PixelFormat.UNKNOWN.
        return 0;
    }
}
