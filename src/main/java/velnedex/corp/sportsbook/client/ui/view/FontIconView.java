/*
 * A text view whose typeface is switched to the bundled icon font in every constructor, so icon
 * glyphs set as its text, as the header classes do, render as symbols.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import velnedex.corp.sportsbook.client.R;

public class FontIconView extends AppCompatTextView {
    public FontIconView(Context context) {
        super(context);
        initialize(context);
    }

    public FontIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public FontIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * Runs after the superclass constructor, so this typeface replaces any typeface set through
     * XML attributes or styles.
     */
    private void initialize(Context context){
        setTypeface(ResourcesCompat.getFont(context, R.font.font_icons_reg));
    }
}
