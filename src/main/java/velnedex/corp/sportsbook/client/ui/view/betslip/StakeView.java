/*
 * A stake input that draws its own rounded frame, an inner fill, a focus bar in EDIT mode and an
 * optional free bet badge straddling the frame's top edge, then lets TextView draw the text on
 * top. Mode decides padding, enabled state and colours through updateColors; setFreeBet,
 * setHighlighted and setType change colour fields and then re-run updateColors for the current
 * mode. Displayed text gets the currency symbol prefixed unless it is being edited. In the layout
 * editor init exits early, so onMeasure and onDraw also skip their custom work there.
 */
package velnedex.corp.sportsbook.client.ui.view.betslip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.client.ui.view.BaseTextView;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.keyboard.KeyboardPresenter;

public class StakeView extends BaseTextView {

    /**
     * DISABLED also turns the view off; FREEZE draws the disabled fill without a focus bar.
     */
    public enum Mode {DEFAULT, EDIT, DISABLED, FREEZE}

    public enum Type {DEFAULT, DARK}

    private Paint mStrokePaint;
    private Paint mSolidPaint;
    private Paint mFocusedPaint;
    private Paint mFreeBetTextPaint;
    private Paint mFreeBetRectPaint;
    /**
     * Null until init calls setMode, which lets that first call pass the equality check.
     */
    private Mode mMode;

    private RectF mFrameRect;
    private RectF mFocusedRect;
    private RectF mFreeBetRect;

    private int mStrokeRadius;
    private int mStrokeWidth;

    private int mDefaultStrokeColor;

    private int mDefaultSolidColor;
    private int mHighlightedColor;
    /**
     * The fill in use: either the default solid colour or the highlighted colour.
     */
    private int mSolidColor;

    private int mDefaultTextColor;

    private int mDisabledSolidColor;
    private int mDisabledTextColor;
    private int mDisabledStrokeColor;

    private int mFreebetStrokeColor;
    private int mFreeBetTextColor;
    private int mFreezeTextColor;

    private float mFreeBetWidth;

    /**
     * Half the badge text height, used as the frame's top offset so the badge sits across the top
     * edge.
     */
    private float mFreeBetHeightHalf;

    private float mFreeBetPadding;
    private float mFreeBetMargin;

    private String mFreeBetText;

    private int mDefaultLeftRightPadding;

    private boolean mFreeBetActive;

    public StakeView(Context context) {
        super(context);
    }

    public StakeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StakeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {

        if (isInEditMode()) {
            return;
        }

        // Only defaultSolidColor is read from the attributes, and the array is recycled once it
        // has been read.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.StakeView);

        mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSolidPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFocusedPaint = new Paint();
        mFreeBetTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mFreeBetRectPaint = new Paint();
        mFrameRect = new RectF();
        mFocusedRect = new RectF();
        mFreeBetRect = new RectF();

        mFreeBetText = getResources().getString(R.string.freebet).toUpperCase();

        mFreeBetTextColor = ContextCompat.getColor(context, R.color.betslip_freebet_badge_text_color);

        mFreeBetRectPaint.setColor(ContextCompat.getColor(context, R.color.betslip_freebet_badge_background_color));

        mFreeBetTextPaint.setColor(mFreeBetTextColor);
        mFreeBetTextPaint.setTextSize(context.getResources().getDimension(R.dimen.text_size_12));
        mFreeBetTextPaint.setTypeface(Brand.getFontStyle().getItalicFont(getContext()));
        mFreeBetWidth = mFreeBetTextPaint.measureText(mFreeBetText);
        // The badge is sized from this paint, so the text size and typeface must be set before
        // measuring.
        mFreeBetHeightHalf = getTextHeight(mFreeBetTextPaint) / 2;
        mFreeBetPadding = UiTools.getPixelForDp(context, 1);
        mFreeBetMargin = UiTools.getPixelForDp(context, 5);

        mDefaultStrokeColor = ContextCompat.getColor(context, R.color.betslip_stake_frame);

        mDefaultSolidColor = arr.getColor(R.styleable.StakeView_defaultSolidColor, ContextCompat.getColor(context, R.color.betslip_stake_solid));
        mHighlightedColor = ContextCompat.getColor(getContext(), R.color.betslip_error_solid_color);

        mDefaultTextColor = ContextCompat.getColor(context, R.color.betslip_text_color);

        mDisabledSolidColor = ContextCompat.getColor(context, R.color.betslip_stake_solid);
        mDisabledTextColor = ContextCompat.getColor(context, R.color.betslip_stake_text_disabled);
        mDisabledStrokeColor = ContextCompat.getColor(context, R.color.betslip_stake_frame_disabled);

        mFreebetStrokeColor = ContextCompat.getColor(context, R.color.betslip_stake_frame);

        mFreezeTextColor = ContextCompat.getColor(context, R.color.betslip_text_color);

        mStrokePaint.setColor(mDefaultStrokeColor);

        mFocusedPaint.setColor(ContextCompat.getColor(context, R.color.betslip_stake_focused));
        mStrokeRadius = UiTools.getPixelForDp(context, 2);
        mStrokeWidth = UiTools.getPixelForDp(context, 1);
        mDefaultLeftRightPadding = UiTools.getPixelForDp(context, 4);

        mSolidColor = mDefaultSolidColor;

        arr.recycle();

        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Comes last so that paddings and colours use the values loaded above; mMode is still null
        // here, so the call always applies.
        setMode(Mode.DEFAULT);

        setHint(R.string.bs_stake);
        setHintTextColor(mDefaultTextColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isInEditMode()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // The width always fits the currency symbol plus the formatted maximum stake, so the field
        // does not resize with its content and ignores the width spec.
        String testString = getCurrency() + Formatter.formatNumber(KeyboardPresenter.MAX_STAKE);

        int minWidth = Math.round(getPaint().measureText(testString));

        setMeasuredDimension(minWidth + getPaddingLeft() + getPaddingRight(),
                (int) (getResources().getDimensionPixelSize(R.dimen.betslip_stake_height) + mFreeBetHeightHalf));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            return;
        }

        // Replaces the stroke colour picked in updateColors on every draw: the badge text colour
        // when a free bet is active, otherwise the default stroke colour.
        mStrokePaint.setColor(mFreeBetActive ? mFreeBetTextColor : mDefaultStrokeColor);

        mFrameRect.right = getMeasuredWidth();
        mFrameRect.bottom = getMeasuredHeight();
        // Starting the frame half a badge down leaves room for the badge to overlap its top edge.
        mFrameRect.top = mFreeBetHeightHalf;

        mFrameRect.left = 0;
        canvas.drawRoundRect(mFrameRect, mStrokeRadius, mStrokeRadius, mStrokePaint);

        // The fill is drawn inset by one stroke width, so only a ring of the stroke paint shows,
        // e.g. width 200 and stroke 3 give a fill from 3 to 197.
        mFrameRect.right -= mStrokeWidth;
        mFrameRect.left += mStrokeWidth;
        mFrameRect.top += mStrokeWidth;
        mFrameRect.bottom -= mStrokeWidth;
        canvas.drawRoundRect(mFrameRect, mStrokeRadius, mStrokeRadius, mSolidPaint);

        float h;
        switch (mMode) {
            case FREEZE:
                break;
            case EDIT:
                h = getTextHeight(getPaint());
                mFocusedRect.left = getPaddingLeft();
                // E.g. height 60, text 20 and half badge 8: top = 20 + 4 = 24, bottom = 60 - 24 +
                // 8 = 44; right mirrors the left padding.
                mFocusedRect.top = (getMeasuredHeight() - h) / 2 + mFreeBetHeightHalf / 2;
                mFocusedRect.bottom = getMeasuredHeight() - mFocusedRect.top + mFreeBetHeightHalf;
                mFocusedRect.right = getMeasuredWidth() - mFocusedRect.left;
                canvas.drawRect(mFocusedRect, mFocusedPaint);
                break;
            default:
                break;
        }
        if (mFreeBetActive) {
            // The badge spans the margin plus the text width plus padding on both sides, and is
            // twice the half height tall from y = 0.
            mFreeBetRect.right = mFreeBetMargin + mFreeBetWidth + mFreeBetPadding * 2;
            mFreeBetRect.bottom = mFreeBetHeightHalf * 2;
            mFreeBetRect.top = 0;
            mFreeBetRect.left = mFreeBetMargin;
            // Integer division halves the frame radius, e.g. 5 becomes 2.
            canvas.drawRoundRect(mFreeBetRect, mStrokeRadius / 2, mStrokeRadius / 2, mFreeBetRectPaint);
            // The baseline sits at 8/5 of the half height, e.g. 8 gives 12.8, which is 0.8 of the
            // badge height.
            canvas.drawText(mFreeBetText, mFreeBetMargin + mFreeBetPadding, mFreeBetHeightHalf / 5 * 8, mFreeBetTextPaint);
        }

        // Drawn last so the text lies over the frame, the fill and the focus bar.
        super.onDraw(canvas);
    }

    private float getTextHeight(Paint textPain) {
        Paint.FontMetrics metrics = textPain.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        if (text == null) {
            text = "";
        }

        // The currency is prefixed unless the text is empty, the view is in EDIT mode or the text
        // is exactly "-", e.g. "10" becomes the symbol followed by 10.
        super.setText((text.length() == 0 || mMode == Mode.EDIT || text.equals("-")) ? text : getCurrency().concat(text.toString()), type);
    }

    public void setMode(Mode mode) {

        if (mMode == mode) {
            return;
        }

        mMode = mode;
        boolean enabled = mode != Mode.DISABLED;

        // Enabled modes leave half a badge of top padding to clear the badge area; DISABLED has
        // none.
        setPadding(mDefaultLeftRightPadding, enabled ? (int) mFreeBetHeightHalf : 0, mDefaultLeftRightPadding, 0);
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        setEnabled(enabled);

        updateColors(mode);
    }

    public void setFreeBetBadgeBgColor(int color) {
        // Takes a colour resource id, not a colour value.
        mFreeBetRectPaint.setColor(ContextCompat.getColor(getContext(), color));
    }

    public void updateColors(Mode mode) {
        switch (mode) {
            case EDIT:
                mSolidPaint.setColor(mSolidColor);
                mStrokePaint.setColor(mFreeBetActive ? mFreebetStrokeColor : mDefaultStrokeColor);
                setTextColor(mDefaultTextColor);
                // Removes the currency symbol for editing; setText does not add it back because
                // setMode stores EDIT before calling this.
                setText(getText().toString().replace(getCurrency(), ""));
                break;
            case FREEZE:
                mSolidPaint.setColor(mDisabledSolidColor);
                mStrokePaint.setColor(mDefaultStrokeColor);
                setTextColor(mFreezeTextColor);
                break;
            case DISABLED:
                mSolidPaint.setColor(mSolidColor);
                mStrokePaint.setColor(mDisabledStrokeColor);
                setTextColor(mDisabledTextColor);
                break;

            default:
                mSolidPaint.setColor(mSolidColor);
                mStrokePaint.setColor(mFreeBetActive ? mFreebetStrokeColor : mDefaultStrokeColor);
                // Outside the other modes, the text takes the badge colour while a free bet is
                // active.
                setTextColor(mFreeBetActive ? mFreeBetTextColor : mDefaultTextColor);
                break;
        }
        invalidate();
    }

    public void setFreeBet(boolean show) {
        mFreeBetActive = show;
        updateColors(mMode);
    }

    public Mode getMode() {
        return mMode;
    }

    @SuppressLint("ResourceAsColor")
    public void setType(Type type) {

        if (type == Type.DARK) {
            mDefaultTextColor = ContextCompat.getColor(getContext(), R.color.stake_view_dark_default_text_color);
            mDefaultSolidColor = ContextCompat.getColor(getContext(), R.color.stake_view_dark_default_solid_color);
            mDefaultStrokeColor = ContextCompat.getColor(getContext(), R.color.stake_view_dark_default_stroke_color);
            mFocusedPaint.setColor(ContextCompat.getColor(getContext(), R.color.stake_view_dark_focused_color));

            mDisabledTextColor = ContextCompat.getColor(getContext(), R.color.stake_view_dark_disabled_text_color);
            mDisabledSolidColor = ContextCompat.getColor(getContext(), R.color.stake_view_dark_disabled_solid_color);
            mDisabledStrokeColor = ContextCompat.getColor(getContext(), R.color.stake_view_dark_disabled_stroke_color);

        } else {
            mDefaultTextColor = ContextCompat.getColor(getContext(), R.color.betslip_text_color);
            mDefaultSolidColor = ContextCompat.getColor(getContext(), R.color.betslip_stake_solid);
            mDefaultStrokeColor = ContextCompat.getColor(getContext(), R.color.betslip_stake_frame);
            mFocusedPaint.setColor(ContextCompat.getColor(getContext(), R.color.betslip_stake_focused));

            mDisabledTextColor = ContextCompat.getColor(getContext(), R.color.sb_colour8_85);
            mDisabledSolidColor = ContextCompat.getColor(getContext(), R.color.betslip_stake_solid);
            mDisabledStrokeColor = ContextCompat.getColor(getContext(), R.color.betslip_stake_frame);
        }
        // Resets the fill to the new default, which drops any highlight set before.
        mSolidColor = mDefaultSolidColor;

        setHintTextColor(mDefaultTextColor);
        updateColors(getMode());
    }

    private String getCurrency() {
        // Read on each call from the current balance, so a balance with a currency must exist
        // whenever text is set or the view is measured.
        return ClientContext.getInstance().getUserDataManager().getBalance().currency.getSymbol();
    }

    public void setHighlighted(boolean value) {
        // Switching the fill only; updateColors then applies it in every mode except FREEZE.
        mSolidColor = value ? mHighlightedColor : mDefaultSolidColor;
        updateColors(mMode);
    }
}
