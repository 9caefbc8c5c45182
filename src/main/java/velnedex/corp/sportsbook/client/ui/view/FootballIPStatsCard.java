/*
 * Paints a small football stat marker behind the text of its superclass: a solid rounded card for
 * yellow or red cards, or, for corners, a rounded background, a filled top half and a line on one
 * edge. The type comes from the side attribute and is read before the paints are built, because
 * the card colour depends on it. The shapes are drawn first and super.onDraw last, so the text
 * sits on top.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.UiTools;

public class FootballIPStatsCard extends CenteredTextView {

    /**
     * Declaration order matters: the side attribute is read as an ordinal, 0 to 3 in this order.
     */
    public enum Type {
        YELLOW_CARD,
        RED_CARD,
        LEFT_CORNERS,
        RIGHT_CORNERS
    }

    private Type mType = Type.YELLOW_CARD;

    private Paint mPaintBackground;
    private Paint mPaint;
    private Paint mLinePaint;

    private float mCardCorner;
    private RectF mRect;
    private RectF mRectBackground;

    public FootballIPStatsCard(Context context) {
        super(context);
        initialize(context, null);
    }

    public FootballIPStatsCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public FootballIPStatsCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        mPaintBackground = new Paint();
        mPaintBackground.setColor(ContextCompat.getColor(getContext(), R.color.sb_colour_primary));
        mPaint = new Paint();
        // Red cards use the accent colour; every other type, including both corner types, uses
        // colour9.
        mPaint.setColor(ContextCompat.getColor(getContext(), mType == Type.RED_CARD ? R.color.sb_colour_accent : R.color.sb_colour9));
        mLinePaint = new Paint();
        mLinePaint.setStrokeWidth(UiTools.getPixelForDp(getContext(), 2));
        mLinePaint.setColor(ContextCompat.getColor(getContext(), R.color.sb_colour_primary));

        mCardCorner = UiTools.getPixelForDp(context, 2);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FootballIPStatsCard, 0, 0);

        // A missing attribute gives 0, which is YELLOW_CARD; any value outside 0 to 3 makes the
        // values() indexing throw ArrayIndexOutOfBoundsException.
        try {
            //Read values from the attributes of the view (if specified).
            mType = Type.values()[typedArray.getInt(R.styleable.FootballIPStatsCard_side, 0)];
        } finally {
            // Recycled in finally so the TypedArray is returned even if the lookup throws.
            typedArray.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mType == Type.YELLOW_CARD || mType == Type.RED_CARD) {
            // The rects are created on the first draw and their bounds are updated from the
            // current size on every draw.
            if (mRect == null) {
                mRect = new RectF();
            }
            mRect.set(0f, 0f, getWidth(), getHeight());
            canvas.drawRoundRect(mRect, mCardCorner, mCardCorner, mPaint);
        } else {
            //Draw background
            if (mRectBackground == null) {
                mRectBackground = new RectF();
            }
            mRectBackground.set(0f, 0f, getWidth(), getHeight());
            canvas.drawRoundRect(mRectBackground, mCardCorner, mCardCorner, mPaintBackground);
            //Draw top half rectangle
            if (mRect == null) {
                mRect = new RectF();
            }
            // For a height of 40 px this fills rows 0 to 20, leaving the lower half in the
            // background colour.
            mRect.set(0f, 0f, getWidth(), 0.5f * getHeight());
            canvas.drawRect(mRect, mPaint);

            //Draw side line (left or right edge)
            float x = mType == Type.LEFT_CORNERS ? 0 : getWidth();
            // LEFT_CORNERS draws at x = 0 and RIGHT_CORNERS at x = width; the 2 dp stroke is
            // centred on that x, so only half of it falls inside the view.
            canvas.drawLine(x, 0f, x, getHeight(), mLinePaint);
        }
        super.onDraw(canvas);
    }

}
