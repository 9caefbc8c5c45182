/*
 * Draws a single string, typically a glyph from the bundled icon font, as a Drawable centred in
 * its bounds unless an explicit point is set. Text size, colour, alpha and colour filter all live
 * on one shared TextPaint, and each setter that changes the paint or the text calls invalidateSelf
 * so the host redraws. draw reads the current string and point on every call, so the setters may
 * be used in any order.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import velnedex.corp.sportsbook.client.R;

public class FontDrawable extends Drawable {
    /**
     * Centre alignment means the x passed to drawText is the horizontal middle of the text, not
     * its left edge.
     */
    private final TextPaint mTextPaint;
    private final PointF mPoint;
    private String currentString;
    private final Context mContext;

    public FontDrawable(Context context) {
        this(context, ResourcesCompat.getFont(context, R.font.font_icons_reg));
    }

    public FontDrawable(Context context, Typeface typeface){
        mContext = context;
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTypeface(typeface);
        mTextPaint.setColor(Color.WHITE);
        // A negative coordinate marks "no explicit point", so new drawables start out
        // auto-centred.
        mPoint = new PointF(-1f, -1f);
        currentString = "";
    }

    public String getCurrentString() {
        return currentString;
    }

    public void setCurrentString(String currentString) {
        // Null is stored as an empty string so draw never passes null to drawText.
        if (currentString == null) {
            this.currentString = "";
        } else {
            this.currentString = currentString;
        }
        invalidateSelf();
    }

    public void setCurrentString(int id) {
        // id is a string resource id resolved through the stored context.
        setCurrentString(mContext.getString(id));
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The centre is computed from the current bounds on every draw while a coordinate is negative.
        // Setting a negative point makes the next draw recompute it.
        float x = mPoint.x;
        float y = mPoint.y;
        if (x < 0 || y < 0) {
            x = getBounds().width() / 2f;
            // Shifts the baseline so the glyph's vertical middle lands on the middle of the
            // bounds: with height 48, ascent -30 and descent 8, y = 24 - (8 - 30) / 2 = 35.
            y = getBounds().height() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        }
        canvas.drawText(currentString, x, y, mTextPaint);
    }

    public void setPoint(PointF point) {
        // Copies the coordinates into the owned PointF, so later changes to the caller's object
        // have no effect.
        this.mPoint.set(point);
    }

    public void setPoint(float x, float y) {
        this.mPoint.set(x, y);
    }

    @Override
    public void setAlpha(int alpha) {
        mTextPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        mTextPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setTextSize(float textSize) {
        mTextPaint.setTextSize(textSize);
        invalidateSelf();
    }

    public void setColor(int color) {
        mTextPaint.setColor(color);
        invalidateSelf();
    }
}
