/*
 * Configures a CustomTabLayout with an optional background color from styled attributes and fixed
 * indicator settings, given in dp and converted to pixels through UiTools. setTabEnabled switches
 * the enabled state of a tab's custom view and its direct children.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.CustomTabLayout;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.UiTools;

public class TabsLayout extends CustomTabLayout {

    public TabsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TabsLayout(Context context) {
        super(context);
        init(context, null);
    }

    protected void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabsLayout);
        final int bgColor = a.getColor(R.styleable.TabsLayout_tabsBackgroundColor, 0);
        a.recycle();

        // 0 means the attribute was not set, so the layout keeps its existing background.
        if(bgColor != 0)
            setBackgroundColor(bgColor);

        adjustIndicatorToText(true);
        setIndicatorPaddingBottom(UiTools.getPixelForDp(context, 8));
        setIndicatorPaddingHorizontal(UiTools.getPixelForDp(context, 6));
    }

    /**
     * An index with no tab, or a tab without a custom view, is ignored. Only direct children of
     * the custom view change state, not deeper descendants.
     */
    public void setTabEnabled(int index, boolean isEnabled) {
        Tab tab = getTabAt(index);
        if (tab != null) {
            View v = tab.getCustomView();
            if (v != null) {
                v.setEnabled(isEnabled);
                v.setClickable(!isEnabled);

                if (v instanceof ViewGroup) {
                    final ViewGroup vg = (ViewGroup) v;

                    final int childCount = vg.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        vg.getChildAt(i).setEnabled(isEnabled);
                    }
                }
            }
        }
    }
}
