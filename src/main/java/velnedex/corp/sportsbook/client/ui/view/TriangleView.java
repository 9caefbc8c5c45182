/*
 * Draws a filled triangle pointing up, centred in a box no larger than the configured content
 * width and height. Colours and box size come from XML attributes. setSelected swaps the paint
 * between the normal and selected colour and redraws. In the layout editor, init, onDraw and
 * setSelected all return early, so nothing is drawn there.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import velnedex.corp.sportsbook.client.R;

public class TriangleView extends View {
    int mNormalColor;
    int mSelectedColor;
    private Path mPath;
    private Paint mPaint;
    private int mContentWidth;
    private int mContentHeight;

    public TriangleView(Context context) {
        super(context);
        init(null);
    }

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TriangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (isInEditMode()) return;
        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setAntiAlias(true);
        mPath = new Path();
        mPath.setFillType(Path.FillType.EVEN_ODD);

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TriangleView);
            mNormalColor = a.getColor(R.styleable.TriangleView_normalColor, 0);
            mSelectedColor = a.getColor(R.styleable.TriangleView_selectedColor, 0);
            // The MAX_VALUE default means no limit: getPaddingH and getPaddingV clamp it to the
            // view size, giving zero padding.
            mContentWidth = a.getDimensionPixelSize(R.styleable.TriangleView_contentWidth, Integer.MAX_VALUE);
            mContentHeight = a.getDimensionPixelSize(R.styleable.TriangleView_contentHeight, Integer.MAX_VALUE);
            a.recycle();
        } else {
            // Without attributes both colours are 0, which is fully transparent, so the triangle
            // is invisible.
            mNormalColor = mSelectedColor = 0;
            mContentHeight = mContentWidth = Integer.MAX_VALUE;
        }
        // Puts the normal colour on the paint.
        setSelected(false);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode()) return;
        // The path is rebuilt on every draw so it follows the current size.
        mPath.reset();
        Point[] points = getTrianglePoints();
        Point point = points[0];
        mPath.moveTo(point.x, point.y);
        for (Point aTriangle : points) {
            mPath.lineTo(aTriangle.x, aTriangle.y);
        }
        mPath.close();

        canvas.drawPath(mPath, mPaint);
    }

    @SuppressWarnings("SuspiciousNameCombination")
    Point[] getTrianglePoints() {
        int paddingVertical = getPaddingV();
        int paddingHorizontal = getPaddingH();
        // Bottom-left, top-centre and bottom-right corners of the content box: a 100 px wide view
        // with content width 40 gets x = 30, 50 and 70.
        return new Point[]{
                new Point(paddingHorizontal, getHeight() - paddingVertical),
                new Point(getWidth() / 2, paddingVertical),
                new Point(getWidth() - paddingHorizontal, getHeight() - paddingVertical)
        };
    }

    int getPaddingH() {
        int contentWidth = Math.min(mContentWidth, getWidth());
        // Equal padding on both sides: (100 - 40) / 2 = 30.
        return (getWidth() - contentWidth) / 2;
    }

    int getPaddingV() {
        int contentHeight = Math.min(mContentHeight, getHeight());
        return (getHeight() - contentHeight) / 2;
    }

    @Override
    public void setSelected(boolean selected) {
        // In edit mode mPaint was never created, so returning here keeps it from being used.
        if (isInEditMode()) return;
        super.setSelected(selected);
        mPaint.setColor(selected ? mSelectedColor : mNormalColor);
        invalidate();
    }

}
