/*
 * Draws the bitmap, or an oval when no bitmap was given, centered on the canvas. Its size comes
 * from super.draw, so animating the scale grows the shape from the center.
 */
package velnedex.corp.sportsbook.client.ui.drawable;

import android.graphics.Canvas;
import android.graphics.RectF;

import androidx.annotation.NonNull;

public class FillUpFromCenterDrawable extends AnimationDrawable {

    @Override
    public void draw(@NonNull Canvas canvas) {
        super.draw(canvas);

        // Example: a canvas 100 wide with width 40 gives left 30 and right 70.
        final int left = (canvas.getWidth() - getWidth()) / 2;
        final int right = left + getWidth();
        final int top = (canvas.getHeight() - getHeight()) / 2;
        final int bottom = top + getHeight();

        final RectF rectF = new RectF(left, top, right, bottom);

        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, null, rectF, mPaint);
        } else {
            canvas.drawOval(rectF, mPaint);
        }
    }

    public static class FillUpFromCenterDrawableBuilder extends Builder {

        @Override
        public AnimationDrawable build() {
            // Overrides build so this builder yields the subclass rather than the base drawable.
            return new FillUpFromCenterDrawable(this);
        }

    }

    private FillUpFromCenterDrawable(AnimationDrawable.Builder builder) {
        super(builder);
    }

}
