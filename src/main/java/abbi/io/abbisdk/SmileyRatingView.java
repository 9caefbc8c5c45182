/*
 * Row of clickable smiley images for a rating, where each image's tag is its level and picking one
 * swaps that image for its filled version. Mode 2 shows two smileys on levels 2 and 4, which
 * setValue and getValue map to values 1 and 2. Any other mode shows levels 1 to 5.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

public class SmileyRatingView extends LinearLayout implements RatingInput, View.OnClickListener {

    private RatingBar.OnRatingBarChangeListener listener;
    private int selectedValue = -1;
    private int mode = 1;

    public SmileyRatingView(Context context, int mode) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        this.mode = mode;

        // Mode 2 example: the loop visits 2 and 4, giving content descriptions 2/2 = 1 and 4/2 =
        // 2. Otherwise it visits 1..5, and each description equals its level.
        int spacer = 1;
        int startValue = 1;
        int endValue = 5;
        if(mode == 2) {
            spacer = 2;
            setGravity(Gravity.CENTER_HORIZONTAL);
            startValue = 2;
            endValue = 4;
        }

        for(int i = startValue; i <= endValue; i+=spacer) {
            ImageView view = new ImageView(context);
            view.setContentDescription(Integer.toString(i/spacer));
            String url = String.format(ImagePaths.rateStarIcon, i);
            ImageCache.getInstance().loadImage(url, view);

            // Other modes spread the images evenly with equal weight and zero width; mode 2 uses
            // wrapped sizes with 16 dp side margins instead.
            LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            params.setMargins(5, 5, 5, 5);
            if(this.mode == 2) {
                params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(ViewUtils2.dpToPx(getContext(), 16), 0, ViewUtils2.dpToPx(getContext(), 16), 0);
            }
            view.setTag(i);
            view.setOnClickListener(this);
            addView(view, params);

            // Cache the filled smiley
            String fillUrl = String.format(ImagePaths.rateFillStarIcon, i);
            ImageCache.getInstance().loadImage(fillUrl, (ImageView) null);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            selectedValue = (Integer)v.getTag();
            // The listener receives the raw tag, so in mode 2 it gets 2 or 4 while getValue
            // returns 1 or 2.
            if(listener != null) listener.onRatingChanged(null, selectedValue, false);
            setSelectedImage(selectedValue);
        } catch (Exception e) {
            Logger2.log(e.getMessage());
        }

    }

    private void setSelectedImage(int value) {
        for(int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            int levelValue = (Integer) view.getTag();
            // Only the image whose level equals value uses the filled icon, so -1 or an unknown
            // level leaves all of them outlined.
            String url = String.format((levelValue == value ? ImagePaths.rateFillStarIcon : ImagePaths.rateStarIcon), levelValue);
            ImageCache.getInstance().loadImage(url, (ImageView) view);
        }
    }

    @Override
    public void setValue(int value) {
        this.selectedValue = value;
        if(mode == 2) {
            // In mode 2, -1 becomes -2, which no image matches and which getValue halves back to
            // -1.
            this.selectedValue = value*2;
        }
        setSelectedImage(this.selectedValue);
    }

    @Override
    public int getValue() {
        // Without the -1 check, -1/2 would give 0 in integer division.
        return (mode == 2 && selectedValue != -1) ? selectedValue/2 : selectedValue;
    }

    @Override
    public void setListener(RatingBar.OnRatingBarChangeListener callback) {
        listener = callback;
    }
}
