package velnedex.corp.sportsbook.client.ui.drawable;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Drawable of a fixed size that can be drawn at any position of a canvas, so that composite
 * drawables place their parts without setting bounds. Subclasses set width and height.
 */
public abstract class DrawableWithPosition extends Drawable {

    protected int width;
    protected int height;

    /**
     * Draws the drawable with its top left corner at the given position
     */
    public abstract void draw(Canvas canvas, int left, int top);

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        draw(canvas, bounds.left, bounds.top);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
