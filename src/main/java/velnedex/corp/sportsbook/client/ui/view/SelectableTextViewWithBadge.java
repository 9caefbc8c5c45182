/*
 * Text tab that reserves room on its right for a rounded count badge and draws that badge as its
 * own background. onMeasure measures the label in the bold brand font, widens the right padding to
 * fit the badge, and stores the bold text bounds and font bottom. BadgeDrawable.draw reads those
 * stored values, so a draw relies on a measure pass having run first. setCount triggers both a new
 * measure and a redraw. The selected state adds a small extra gap and switches the badge color.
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
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.ui.UiTools;

public class SelectableTextViewWithBadge extends BaseSelectableTextView {

    /**
     * Number shown in the badge; it is drawn as its decimal string, including zero.
     */
    private int mCount = 0;
    private BadgeDrawable drawable;
    private int mGapWidth;
    /**
     * Bottom font metric of the bold font, filled in onMeasure and used by the badge to line its
     * bottom up with the label.
     */
    private float mBoldTypefaceBottom;
    private Rect mBaseTextBounds;

    public SelectableTextViewWithBadge(Context context) {
        super(context);
    }

    public SelectableTextViewWithBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectableTextViewWithBadge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        drawable = new BadgeDrawable(context);
        setBackground(drawable);
        mBaseTextBounds = new Rect();
        mGapWidth = UiTools.getPixelForDp(context, 2f);
    }

    public void setCount(int count) {
        this.mCount = count;
        // Layout is requested because the badge width, and with it the right padding and measured
        // width, depends on how many digits the count has.
        requestLayout();
        invalidate();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Typeface typeface = getPaint().getTypeface();
        // The label is measured in the bold font so the width fits bold text; the original
        // typeface is put back below so normal drawing is unaffected.
        getPaint().setTypeface(Brand.getFontStyle().getBoldFont(getContext()));
        getPaint().getTextBounds(getText().toString(), 0, getText().length(), mBaseTextBounds);
        float baseTextWidth = mBaseTextBounds.width();
        mBoldTypefaceBottom = getPaint().getFontMetrics().bottom;
        // Badge width plus gap, e.g. digit text of 14 px, radius 6 and a selected gap of 4 give
        // 30.
        float newRightPadding = (drawable.textPaint.measureText(String.valueOf(mCount)) + drawable.radius * 2 + getPrecisionGapSize());
        // Right padding never drops below the left one: with left 16 the 30 above is used, while a
        // 10 px badge would leave right padding at 16.
        if (newRightPadding > getPaddingLeft()) {
            setPadding(getPaddingLeft(), getPaddingTop(), (int) newRightPadding, getPaddingBottom());
        } else {
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingLeft(), getPaddingBottom());
        }
        float newWidth = baseTextWidth + (getPaddingLeft() + getPaddingRight());
        getPaint().setTypeface(typeface);
        // Height is taken straight from the spec size, ignoring what super measured; continuing
        // the example with a 50 px label, 50 + 16 + 30 = 96, plus the gap 4 gives 100.
        setMeasuredDimension((int) newWidth + getPrecisionGapSize(), MeasureSpec.getSize(heightMeasureSpec));
    }

    private int getPrecisionGapSize() {
        return isSelected() ? mGapWidth : 0;
    }

    private class BadgeDrawable extends Drawable {
        private final Context context;
        private final TextPaint textPaint;
        private final Paint bkgPaint;
        private final PointF point;
        private final RectF backgroundRect;
        private final int radius;

        public BadgeDrawable(Context context) {
            this.context = context;
            this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            this.textPaint.setTypeface(Brand.getFontStyle().getBoldFont(getContext()));
            this.textPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.date_picker_badge_text_size));
            this.textPaint.setColor(ContextCompat.getColor(context, R.color.datepicker_tabs_main_background));
            this.textPaint.setTextAlign(Paint.Align.CENTER);

            this.bkgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            this.point = new PointF();
            this.backgroundRect = new RectF();
            this.radius = context.getResources().getDimensionPixelSize(R.dimen.date_picker_badge_radius);
        }

        @Override
        public void draw(Canvas canvas) {
            String count = String.valueOf(mCount);
            float textWidth = textPaint.measureText(count);
            float textHeight = getTextHeight();

            // Offset that centers the measured label vertically; bounds 40 high and a 14 px label
            // give 13.
            float textTopOffset = (getBounds().height() - mBaseTextBounds.height())/2f;
            // The pill is as tall as the badge font's ascent-to-descent height and ends at the
            // label offset plus the bold font bottom: with textHeight 16 and bottom 4 that is top
            // 1, bottom 17.
            float top = textTopOffset - textHeight + mBoldTypefaceBottom;
            // The badge starts right after the label, the left padding and, when selected, the
            // gap.
            float left = mBaseTextBounds.width() + getPaddingLeft() + getPrecisionGapSize();

            backgroundRect.set(left, top, left + textWidth + radius * 2, textTopOffset + mBoldTypefaceBottom);
            bkgPaint.setColor(ContextCompat.getColor(context, isSelected() ? R.color.datepicker_tab_selected_color : R.color.datepicker_tab_unselected_color));
            canvas.drawRoundRect(backgroundRect, radius, radius, bkgPaint);

            // Baseline that centers the glyphs in the pill, the pill middle minus half of ascent
            // plus descent; x is the pill center because the paint aligns text to center.
            point.set(left + radius + textWidth / 2f, top + textHeight / 2f - (textPaint.descent() + textPaint.ascent()) / 2f);
            canvas.drawText(count, point.x, point.y, textPaint);
        }

        private float getTextHeight() {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            return (fm.descent - fm.ascent);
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

        @Override
        public int getOpacity() {
            // Translucent because the rounded pill leaves the rest of the bounds unpainted.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
