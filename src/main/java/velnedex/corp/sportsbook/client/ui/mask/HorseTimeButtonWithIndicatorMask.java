/*
 * Extends the rounded-corner mask with a circle at the top-right corner that is also cut out of
 * the mask, so view content there, such as an indicator, stays visible past the corner rounding.
 */
package velnedex.corp.sportsbook.client.ui.mask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import org.jetbrains.annotations.NotNull;

import velnedex.corp.sportsbook.client.R;

public class HorseTimeButtonWithIndicatorMask extends RoundedCornerViewMask {
    private int mIndicatorRadius;

    public HorseTimeButtonWithIndicatorMask(@NotNull View view, @NotNull AttributeSet attributeSet) {
        super(view, attributeSet);
        init(view.getContext());
    }

    public HorseTimeButtonWithIndicatorMask(@NotNull View view, float cornerRadius) {
        super(view, cornerRadius);
        init(view.getContext());
    }

    private void init(@NotNull Context context) {
        // Radius in pixels from a dimension resource, read once after the superclass constructor
        // in both constructors.
        mIndicatorRadius = context.getResources().getDimensionPixelOffset(R.dimen.horse_racing_time_button_indicator_radius);
    }

    @Override
    protected void drawMask(@NotNull Canvas maskCanvas, int width, int height, @NotNull Paint paint) {
        // A circle centred at (width - r, r) with radius r touches the top and right edges; with r
        // = 8 on a 100-wide mask the centre is (92, 8). The paint arrives in CLEAR mode, so the
        // circle is erased from the mask.
        maskCanvas.drawCircle(maskCanvas.getWidth() - mIndicatorRadius, mIndicatorRadius, mIndicatorRadius, paint);
    }
}
