/*
 * Vertical selection view for single-event grids that can be marked ineligible. A view that is
 * ineligible and unselected ignores clicks and fades its value to a quarter opacity, while a
 * selected view stays clickable and fully opaque whatever its eligibility.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import velnedex.corp.sportsbook.core.single_event.data.list.cell.SevGridSelectionCell;

import javax.annotation.Nonnull;

public class SevSelectionView extends SelectionViewWithOrientation {
    private boolean isEligible = true;

    private SevGridSelectionCell.SelectionContainer mSelectionContainer;

    public SevSelectionView(Context context) {
        super(context);
    }

    public SevSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SevSelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onActivatedStateChanged(boolean activated) {
        super.onActivatedStateChanged(activated);
        mNameView.setActivated(activated);
    }

    @Override
    public boolean performClick() {
        // When the view is neither eligible nor selected, the short-circuit skips
        // super.performClick, so no click listener runs and false is returned.
        return (isEligible || isSelected()) && super.performClick();
    }

    public void setEligible(boolean eligible) {
        isEligible = eligible;
        updateEligibleValueState();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateEligibleValueState();
    }

    /**
     * Called from both setEligible and setSelected, since the alpha depends on both flags.
     */
    private void updateEligibleValueState() {
        mValueView.setAlpha(!isEligible && !isSelected() ? 0.25f : 1f);
    }

    @Nonnull
    @Override
    protected Orientation getOrientation() {
        return Orientation.VERTICAL;
    }

    /**
     * Switching to a different container first clears the selection id held for the previous one,
     * then records the new container. The first call, with no container yet recorded, clears
     * nothing.
     */
    public void setSelected(@Nonnull SevGridSelectionCell.SelectionContainer selectionContainer, String selectionId, boolean selected) {
        if (mSelectionContainer != selectionContainer) {
            if (mSelectionContainer != null) {
                clearSelectionId();
            }

            mSelectionContainer = selectionContainer;
        }

        setSelected(selectionId, selected);
    }
}
