/*
 * AppCompatTextView with an empty init hook run from every constructor. When the typeface set is
 * the same instance as the italic veneer font resource, onDraw lets the default drawing run with
 * transparent text. It then draws each layout line itself in the original colour, ellipsized to
 * the content width. setTypeface decides this through mIsTextRedrawNeeded, which onDraw reads.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import velnedex.corp.sportsbook.client.R;

public class BaseTextView extends AppCompatTextView {
    /**
     * True only while the current typeface is the italic veneer font instance.
     */
    protected boolean mIsTextRedrawNeeded;

    public BaseTextView(Context context) {
        super(context);
        init(context, null);
    }

    public BaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BaseTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
    }

    @Override
    public void setTypeface(@Nullable Typeface tf) {
        super.setTypeface(tf);
        // In the layout editor the font lookup is skipped and the flag keeps its previous value.
        if (isInEditMode()) {
            return;
        }

        // Text is redrawn manually only for the italic font
        mIsTextRedrawNeeded = tf == ResourcesCompat.getFont(getContext(), R.font.font_veneer_clean_reg_it);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mIsTextRedrawNeeded) {
            // Draw the view with transparent text, then draw each line ellipsized with the original colour
            final int originalTextColor = getCurrentTextColor();
            final ColorStateList originalTextColors = getTextColors();
            setTextColor(Color.TRANSPARENT);

            super.onDraw(canvas);
            setTextColor(originalTextColors);
            TextPaint paint = getPaint();
            // The paint gets the saved colour, since it was drawn transparent just before.
            paint.setColor(originalTextColor);
            Layout layout = getLayout();
            String text = getText().toString();

            for (int line = 0; line < layout.getLineCount(); line++) {
                // Each line is cut from the text by its layout start and end offsets.
                String value = text.substring(layout.getLineStart(line), layout.getLineEnd(line));
                float lineLeft = layout.getLineLeft(line);
                int lineBaseline = layout.getLineBaseline(line);
                // Ellipsized against the view width, padding excluded; trailing spaces draw nothing.
                String ellipsizeText = TextUtils.ellipsize(value.replaceFirst("\\s+$", ""), getPaint(), getWidth() - getTotalPaddingLeft() - getTotalPaddingRight(), TextUtils.TruncateAt.END).toString();
                // Layout coordinates start at the content area, so the total left and top padding
                // are added.
                canvas.drawText(ellipsizeText, lineLeft + getTotalPaddingLeft(), lineBaseline + getTotalPaddingTop(), paint);
            }
        } else {
            super.onDraw(canvas);
        }
    }
}
