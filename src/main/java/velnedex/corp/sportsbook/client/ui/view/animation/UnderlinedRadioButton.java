/*
 * The font switch in setChecked and the bold-based width in onMeasure work together: the view is
 * always as wide as its bold text plus side padding. The background drawable reads the checked
 * flag at draw time to decide whether to paint the underline.
 */
package velnedex.corp.sportsbook.client.ui.view.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.ui.view.BaseRadioButton;

/**
 * The radio button that draws an underline for the checked button and uses a bold font while checked.
 * Its width is measured with the bold font so that it does not change when the button is checked.
 */
public class UnderlinedRadioButton extends BaseRadioButton {

    /**
     * Horizontal padding, used both as the view's side padding and as the inset of each underline
     * end.
     */
    private int mPadding;
    /**
     * Extra gap between the underline and the bottom edge; zero until setUnderlinePaddingBottom is
     * called.
     */
    private int mBottomLinePaddingBottom;

    public UnderlinedRadioButton(Context context) {
        super(context);
    }

    public UnderlinedRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnderlinedRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        mPadding = getResources().getDimensionPixelSize(R.dimen.date_picker_section_padding);
        // Removing the radio circle leaves just the text and the underline background.
        setButtonDrawable(null);
        setBackground(new UnderlineDrawable(context, ContextCompat.getColor(context, R.color.text_colour8)));
        setPadding(mPadding, 0, mPadding, 0);
    }

    /**
     * Does not invalidate the view, so a new value shows on the next redraw.
     */
    public void setUnderlinePaddingBottom(int paddingBottom) {
        mBottomLinePaddingBottom = paddingBottom;
    }

    @Override
    public void setChecked(boolean checked) {
        // Only the typeface update depends on a change; super.setChecked still runs on every call.
        if (isChecked() != checked) {
            setTypeface(checked ?
                    Brand.getFontStyle().getBoldFont(getContext()) :
                    Brand.getFontStyle().getRegularFont(getContext()));
        }
        super.setChecked(checked);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Typeface typeface = getPaint().getTypeface();
        // The typeface is swapped to bold only for measuring and restored straight after, so the
        // displayed font is untouched. Bold text of 50 px with padding 8 gives a width of 66.
        getPaint().setTypeface(Brand.getFontStyle().getBoldFont(getContext()));
        float width = getPaint().measureText(getText().toString()) + (mPadding * 2);
        getPaint().setTypeface(typeface);
        // Height is taken as the spec's size, whatever its mode.
        setMeasuredDimension((int) width, View.MeasureSpec.getSize(heightMeasureSpec));
    }

    class UnderlineDrawable extends Drawable {
        private final Paint paint = new Paint();

        public UnderlineDrawable(Context context, int strokeColor) {
            paint.setColor(strokeColor);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.date_picker_indicator_height));
        }

        @Override
        public void draw(final Canvas canvas) {
            if (UnderlinedRadioButton.this.isChecked()) {
                // The stroke is centred on y, so the line clears the bottom edge by half the
                // stroke plus the extra padding. Height 48, stroke 4 and padding 2 give y = 42, so
                // the line covers 40 to 44.
                float y = (float)canvas.getHeight() - paint.getStrokeWidth() - mBottomLinePaddingBottom;
                canvas.drawLine(mPadding, y, canvas.getWidth() - mPadding, y, paint);
            }
        }

        @Override
        public void setAlpha(final int alpha) {
            paint.setAlpha(alpha);
            // invalidateSelf asks the host to redraw with the new alpha.
            invalidateSelf();
        }

        @Override
        public void setColorFilter(final ColorFilter cf) {

        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

}
