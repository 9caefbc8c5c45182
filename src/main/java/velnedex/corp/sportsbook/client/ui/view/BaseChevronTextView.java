/*
 * Text view that keeps a trailing " >" chevron visible when single-line text is cut at the end.
 * The text before the chevron is shortened and the chevron re-appended.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;

public class BaseChevronTextView extends BaseTextView {

    public final static String SUFFIX = " >";
    /**
     * Latest text set on the view, with null stored as "", checked in onDraw for the suffix.
     */
    private String mText = "";

    public BaseChevronTextView(Context context) {
        super(context);
    }

    public BaseChevronTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseChevronTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        mText = text == null ? "" : text.toString();
        super.setText(text, type);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Applies only to single-line, end-ellipsized text that ends with SUFFIX.
        if (getMaxLines() == 1
                && getEllipsize() == TextUtils.TruncateAt.END
                && mText.endsWith(SUFFIX)) {

            float textWidth = getPaint().measureText(mText);
            float desiredWidth = getWidth() - getPaddingRight() - getPaddingLeft();

            if (textWidth > desiredWidth) {
                float suffixWidth = getPaint().measureText(SUFFIX);
                // The suffix's two characters are removed and the rest is ellipsized to the width
                // left after the suffix, then the suffix is added back. Example: 100px available
                // and a 12px suffix leave 88px for the rest.
                String value = TextUtils.ellipsize(mText.substring(0, mText.length() - 2), getPaint(), desiredWidth - suffixWidth, TextUtils.TruncateAt.END) + SUFFIX;
                // setText also updates mText, so on the next draw the shortened text fits and no
                // further shortening happens.
                setText(value);
            }
        }
        super.onDraw(canvas);
    }
}
