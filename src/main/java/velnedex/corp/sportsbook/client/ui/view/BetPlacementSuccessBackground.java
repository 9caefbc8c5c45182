/*
 * A plain view whose drawing passes through a rounded-corner mask using the first-layer radius.
 * The mask is extended with a rectangle over its bottom strip. Attach, detach and size changes are
 * forwarded to the mask so it can follow the view.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.mask.RoundedCornerViewMask;

import javax.annotation.Nonnull;

public class BetPlacementSuccessBackground extends View {

    private RoundedCornerViewMask mCornerMaskImpl;

    public BetPlacementSuccessBackground(Context context) {
        super(context);
        init(context);
    }

    public BetPlacementSuccessBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BetPlacementSuccessBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BetPlacementSuccessBackground(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    protected void init(@Nonnull Context context) {
        mCornerMaskImpl = new RoundedCornerViewMask(this, context.getResources().getDimension(R.dimen.radius_1st_layer)) {

            // After the rounded shape, adds a rectangle spanning the width inside the side
            // paddings, from one corner radius above the bottom edge down to the bottom padding.
            // With a 16 px radius on a 200 px tall view and no padding, it covers y 184 to 200,
            // the band that holds the lower corner arcs.
            @Override
            protected void drawMask(Canvas canvas, int width, int height, Paint paint) {
                super.drawMask(canvas, width, height, paint);
                canvas.drawRect(mPaddingStart, height - mCornerRadius, width - mPaddingEnd, height - mPaddingBottom, paint);
            }
        };
    }

    /**
     * Changes the radius the mask uses at runtime.
     */
    public void setCornerRadius(float cornerRadius) {
        mCornerMaskImpl.setCornerRadius(cornerRadius);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mCornerMaskImpl.onAttachedToWindow(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mCornerMaskImpl.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);
        mCornerMaskImpl.onSizeChanged(xNew, yNew, xOld, yOld);
    }

    /**
     * The mask supplies the canvas the view draws into. afterDraw must run after super.draw to
     * finish the masked output on the original canvas.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(mCornerMaskImpl.draw(canvas));
        mCornerMaskImpl.afterDraw(canvas);
    }
}
