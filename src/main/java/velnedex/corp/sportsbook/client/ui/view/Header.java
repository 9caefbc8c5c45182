/*
 * Base header strip: at construction it sets full-width FrameLayout params whose height comes from
 * getHeaderHeight, which subclasses override, as HeaderBetBuilder does. Its size getters default
 * to the zero dimension resource, and setViewOnClickListener attaches a click listener to a
 * descendant found by id.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import velnedex.corp.sportsbook.client.R;

import javax.validation.constraints.DecimalMax;
import javax.validation.constraints.DecimalMin;

public class Header extends LinearLayout {
    public Header(Context context) {
        super(context);
        init(context);
    }

    public Header(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Header(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public Header(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Runs from every constructor, so subclass overrides of init or getHeaderHeight execute before
     * the subclass's own field initialisers and constructor body.
     */
    protected void init(Context context) {
        int height = getHeaderHeight();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        setLayoutParams(layoutParams);
    }

    public int getHeaderHeight() {
        return getResources().getDimensionPixelSize(R.dimen.zero);
    }

    public int getShadowHeight() {
        return getResources().getDimensionPixelSize(R.dimen.zero);
    }

    /**
     * Returns false and changes nothing when no view with viewId is in this header's hierarchy, so
     * callers can tell whether the icon was present.
     */
    public final boolean setViewOnClickListener(OnClickListener clickListener, int viewId) {
        // findViewById also matches this header itself if it carries viewId.
        View iconView = findViewById(viewId);
        if (iconView != null) {
            iconView.setOnClickListener(clickListener);
            return true;
        }
        return false;
    }

    public float getHeaderRadius() {
        return getResources().getDimensionPixelSize(R.dimen.zero);
    }

    public void setHeaderRadius(float headerRadius) {
    }

    @DecimalMax("1")
    @DecimalMin("0")
    public void setHeaderRadiusFactor(float headerRadiusFactor) {
    }

    public void hideShadow(boolean hideShadow) {
    }

}
