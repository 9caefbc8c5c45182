/*
 * View that paints a BadgeDrawable across its own measured size with a zero top offset, so the
 * badge sits at the view's top-right corner. setText forwards the text and redraws.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

// view wrapper helps automatically display badge
public class BadgeNewView extends View {

    /**
     * Initialised after the superclass constructor has run, so getContext() is already set.
     */
    private BadgeDrawable mDrawableNew = new BadgeDrawable(getContext());

    public BadgeNewView(Context context) {
        super(context);
    }

    public BadgeNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgeNewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BadgeNewView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mDrawableNew.draw(canvas, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Bounds are refreshed on every measure so the badge follows the view's width.
        mDrawableNew.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    public void setText(String text) {
        mDrawableNew.setText(text);
        invalidate();
    }
}
