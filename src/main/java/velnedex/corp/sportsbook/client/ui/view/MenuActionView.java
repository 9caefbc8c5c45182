/*
 * Text view styled in code as a toolbar menu action, with the theme's selectable background, the
 * primary colour, 15dp text and side padding from toolbar_item_padding. Every constructor runs
 * init after super, so these values override any matching attributes given in XML.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;

public class MenuActionView extends BaseTextView {

    public MenuActionView(Context context) {
        super(context);
        init(context);
    }

    public MenuActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MenuActionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Resolves selectableItemBackground from the current theme; the TypedArray is recycled as
        // soon as index 0 has been read.
        final int[] attrs = new int[] { android.R.attr.selectableItemBackground };
        TypedArray ta = context.obtainStyledAttributes(attrs);
        Drawable drawableFromTheme = ta.getDrawable(0);
        ta.recycle();
        setBackground(drawableFromTheme);
        setTextColor(ContextCompat.getColor(context, R.color.sb_colour_primary));
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        // getDimension returns pixels as a float, and the cast truncates it; the same value pads
        // the start and end sides only.
        int sidesPadding = (int) context.getResources().getDimension(R.dimen.toolbar_item_padding);
        setPaddingRelative(sidesPadding, 0, sidesPadding, 0);
    }

}
