/*
 * Text view that draws its text itself through a StaticLayout centered across the view's width,
 * and rebuilds that layout whenever the text or size changes. onDraw draws only that layout at the
 * canvas origin, so the superclass's own text drawing, with its padding and gravity handling, is
 * not used.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class StaticLayoutTextView extends AppCompatTextView {
    private StaticLayout staticLayout;

    public StaticLayoutTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StaticLayoutTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaticLayoutTextView(Context context) {
        super(context);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        updateStaticLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateStaticLayout();
    }

    /**
     * The paint takes the current text color when the layout is built, so a color set later shows
     * only after the next text or size change. The width comes from getWidth, which is 0 before
     * the first layout; onSizeChanged then rebuilds the layout at the real width.
     */
    private void updateStaticLayout() {
        TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        staticLayout = new StaticLayout(getText(), textPaint, getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        staticLayout.draw(canvas);
    }
}
