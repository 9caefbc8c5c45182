/*
 * Draws a rounded rectangle of this drawable's own width and height, centred on the canvas, using
 * the paint field inherited from the parent. The corner radii are set on the nested builder and
 * copied in by the private constructor, so instances come only from build().
 */
package velnedex.corp.sportsbook.client.ui.drawable;

import android.graphics.Canvas;
import android.graphics.RectF;

public class RoundRectDrawable extends AnimationDrawable {

    private float cornerX;
    private float cornerY;

    private RectF rectF;

    private RoundRectDrawable(RoundRectDrawableBuilder builder) {
        super(builder);
        this.cornerX = builder.cornerX;
        this.cornerY = builder.cornerY;

        // Allocated once and refilled on every draw call.
        rectF = new RectF();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Centring uses integer division, so an odd leftover shifts the rectangle left or up. For
        // example, a canvas 100 wide and a width of 60 give x1 = 20 and x2 = 80.
        int x1 = (canvas.getWidth() - getWidth()) / 2;
        int x2 = x1 + getWidth();
        int y1 = (canvas.getHeight() - getHeight()) / 2;
        int y2 = y1 + getHeight() ;
        rectF.set(x1, y1, x2, y2);
        canvas.drawRoundRect(rectF, cornerX, cornerY, mPaint);

    }

    public static class RoundRectDrawableBuilder extends Builder {

        /**
         * If a radius is never set it stays 0, which gives square corners.
         */
        private float cornerX;
        private float cornerY;

        @Override
        public AnimationDrawable build() {
            return new RoundRectDrawable(this);
        }

        public RoundRectDrawableBuilder cornerX(float cornerX) {
            this.cornerX = cornerX;
            return this;
        }

        public RoundRectDrawableBuilder cornerY(float cornerY) {
            this.cornerY = cornerY;
            return this;
        }

    }
}
