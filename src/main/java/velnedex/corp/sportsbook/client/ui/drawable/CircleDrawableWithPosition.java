/*
 * Positioned circle drawn with the caller's paint at a given top-left. Its reported size is its
 * diameter plus the padding on each side.
 */
package velnedex.corp.sportsbook.client.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;

public class CircleDrawableWithPosition extends DrawableWithPosition {

    private final Paint circlePaint;
    private final int circleRadius;
    private int padding;

    public CircleDrawableWithPosition(Paint paint, int circleRadius) {
        this.circlePaint = paint;
        this.circleRadius = circleRadius;
        width = height = 2 * circleRadius;
    }

    public CircleDrawableWithPosition(Paint paint, int circleRadius, int padding) {
        this(paint, circleRadius);
        this.padding = padding;
        // Example: radius 5 and padding 2 give a 14x14 box.
        height += 2 * padding;
        width += 2 * padding;
    }

    @Override
    public void draw(Canvas canvas, int left, int top) {
        // The center sits radius plus padding in from the top-left, which centers the circle in
        // its box.
        canvas.drawCircle(left + circleRadius + padding, top + circleRadius + padding, circleRadius, circlePaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // The stored Paint is the caller's own object, so alpha and filter changes alter it for
        // every other user too.
        circlePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        circlePaint.setColorFilter(colorFilter);
    }

}
