/*
 * Shows one or two rows of round numbered buttons for picking one integer, and tracks which one is
 * picked. After construction, layoutButtons must be called to create the buttons. onClick and
 * setValue then restyle every button by comparing its integer tag with the selected value. Colours
 * parsed once in the constructor are shared by addButtons, styleButton and makeBackground. A click
 * also notifies the listener with a null RatingBar, because RatingInput has no rating bar of its
 * own.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.core.widget.TextViewCompat;

public class NumericRatingView extends LinearLayout implements RatingInput, View.OnClickListener {

    private RatingBar.OnRatingBarChangeListener listener;
    /**
     * -1 means nothing is picked; it matches no button tag, so every button draws unselected.
     */
    private int selectedValue = -1;
    private int strokeColor = Color.WHITE;
    private int fillColor = Color.BLUE;
    /**
     * Field initializers run after super(context), so getContext() is already usable here.
     */
    private int strokeWidth = ViewUtils2.dpToPx(getContext(), 1);

    public NumericRatingView(Context context, WidgetConfig widgetConfig) {
        super(context);
        try {
            if(widgetConfig.getChoiceStyle() != null) {
                ChoiceStyle optionStyles = widgetConfig.getChoiceStyle();
                // Color.parseColor throws on an unknown string, which ends the whole block, so an
                // invalid secondary colour also leaves the primary colour at its default.
                if(!TextUtils.isEmpty(optionStyles.getSecondaryColor())) {
                    strokeColor = Color.parseColor(optionStyles.getSecondaryColor());
                }
                if(!TextUtils.isEmpty(optionStyles.getPrimaryColor())) {
                    fillColor = Color.parseColor(optionStyles.getPrimaryColor());
                }
            }
        } catch (Exception e) {
            Logger2.log(e.getMessage());
        }
    }

    public void layoutButtons(int min, int max, int parentWidth, int parentHeight) {
        try {
            int outerPadding = ViewUtils2.dpToPx(getContext(), 4);
            // The range is inclusive: min 1 and max 10 give 10 buttons.
            int nButtons = max + 1 - min;
            if(nButtons < 7) { // Layout in one row
                setOrientation(LinearLayout.HORIZONTAL);
                setGravity(Gravity.CENTER);
                // Example with an outer padding of 8 px: a width of 500 and 5 buttons give 500/5 -
                // 16 = 84 px. If the height is 60, the size drops to 60 - 16 = 44 px, so the
                // buttons stay square and fit.
                int buttonSize = (parentWidth / nButtons) - (outerPadding * 2);
                if(buttonSize > parentHeight) buttonSize = parentHeight - (outerPadding * 2);
                addButtons(min, max, buttonSize, outerPadding, this);
            }
            else { // Two rows
                setOrientation(LinearLayout.VERTICAL);
                // Row 1
                LinearLayout row1 = new LinearLayout(getContext());
                row1.setOrientation(HORIZONTAL);
                row1.setGravity(Gravity.CENTER);
                row1.setLayoutParams(new LayoutParams(parentWidth, parentHeight/2));
                // The first row takes the larger half: 11 buttons give fullCount 6, so with min 0
                // the rows hold 0..5 and 6..10. Both rows share buttonSize, which is computed from
                // the fuller row and half the height.
                int fullCount = (nButtons % 2 == 0) ? (nButtons / 2) : (nButtons / 2 + 1);
                int buttonSize = (parentWidth / fullCount) - (outerPadding * 2);
                if(buttonSize > parentHeight/2) buttonSize = (parentHeight / 2) - (outerPadding * 2);
                addButtons(min, min + fullCount - 1, buttonSize, outerPadding, row1);
                addView(row1);

                // Row 2
                LinearLayout row2 = new LinearLayout(getContext());
                row2.setOrientation(HORIZONTAL);
                row2.setGravity(Gravity.CENTER);
                row2.setLayoutParams(new LayoutParams(parentWidth, parentHeight/2));
                addButtons(min + fullCount, max, buttonSize, outerPadding, row2);
                addView(row2);
            }
        } catch (Exception e) {
            Logger2.log(e.getMessage());
        }
    }

    private void addButtons(int min, int max, int buttonSize, int outerPadding, LinearLayout parent) {
        for(int i = min; i <= max; i++) {
            Button button = new Button(getContext());
            button.setText(String.valueOf(i));

            // The buttons are square; the margin on each side is why the size formulas subtract
            // twice the padding.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonSize, buttonSize);
            params.setMargins(outerPadding, outerPadding, outerPadding, outerPadding);
            // The tag carries the button's number, and onClick and styleButton read it back as an
            // Integer.
            button.setTag(i);
            button.setOnClickListener(this);
            button.setTextColor(fillColor);
            // The text shrinks to fit, from the button's default text size converted to dip down
            // to 10 dip, in steps of 1.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(button, 10, (int)(button.getTextSize() / getResources().getDisplayMetrics().density), 1, TypedValue.COMPLEX_UNIT_DIP);
            ViewUtils2.setViewBackground(button, makeBackground(Color.TRANSPARENT, strokeColor));
            parent.addView(button, params);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            selectedValue = (Integer)v.getTag();
            // The buttons are restyled before the listener hears of the change.
            setSelectedNumber(selectedValue);
            if(listener != null) listener.onRatingChanged(null, selectedValue, false);
        } catch (Exception e) {
            Logger2.log(e.getMessage());
        }
    }

    private void setSelectedNumber(int selectedValue) {
        // Children are buttons in the one-row layout and row LinearLayouts in the two-row layout,
        // so both shapes are walked.
        for(int i = 0; i < getChildCount(); i++) {
            if(getChildAt(i) instanceof Button) {
                styleButton((Button) getChildAt(i), selectedValue);
            }
            else {
                LinearLayout row = (LinearLayout) getChildAt(i);
                for(int j = 0; j < row.getChildCount(); j++) {
                    styleButton((Button) row.getChildAt(j), selectedValue);
                }
            }
        }
    }

    private void styleButton(Button button, int selectedValue) {
        boolean selected = ((Integer)button.getTag() == selectedValue);
        // A selected button inverts the scheme: it is filled with fillColor and its text uses
        // strokeColor. Other buttons are transparent, with a strokeColor outline and fillColor
        // text.
        button.setTextColor(selected ? strokeColor : fillColor);
        ViewUtils2.setViewBackground(button, makeBackground(selected ? fillColor : Color.TRANSPARENT, selected ? fillColor : strokeColor));
    }

    private Drawable makeBackground(int fill, int stroke) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL);
        gd.setColor(fill);
        gd.setStroke(strokeWidth, stroke);
        return gd;
    }

    @Override
    public void setValue(int value) {
        // Restyles the buttons without notifying the listener.
        this.selectedValue = value;
        setSelectedNumber(selectedValue);
    }

    @Override
    public int getValue() {
        return this.selectedValue;
    }

    @Override
    public void setListener(RatingBar.OnRatingBarChangeListener callback) {
        this.listener = callback;
    }
}
