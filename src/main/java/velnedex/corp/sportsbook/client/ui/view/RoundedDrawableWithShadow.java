/*
 * Draws the parent's rounded rectangle twice: first at full size in the shadow color, then in the
 * normal color, inset by one dp on every side. The result is a thin shadow-colored rim around the
 * shape, and both passes use the same corner radius.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.ui.UiTools;

public class RoundedDrawableWithShadow extends RoundedDrawable {

    private final int mBorders;
    private final int mShadowColor;


    /**
     * @param colorRes       Normal color
     * @param shadowColorRes "Shadow" color which will be shown below the figure
     */
    public RoundedDrawableWithShadow(Context context, int colorRes, int shadowColorRes) {
        super(context, colorRes);
        mShadowColor = ContextCompat.getColor(context, shadowColorRes);
        // One dp converted to pixels; this is the width of the visible rim.
        mBorders = UiTools.getPixelForDp(context, 1f);
    }

    @Override
    public void draw(@NonNull final Canvas canvas) {
        RectF rect = new RectF(mPaddingStart, mPaddingTop, canvas.getWidth() - mPaddingEnd, canvas.getHeight() - mPaddingBottom);
        // The shared paint is switched to the shadow color and restored before the second draw, so
        // the stored color stays the normal one for later draws and for setColor.
        final int oldColor = getPaint().getColor();
        getPaint().setColor(mShadowColor);
        canvas.drawRoundRect(rect, getRadius(), getRadius(), getPaint());
        // Shrinking each side by mBorders exposes that width of the shadow shape all around.
        rect.top += mBorders;
        rect.left += mBorders;
        rect.right -= mBorders;
        rect.bottom -= mBorders;
        getPaint().setColor(oldColor);
        canvas.drawRoundRect(rect, getRadius(), getRadius(), getPaint());
    }
}
