/*
 * Row of drawn stars for a rating, where clicking star n fills stars 1 to n and reports n to the
 * listener. buildStars must run before clicks or setValue have any stars to work on. The star
 * colour comes from the config's primary colour at construction.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;

public class StarRatingView extends LinearLayout implements RatingInput, View.OnClickListener {

    private RatingBar.OnRatingBarChangeListener listener;
    private int selectedValue = -1;
    /**
     * Stays 0, which is fully transparent, when the config gives no primary colour.
     */
    private int fillColor;

    public StarRatingView(Context context, WidgetConfig widgetConfig) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        try {
            if (widgetConfig.getChoiceStyle() != null) {
                ChoiceStyle optionStyles = widgetConfig.getChoiceStyle();
                if (!TextUtils.isEmpty(optionStyles.getPrimaryColor())) {
                    fillColor = Color.parseColor(optionStyles.getPrimaryColor());
                }
            }
        } catch (Exception e) {
            Logger2.log(e.getMessage());
        }
    }

    /**
     * Build the star icons and add them to the view
     */
    public void buildStars(int count, int parentWidth, int parentHeight) {
        int outerPadding = ViewUtils2.dpToPx(getContext(), 4);
        setGravity(Gravity.CENTER);
        // Uses the same sizing as the numeric buttons: with 8 px padding, five stars in 500 px
        // give 500/5 - 16 = 84 px, capped at the height minus 16.
        int itemSize = (parentWidth / count) - (outerPadding * 2);
        if(itemSize > parentHeight) itemSize = parentHeight - (outerPadding * 2);
        for(int i = 1; i <= count; i++) {
            StarView view = new StarView(getContext(), fillColor);
            view.setContentDescription(Integer.toString(i));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
            params.setMargins(outerPadding, outerPadding, outerPadding, outerPadding);
            view.setTag(i);
            view.setOnClickListener(this);
            addView(view, params);
        }
    }

    @Override
    public void onClick(View v) {
        selectedValue = (Integer) v.getTag();
        refreshStars();
        // Reports fromUser as true, and expects setListener to have been called first.
        listener.onRatingChanged(null, selectedValue, true);
    }

    private void refreshStars() {
        // With -1 the stars keep their current fill, so setValue(-1) does not clear them.
        if (selectedValue == -1) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            StarView view = (StarView) getChildAt(i);
            int levelValue = (Integer) view.getTag();
            // Example: a selected value of 3 fills the stars tagged 1, 2 and 3.
            view.setIsFilled(levelValue <= selectedValue);
        }
    }

    @Override
    public void setValue(int value) {
        this.selectedValue = value;
        refreshStars();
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
