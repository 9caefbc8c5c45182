/*
 * A text view whose area is covered by a two-colour bar split in proportion to two values;
 * updateValues stores them, picks colours and invalidates, and onDraw paints the left share and
 * the rest.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;

public class LineDiagramView extends AppCompatTextView {

    private Paint mLeftPaint;
    private Paint mRightPaint;

    private float mLeftValue;
    private float mRightValue;

    public LineDiagramView(Context context) {
        super(context);
        init();
    }

    public LineDiagramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineDiagramView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mLeftPaint = new Paint();
        mLeftPaint.setColor(ContextCompat.getColor(getContext(), R.color.sb_colour3));
        mRightPaint = new Paint();
        mRightPaint.setColor(ContextCompat.getColor(getContext(), R.color.sb_colour_primary));
    }

    public void updateValues(float left, float right){
        mLeftValue = left;
        mRightValue = right;
        boolean noValues = left == 0f && right == 0f;
        mLeftPaint.setColor(ContextCompat.getColor(getContext(), R.color.sb_colour3));
        // When both values are zero the right part also uses the left colour, so the bar shows one
        // colour.
        mRightPaint.setColor(ContextCompat.getColor(getContext(), noValues ? R.color.sb_colour3 : R.color.sb_colour_primary));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float divider;
        // Both zero would give 0/0, so the bar is split at the middle. Otherwise, e.g. left 1 and
        // right 3 on 200 px: divider = 200 * 0.25 = 50.
        if (mLeftValue == 0f && mRightValue == 0f) {
            divider = getWidth() * 0.5f;
        } else {
            divider = getWidth() * (mLeftValue / (mLeftValue + mRightValue));
        }
        // The rects are drawn after super.onDraw, so they cover any text.
        canvas.drawRect(0f, 0f, divider, getHeight(), mLeftPaint);
        canvas.drawRect(divider, 0f, getWidth(), getHeight(), mRightPaint);
    }
}
