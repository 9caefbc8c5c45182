/*
 * Positioned text that is measured once in the constructor and then drawn with its top at the
 * given point. Its width comes from measureText and its height from the text bounds.
 */
package velnedex.corp.sportsbook.client.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

public class NumbersTextDrawableWithPosition extends DrawableWithPosition {

    private final String numberText;
    private final TextPaint textPaint;

    public NumbersTextDrawableWithPosition(String numberText, TextPaint textPaint) {
        this.numberText = numberText;
        this.textPaint = textPaint;
        // Left alignment is forced so that drawText's x is the left edge; this changes the
        // caller's paint as well.
        textPaint.setTextAlign(Paint.Align.LEFT);
        Rect rect = new Rect();
        textPaint.getTextBounds(numberText, 0, numberText.length(), rect);
        this.height = rect.height();
        this.width = (int) textPaint.measureText(numberText);
    }

    @Override
    public void draw(Canvas canvas, int left, int top) {
        // drawText takes a baseline, so offsetting by the bounds height approximates placing the
        // text's top at the given top.
        canvas.drawText(numberText, left, top + height, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
    }

}
