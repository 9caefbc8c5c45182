/*
 * Horizontal layout whose background colour comes from XML and defaults to transparent. The colour
 * fills a rectangle whose top corners are rounded by the first-layer radius and whose bottom
 * corners are square.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import velnedex.corp.sportsbook.client.R;

public class HeaderSecondLayer extends LinearLayout {
    public HeaderSecondLayer(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeaderSecondLayer);
        int backgroundColor = a.getColor(R.styleable.HeaderSecondLayer_backgroundColor, Color.TRANSPARENT);
        // The colour is read before recycle, which hands the array back for reuse and makes it
        // unusable afterwards.
        a.recycle();

        initBackground(backgroundColor);
    }

    private void initBackground(int backgroundColor) {

        int radius = (int) getResources().getDimension(R.dimen.radius_1st_layer);

        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        // Corner radii run top-left, top-right, bottom-right, bottom-left as x,y pairs, so only
        // the first four values round anything.
        backgroundDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        backgroundDrawable.setColor(backgroundColor);
        ViewCompat.setBackground(this, backgroundDrawable);
    }
}
