/*
 * Text view that switches to the brand bold font when selected and the regular font otherwise. It
 * always measures its width as the bold text width plus horizontal padding, so selecting or
 * deselecting it never changes its width.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import velnedex.corp.sportsbook.client.brand.Brand;

public class BaseSelectableTextView extends BaseTextView {

    public BaseSelectableTextView(Context context) {
        super(context);
    }

    public BaseSelectableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseSelectableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Typeface follows the selection state on every call.
        setTypeface(selected ? Brand.getFontStyle().getBoldFont(getContext()) : Brand.getFontStyle().getRegularFont(getContext()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The paint's typeface is swapped to bold only to measure and restored before returning,
        // so drawing still uses the current font.
        Typeface originalTypeface = getPaint().getTypeface();

        Typeface boldTypeface = Brand.getFontStyle().getBoldFont(getContext());
        getPaint().setTypeface(boldTypeface);

        float horizontalPadding = getPaddingRight() + getPaddingLeft();
        float widthWithPadding = getPaint().measureText(getText().toString()) + horizontalPadding;

        getPaint().setTypeface(originalTypeface);
        // Width ignores the width measure spec and is truncated: bold text of 80.6px with 16px
        // padding gives 96.
        setMeasuredDimension((int) widthWithPadding, getMeasuredHeight());

    }
}
