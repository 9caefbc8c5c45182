/*
 * Lays out a selection cell's name, odds value and lock views around an invisible, zero-height
 * anchor centered in the view. The subclass picks one of two arrangements through getOrientation.
 * Vertical stacks the name above the anchor and the value below it; horizontal puts the name at
 * the start edge and the value at the end edge. init sets these rules once and adds the three
 * views, and setShowName later rewrites the value and lock rules so they are centered when the
 * name is hidden.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Space;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.UiTools;

import javax.annotation.Nonnull;

/**
 * There are two different orientation modes. Odds in center or on bottom.
 */
public abstract class SelectionViewWithOrientation extends SelectionView {

    public enum Orientation {
        VERTICAL,
        HORIZONTAL
    }

    public SelectionViewWithOrientation(Context context) {
        super(context);
    }

    public SelectionViewWithOrientation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectionViewWithOrientation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(@Nonnull final Context context) {
        super.init(context);
        Orientation orientation = getOrientation();
        boolean isVertical = (orientation == Orientation.VERTICAL);

        // The Space is zero pixels tall and centered, so ABOVE and BELOW rules against its id put
        // the name just above the vertical middle and the value and lock just below it.
        Space space = new Space(context);
        space.setId(R.id.selection_view_space);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        lp.addRule(CENTER_IN_PARENT, TRUE);
        addView(space, lp);

        // Vertical cells get 2dp side margins and horizontal ones 8dp, applied alike to name,
        // value and lock.
        int textMargin = isVertical ?
            UiTools.getPixelForDp(context, 2) :
            UiTools.getPixelForDp(context, 8);
        LayoutParams nameLP = getNameLP();
        if (isVertical) {
            nameLP.addRule(ABOVE, R.id.selection_view_space);
        }
        else {
            nameLP.addRule(ALIGN_PARENT_START);
        }
        nameLP.addRule(isVertical ? CENTER_HORIZONTAL : CENTER_VERTICAL);
        nameLP.rightMargin = textMargin;
        nameLP.leftMargin = textMargin;
        LayoutParams valueLP = getValueLP();
        if (isVertical) {
            valueLP.addRule(BELOW, R.id.selection_view_space);
        }
        else {
            valueLP.addRule(ALIGN_PARENT_END);
        }
        valueLP.addRule(isVertical ? CENTER_HORIZONTAL : CENTER_VERTICAL);
        valueLP.leftMargin = textMargin;
        valueLP.rightMargin = textMargin;
        // The lock goes below the anchor in both orientations, so in horizontal mode it sits under
        // the middle rather than at an edge.
        LayoutParams lockLP = getLockLP();
        lockLP.addRule(CENTER_HORIZONTAL);
        lockLP.addRule(BELOW, R.id.selection_view_space);
        lockLP.leftMargin = textMargin;
        lockLP.rightMargin = textMargin;

        // Children are added in the order name, lock, value, so the value draws over the lock
        // where the two overlap.
        addView(mNameView);
        addView(mLockView);
        addView(mValueView);
    }

    /**
     * Passing 0 to addRule clears that rule in RelativeLayout, and the two branches use this to
     * switch between centered and anchored placement. Example: vertical with showName false clears
     * BELOW and adds CENTER_IN_PARENT, moving value and lock to the middle; true reverses this. In
     * horizontal mode the value keeps ALIGN_PARENT_END in both branches.
     */
    public void setShowName(boolean showName) {

        LayoutParams valueLP = getValueLP();
        LayoutParams lockLP = getLockLP();
        Orientation orientation = getOrientation();
        boolean isVertical = (orientation == Orientation.VERTICAL);
        if(showName) {
            valueLP.addRule(CENTER_IN_PARENT, 0);
            if (isVertical) {
                valueLP.addRule(BELOW, R.id.selection_view_space);
            }
            else {
                valueLP.addRule(ALIGN_PARENT_END);
            }
            lockLP.addRule(CENTER_IN_PARENT, 0);
            lockLP.addRule(BELOW, R.id.selection_view_space);

        }
        else {
            valueLP.addRule(CENTER_IN_PARENT);
            if (isVertical) {
                valueLP.addRule(BELOW, 0);
            }
            else {
                valueLP.addRule(ALIGN_PARENT_END);
            }
            lockLP.addRule(CENTER_IN_PARENT);
            lockLP.addRule(BELOW, 0);
        }

        mNameView.setVisibility(showName ? VISIBLE : GONE);
    }

    /**
     * Read by both init and setShowName, so it should return the same value each time, or the
     * rules set in the two places will not agree.
     */
    @Nonnull
    protected abstract Orientation getOrientation();
}
