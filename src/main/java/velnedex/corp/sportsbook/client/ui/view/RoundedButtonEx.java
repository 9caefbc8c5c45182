/*
 * Custom button that draws up to three text items over the RoundedButton background: a bold top
 * title, a bottom row made of a regular-weight label followed by a value, and an icon glyph from
 * an icon font placed after the top title. Colors, text sizes and background colors are read from
 * styled attributes once, in the constructor. Each text setter stores its string and re-runs the
 * placement methods, which shrink text to fit the width and compute baselines. onDraw then only
 * draws at the stored points. Placement depends on getWidth and getHeight, so it is repeated in
 * onSizeChanged once the view has a real size.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.core.Strings;

public class RoundedButtonEx extends RoundedButton {
    /**
     * Scratch rectangle reused by every getTextBounds call; its contents are only meaningful right
     * after that call.
     */
    private final Rect rect = new Rect();
    /**
     * Pixels per dp, used as both the step and the floor when shrinking text.
     */
    private final float dp = getResources().getDisplayMetrics().density;
    private Text topTitle;
    private Text bottomTitle;
    private Text valueTitle;
    private Text mIcon;
    /**
     * Size from the attribute in pixels, or -1 when unset; autoSize resets the paint to this size
     * when the text fits again.
     */
    private float topTitleTextSize;
    private float valueTextSize;
    /**
     * Margin kept on each side of a text row, also the gap between bottom label and value and a
     * vertical offset between the rows.
     */
    private float itemPadding;
    /**
     * Enabled colors; setEnabled switches each paint between these and the disabled colors below.
     */
    private int mTopTitleTextColor;
    private int mBottomTitleTextColor;
    private int mValueTitleTextColor;
    private int mTopTitleTextColorDisabled;
    private int mBottomTitleTextColorDisabled;
    private int mValueTitleTextColorDisabled;
    /**
     * Top title color from the layout attribute; setTitleTextColor falls back to it when passed
     * null.
     */
    private int topTitleResColor;

    public RoundedButtonEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        final Typeface boldFont = Brand.getFontStyle().getBoldFont(getContext());
        final Typeface regularFont = Brand.getFontStyle().getRegularFont(getContext());
        Typeface iconFontIons = ResourcesCompat.getFont(context, R.font.font_icons_reg);

        // All texts start empty, so nothing is placed or drawn until a setter gives them content.
        topTitle = new Text("", boldFont);
        bottomTitle = new Text("", regularFont);
        valueTitle = new Text("", regularFont);
        mIcon = new Text("", iconFontIons);
        itemPadding = getResources().getDimension(R.dimen.betslip_bet_button_margin);
        // Must run after the Text objects exist, because attribute defaults are read from their
        // paints.
        insertAttributes(attrs);
    }

    private void insertAttributes(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.RoundedButtonEx);
        int normalColor = array.getColor(R.styleable.RoundedButtonEx_normalBetBackgroundColor, 0);
        int pressedColor = array.getColor(R.styleable.RoundedButtonEx_pressedBetBackgroundColor, 0);
        int disabledColor = array.getColor(R.styleable.RoundedButtonEx_disabledBetBackgroundColor, 0);

        // An unset color attribute defaults to the paint's current color, and each disabled color
        // below defaults to its enabled color.
        topTitleResColor = array.getColor(R.styleable.RoundedButtonEx_titleTextColor, topTitle.textPaint.getColor());
        mBottomTitleTextColor = array.getColor(R.styleable.RoundedButtonEx_wonTitleTextColor, bottomTitle.textPaint.getColor());
        mValueTitleTextColor = array.getColor(R.styleable.RoundedButtonEx_wonValueTextColor, valueTitle.textPaint.getColor());

        mTopTitleTextColorDisabled = array.getColor(R.styleable.RoundedButtonEx_titleTextColorDisabled, topTitleResColor);
        mBottomTitleTextColorDisabled = array.getColor(R.styleable.RoundedButtonEx_wonTitleTextColorDisabled, mBottomTitleTextColor);
        mValueTitleTextColorDisabled = array.getColor(R.styleable.RoundedButtonEx_wonValueTextColorDisabled, mValueTitleTextColor);

        // Unset sizes come back as -1 and are applied below only when positive, so those paints
        // keep their default size.
        topTitleTextSize = array.getDimensionPixelSize(R.styleable.RoundedButtonEx_titleTextSize, -1);
        int bottomTitleTextSize = array.getDimensionPixelSize(R.styleable.RoundedButtonEx_wonTitleTextSize, -1);
        valueTextSize = array.getDimensionPixelSize(R.styleable.RoundedButtonEx_wonValueTextSize, -1);
        int mIconSize = array.getDimensionPixelSize(R.styleable.RoundedButtonEx_iconTextSize, -1);
        array.recycle();

        // A background color of 0 means the attribute was not set; the background is replaced only when both
        // normal and pressed colors are given.
        if (normalColor != 0 && pressedColor != 0)
            setBackgroundColors(normalColor, pressedColor, disabledColor);
        // Passing null makes setTitleTextColor apply topTitleResColor to both the top title and
        // the icon and store it as the enabled top color.
        if (topTitleResColor != 0)
            setTitleTextColor(null);
        if (mBottomTitleTextColor != 0)
            bottomTitle.textPaint.setColor(mBottomTitleTextColor);
        if (mValueTitleTextColor != 0)
            valueTitle.textPaint.setColor(mValueTitleTextColor);

        if (topTitleTextSize > 0)
            topTitle.textPaint.setTextSize(topTitleTextSize);
        if (bottomTitleTextSize > 0)
            bottomTitle.textPaint.setTextSize(bottomTitleTextSize);
        if (valueTextSize > 0)
            valueTitle.textPaint.setTextSize(valueTextSize);
        if (mIconSize > 0)
            mIcon.textPaint.setTextSize(mIconSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The superclass draws the background first, so the texts appear on top of it.
        super.onDraw(canvas);
        if (hasTopTitle())
            canvas.drawText(topTitle.text, topTitle.point.x, topTitle.point.y, topTitle.textPaint);
        // The value is drawn only together with the bottom label, so a value without a label is
        // not shown.
        if (hasBottomTitle()) {
            canvas.drawText(bottomTitle.text, bottomTitle.point.x, bottomTitle.point.y, bottomTitle.textPaint);
            canvas.drawText(valueTitle.text, valueTitle.point.x, valueTitle.point.y, valueTitle.textPaint);
        }
        if (hasIcon())
            canvas.drawText(mIcon.text, mIcon.point.x, mIcon.point.y, mIcon.textPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTopPlacement();
        updateBottomPlacement();
    }

    /**
     * Both placements are re-run because the bottom row layout and the icon position depend on
     * whether a top title exists.
     */
    public void setTitle(String title) {
        topTitle.text = title;
        updateTopPlacement();
        updateBottomPlacement();
    }

    /**
     * Used when there is no bottom row. It moves the top title's baseline so its text bounds are
     * vertically centred, e.g. height 100 and bounds 20 high give baseline 60, and keeps the x set
     * by updateTopPlacement. The icon goes right after the title's advance width, centred on the
     * midline using the icon font's ascent and descent.
     */
    private void centerTopTitle() {
        topTitle.textPaint.getTextBounds(topTitle.text, 0, topTitle.text.length(), rect);
        topTitle.point.y = (getHeight() + rect.height()) / 2f;

        if (hasIcon()) {
            mIcon.textPaint.getTextBounds(mIcon.text, 0, mIcon.text.length(), rect);
            mIcon.point.x = topTitle.point.x + topTitle.textPaint.measureText(topTitle.text);
            mIcon.point.y = (getHeight() / 2f) - (mIcon.textPaint.descent() + mIcon.textPaint.ascent()) / 2f;
        }
    }

    /**
     * Centres label, gap and value as one row: width 300, label 80, padding 10 and value 50 give
     * label x 80 and value x 170. With center true the row is vertically centred; otherwise its
     * baseline sits near three quarters of the height, raised by itemPadding, leaving the upper
     * part for the top title.
     */
    private void centerBottomTitle(boolean center) {
        bottomTitle.point.x = (getWidth() - bottomTitle.textPaint.measureText(bottomTitle.text) - itemPadding - valueTitle.textPaint.measureText(valueTitle.text)) / 2f;
        bottomTitle.textPaint.getTextBounds(bottomTitle.text, 0, bottomTitle.text.length(), rect);
        bottomTitle.point.y = center ? (getHeight() + rect.height()) / 2f :
                3 * getHeight() / 4f + rect.height() / 2f - itemPadding;

        valueTitle.point.x = bottomTitle.point.x + bottomTitle.textPaint.measureText(bottomTitle.text) + itemPadding;
        valueTitle.point.y = bottomTitle.point.y;
    }

    /**
     * Returns early until the view has a width. Text that is too wide is shrunk. Text that fits
     * but was shrunk earlier is reset to initialSize and shrunk again only as needed, so a shorter
     * text can grow back. When initialSize is -1, the reset branch never runs.
     */
    private void autoSize(TextPaint paint, final String initialText, float initialSize, final float availableWidth) {
        if (getWidth() == 0)
            return;
        if (paint.measureText(initialText) > availableWidth) {
            decreaseTextSizeIfRequired(paint, initialText, availableWidth);
        } else if (paint.getTextSize() < initialSize) {
            paint.setTextSize(initialSize);
            decreaseTextSizeIfRequired(paint, initialText, availableWidth);
        }
    }

    /**
     * Lowers the size in 1 dp steps until the text fits, but stops at the first size at or below 4
     * dp even if the text is still too wide; e.g. at density 2, 30 px goes 28, 26 and so on down
     * to 8 at most.
     */
    private void decreaseTextSizeIfRequired(TextPaint paint, String text, float availableWidth) {
        while (paint.measureText(text) > availableWidth) {
            paint.setTextSize(paint.getTextSize() - 1 * dp);
            if (paint.getTextSize() <= 4 * dp)
                break;
        }
    }

    /**
     * A null id clears the top title, and a null color restores the attribute color.
     */
    public void setTitle(Integer stringId, Integer titleColor) {
        setTitle(stringId == null ? "" : getResources().getString(stringId));
        setTitleTextColor(titleColor);
    }

    public void setTitle(int stringId) {
        setTitle(stringId, null);
    }

    /**
     * The icon always takes the same color as the top title.
     */
    public void setTitleTextColor(@ColorInt Integer color) {
        mTopTitleTextColor = color != null ? color : topTitleResColor;
        topTitle.textPaint.setColor(mTopTitleTextColor);
        mIcon.textPaint.setColor(mTopTitleTextColor);
    }

    /**
     * Label and value get the same color, which also becomes their enabled color.
     */
    public void setBottomTitleTextColor(@ColorInt Integer color) {
        mValueTitleTextColor = mBottomTitleTextColor = color;
        bottomTitle.textPaint.setColor(mBottomTitleTextColor);
        valueTitle.textPaint.setColor(mValueTitleTextColor);
    }

    public void setBottomTitle(String title) {
        bottomTitle.text = title;
        updateBottomPlacement();
    }

    /**
     * Only the bottom placement is re-run, because that is where the icon position is computed.
     */
    public void setIcon(String icon) {
        mIcon.text = icon;
        updateBottomPlacement();
    }

    public void setBottomTitle(int stringRes) {
        setBottomTitle(getResources().getString(stringRes));
    }

    public void setBottomTitle(int stringRes, Integer titleColor) {
        setBottomTitle(getResources().getString(stringRes));
        setBottomTitleTextColor(titleColor);
    }

    public void setBottomValue(String value) {
        setBottomValue("", value);
    }

    public void setBottomValue(String valuePrefix, String value) {
        // The prefix is joined directly in front of the value, so both are measured and shrunk as
        // one string.
        valueTitle.text = valuePrefix.concat(value);
        updateBottomPlacement();
    }

    /**
     * Shrinks the top title to the width minus padding on both sides and centres it horizontally.
     * It gets a provisional baseline at half the height minus itemPadding, above the bottom row;
     * updateBottomPlacement recentres it when there is no bottom row.
     */
    private void updateTopPlacement() {
        if (hasTopTitle()) {
            autoSize(topTitle.textPaint, topTitle.text, topTitleTextSize, getWidth() - 2 * itemPadding);

            topTitle.textPaint.getTextBounds(topTitle.text, 0, topTitle.text.length(), rect);
            topTitle.point.set((getWidth() - topTitle.textPaint.measureText(topTitle.text)) / 2f, getHeight() / 2 - itemPadding);
            invalidate();
        }
    }

    private void updateBottomPlacement() {
        // The value is sized against the width left after the label and both side paddings; this
        // runs even when there is no bottom label.
        autoSize(valueTitle.textPaint, valueTitle.text, valueTextSize, getWidth() - 2 * itemPadding - bottomTitle.textPaint.measureText(bottomTitle.text));

        boolean hasTopTitle = hasTopTitle();
        // With a bottom row, the top title keeps its baseline from updateTopPlacement and the icon
        // sits on that baseline. With only a top title, centerTopTitle recentres both.
        if (hasBottomTitle()) {
            centerBottomTitle(!hasTopTitle);
            // The icon follows the top title on its baseline.
            mIcon.point.set(topTitle.point.x + topTitle.textPaint.measureText(topTitle.text), topTitle.point.y);
        } else if (hasTopTitle) {
            centerTopTitle();
        }

        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the three title paints switch color; the icon keeps its current color.
        topTitle.textPaint.setColor(enabled ? mTopTitleTextColor : mTopTitleTextColorDisabled);
        bottomTitle.textPaint.setColor(enabled ? mBottomTitleTextColor : mBottomTitleTextColorDisabled);
        valueTitle.textPaint.setColor(enabled ? mValueTitleTextColor : mValueTitleTextColorDisabled);
        super.setEnabled(enabled);
    }

    public boolean hasTopTitle() {
        // Null and empty both count as absent, and this decides both placement and drawing.
        return !Strings.isNullOrEmpty(topTitle.text);
    }

    @NonNull
    public String getTopTitle() {
        return topTitle.text;
    }

    public boolean hasBottomTitle() {
        return !Strings.isNullOrEmpty(bottomTitle.text);
    }

    @NonNull
    public String getBottomTitle() {
        return bottomTitle.text;
    }

    public boolean hasIcon() {
        return !Strings.isNullOrEmpty(mIcon.text);
    }

    @NonNull
    public String getIcon() {
        return mIcon.text;
    }

    /**
     * One text item: its string, its paint, and the point where x is the left edge and y the
     * baseline passed to drawText.
     */
    private class Text {
        private final TextPaint textPaint = new TextPaint();
        private PointF point;
        private String text;

        public Text(String text, Typeface typeface) {
            textPaint.setAntiAlias(true);
            textPaint.setTypeface(typeface);
            point = new PointF();
            this.text = text;
        }
    }
}
