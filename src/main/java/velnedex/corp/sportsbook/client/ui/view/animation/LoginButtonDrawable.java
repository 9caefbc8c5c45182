/*
 * Draws the sliding trapezoid of VirginDrawable over a background rectangle edged with a 1dp
 * rounded outline. The outline colour stays transparent until setBackgroundColor is called with
 * two colours.
 */
package velnedex.corp.sportsbook.client.ui.view.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.ColorInt;

import velnedex.corp.sportsbook.client.ui.UiTools;

/**
 * Login button
 */
public class LoginButtonDrawable extends VirginDrawable {
    private int radius;
    private Paint mStrokePaint;

    public LoginButtonDrawable(Context context, int radius) {
        super(context);
        this.radius = radius;
        mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(UiTools.getPixelForDp(context, 1.0F));
        mStrokePaint.setColor(Color.TRANSPARENT);
    }

    @Override
    protected void drawBackground(Canvas canvas) {
        super.drawBackground(canvas);
        // The outline is drawn after the base background fill but before the trapezoid path, so
        // the trapezoid covers it where they overlap.
        canvas.drawRoundRect(0, 0, canvas.getWidth(), canvas.getHeight(), radius, radius, mStrokePaint);
    }

    /**
     * Sets fill and outline together; the one-argument inherited setter changes only the fill.
     */
    public void setBackgroundColor(@ColorInt int backgroundColor, @ColorInt int strokeColor) {
        setBackgroundColor(backgroundColor);
        mStrokePaint.setColor(strokeColor);
    }

}
