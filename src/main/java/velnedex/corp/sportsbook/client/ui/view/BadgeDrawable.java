/*
 * Draws a badge in a fixed-size rounded rectangle, sized from dimension resources, at the top
 * right of the drawable's bounds. The rectangle is pushed down by a top offset, and its text is
 * uppercase and centred. draw(canvas, paddingTop) stores the offset and draws; the plain
 * draw(canvas) reuses the last stored offset, which starts as the zero dimension. Alpha and colour
 * filter apply to both the text and background paints.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.ui.UiTools;

/**
 * Badge drawn at the top right of its bounds, use {@link #setText(String)} to specify text
 */
public class BadgeDrawable extends Drawable {

    /**
     * One-pixel upward nudge of the text baseline, applied only when the font's metrics bottom
     * lies above its descent.
     */
    private static final float FIX_FOR_VENEER_FONT = 1f;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bkgPaint;
    private final PointF point;
    private final RectF backgroundRect;
    private final Rect textRectBounds;
    private final int radius;
    private final int desirableWidth;
    private final int desirableHeight;
    /**
     * Kept between draws, so a later plain draw(canvas) uses the offset passed last.
     */
    private float ownerPaddingTop;
    private String text;

    public BadgeDrawable(Context context) {
        textPaint.setTypeface(Brand.getFontStyle().getItalicFont(context));
        textPaint.setTextSize(UiTools.getPixelForDp(context, 12));
        textPaint.setColor(ContextCompat.getColor(context, R.color.text_colour_accent_button));
        textPaint.setTextAlign(Paint.Align.CENTER);

        bkgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bkgPaint.setColor(ContextCompat.getColor(context, R.color.sb_colour_accent));

        point = new PointF();
        backgroundRect = new RectF();
        textRectBounds = new Rect();
        radius = context.getResources().getDimensionPixelSize(R.dimen.date_picker_badge_radius);
        // The initial text is the badge_new string, uppercased by setText.
        setText(context.getString(R.string.badge_new));
        desirableWidth = context.getResources().getDimensionPixelSize(R.dimen.single_event_market_groups_badge_new_width);
        desirableHeight = context.getResources().getDimensionPixelSize(R.dimen.single_event_market_groups_badge_new_height);
        ownerPaddingTop = context.getResources().getDimensionPixelSize(R.dimen.zero);
    }

    /**
     * @param paddingTop top offset at which the badge is drawn
     */
    public void draw(Canvas canvas, float paddingTop) {
        ownerPaddingTop = paddingTop;
        draw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Example: bounds width 200, desirableWidth 40, desirableHeight 20, offset 4 gives a
        // rectangle from (160, 4) to (200, 24).
        backgroundRect.set(bounds.width() - desirableWidth, ownerPaddingTop, bounds.width(), ownerPaddingTop + desirableHeight);
        canvas.drawRoundRect(backgroundRect, radius, radius, bkgPaint);

        // Text bounds give the glyph height used below for vertical centring.
        textPaint.getTextBounds(text, 0, text.length(), textRectBounds);
        float fixForFont = textPaint.getFontMetrics().bottom < textPaint.descent() ? FIX_FOR_VENEER_FONT : 0;
        // x is the badge centre, since the paint is centre-aligned: 200 - 40/2 = 180. For y, a
        // text height of 10 gives 4 + 10 + (20 - 10) * 0.5 = 19, minus the font nudge.
        point.set(bounds.width() - desirableWidth / 2f, ownerPaddingTop + textRectBounds.height() + (desirableHeight - textRectBounds.height()) * 0.5f - fixForFont);
        canvas.drawText(text, point.x, point.y, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
        bkgPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
        bkgPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    public void setText(String text) {
        // Uppercased with the default locale; text must not be null.
        this.text = text.toUpperCase();
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
