package com.google.android.material;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's tab strip: Material's TabLayout whose selection callbacks tell whether the selection
 * was animated (a user tap, or {@link Tab#select(boolean)} with true), and whose indicator can
 * follow the tab text with its own paddings.
 */
public class CustomTabLayout extends TabLayout {

    /**
     * Selection callbacks of the tab strip
     */
    public interface OnTabSelectedListener {
        /**
         * @param tab      the tab selected
         * @param animated true for a user tap or an animated selection, false for a selection
         *                 made with {@link Tab#select(boolean)} and false
         */
        void onTabSelected(Tab tab, boolean animated);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    /**
     * A tab of the strip; all tabs of a CustomTabLayout are of this class.
     */
    public static class Tab extends TabLayout.Tab {

        /**
         * Selects this tab
         *
         * @param animated false to move the indicator at once and tell the listeners so
         */
        public void select(boolean animated) {
            if (parent instanceof CustomTabLayout) {
                ((CustomTabLayout) parent).selectTab(this, animated);
            } else {
                select();
            }
        }

        @NonNull
        @Override
        public Tab setText(CharSequence text) {
            super.setText(text);
            return this;
        }

        @NonNull
        @Override
        public Tab setText(@StringRes int resId) {
            super.setText(resId);
            return this;
        }

        @NonNull
        @Override
        public Tab setTag(Object tag) {
            super.setTag(tag);
            return this;
        }

        @NonNull
        @Override
        public Tab setCustomView(android.view.View view) {
            super.setCustomView(view);
            return this;
        }

        @NonNull
        @Override
        public Tab setCustomView(int resId) {
            super.setCustomView(resId);
            return this;
        }
    }

    private final List<OnTabSelectedListener> mListeners = new ArrayList<>();
    private boolean mSelectionAnimated = true;
    private int mAnimationDuration = -1;
    private int mIndicatorHeight;
    private int mIndicatorPaddingBottom;
    private int mIndicatorPaddingHorizontal;

    public CustomTabLayout(Context context) {
        this(context, null);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.tabStyle);
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabLayout, defStyleAttr, R.style.Widget_Design_TabLayout);
        mIndicatorHeight = a.getDimensionPixelSize(R.styleable.TabLayout_tabIndicatorHeight, -1);
        a.recycle();
        if (mIndicatorHeight < 0) {
            mIndicatorHeight = Math.round(2 * context.getResources().getDisplayMetrics().density);
        }

        // One Material listener forwards every selection to the app's listeners
        addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                for (OnTabSelectedListener listener : new ArrayList<>(mListeners)) {
                    listener.onTabSelected((Tab) tab, mSelectionAnimated);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                for (OnTabSelectedListener listener : new ArrayList<>(mListeners)) {
                    listener.onTabUnselected((Tab) tab);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                for (OnTabSelectedListener listener : new ArrayList<>(mListeners)) {
                    listener.onTabReselected((Tab) tab);
                }
            }
        });
    }

    public void addOnTabSelectedListener(@NonNull OnTabSelectedListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeOnTabSelectedListener(@NonNull OnTabSelectedListener listener) {
        mListeners.remove(listener);
    }

    @Override
    protected TabLayout.Tab createTabFromPool() {
        return new Tab();
    }

    @Override
    protected boolean releaseFromTabPool(TabLayout.Tab tab) {
        // Tabs are not pooled: a pooled tab would come back as Material's own class
        return false;
    }

    @NonNull
    @Override
    public Tab newTab() {
        return (Tab) super.newTab();
    }

    @Override
    public Tab getTabAt(int index) {
        return (Tab) super.getTabAt(index);
    }

    /**
     * Selects a tab, moving the indicator with or without the animation
     */
    public void selectTab(Tab tab, boolean animated) {
        mSelectionAnimated = animated;
        try {
            selectTab(tab);
        } finally {
            mSelectionAnimated = true;
        }
    }

    @Override
    public void selectTab(TabLayout.Tab tab, boolean updateIndicator) {
        if (updateIndicator && tab != null && tab.getPosition() != Tab.INVALID_POSITION
                && (!mSelectionAnimated || mAnimationDuration == 0)) {
            // Moves the indicator straight to the tab instead of animating it there
            super.selectTab(tab, false);
            setScrollPosition(tab.getPosition(), 0f, true);
        } else {
            super.selectTab(tab, updateIndicator);
        }
    }

    /**
     * @param duration 0 to move the indicator without animation; any other value keeps the
     *                 Material animation
     */
    public void setAnimationDuration(int duration) {
        mAnimationDuration = duration;
    }

    /**
     * @param adjust true to make the indicator as wide as the tab's content instead of the tab
     */
    public void adjustIndicatorToText(boolean adjust) {
        setTabIndicatorFullWidth(!adjust);
    }

    /**
     * @param padding distance between the indicator and the strip's bottom
     */
    public void setIndicatorPaddingBottom(int padding) {
        mIndicatorPaddingBottom = padding;
        updateIndicatorDrawable();
    }

    /**
     * @param padding distance the indicator reaches past each side of the tab's content
     */
    public void setIndicatorPaddingHorizontal(int padding) {
        mIndicatorPaddingHorizontal = padding;
        updateIndicatorDrawable();
    }

    private void updateIndicatorDrawable() {
        // The line is tinted by TabLayout with the indicator colour
        GradientDrawable line = new GradientDrawable();
        line.setColor(Color.WHITE);
        setSelectedTabIndicator(new InsetDrawable(line,
                -mIndicatorPaddingHorizontal, 0, -mIndicatorPaddingHorizontal, mIndicatorPaddingBottom));
        setSelectedTabIndicatorHeight(mIndicatorHeight + mIndicatorPaddingBottom);
    }
}
