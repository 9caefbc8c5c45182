/*
 * Positions itself as a full-width strip pinned to the bottom of a FrameLayout parent, with its
 * height taken from getFooterHeight at construction.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import velnedex.corp.sportsbook.client.R;

public class Footer extends LinearLayout {
    public Footer(Context context) {
        super(context);
        init(context);
    }

    public Footer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Footer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public Footer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Called from every constructor, so an override of init or getFooterHeight runs before the
     * subclass's own constructor body and field initialisers and may only rely on resources and
     * superclass state.
     */
    protected void init(Context context) {
        int height = getFooterHeight();
        // FrameLayout params carry the gravity; Gravity.BOTTOM pins the footer to the bottom edge
        // of a FrameLayout parent.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                height, Gravity.BOTTOM);
        setLayoutParams(layoutParams);
    }

    public int getFooterHeight() {
        return getResources().getDimensionPixelSize(R.dimen.zero);
    }
}
