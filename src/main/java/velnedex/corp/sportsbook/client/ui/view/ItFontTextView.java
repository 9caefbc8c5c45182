/*
 * Text view that sets the inherited mIsTextRedrawNeeded flag before every draw pass, so the base
 * drawing always runs with it set.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class ItFontTextView extends BaseTextView {
    public ItFontTextView(Context context) {
        super(context);
    }

    public ItFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mIsTextRedrawNeeded = true;
        super.onDraw(canvas);
    }
}
