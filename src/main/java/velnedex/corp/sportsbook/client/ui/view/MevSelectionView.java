/*
 * Selection cell that places the name above a zero-height spacer centred in the cell and the odds
 * value and lock below it, or centres the value and lock when there is no name. init creates the
 * spacer and the base layout rules. setName switches the value and lock rules between the two
 * arrangements. setValue shrinks the value text to fit the cell width, waiting for the first
 * layout when the width is not yet known. The value is visible only while the view is active.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.core.Strings;

import javax.annotation.Nonnull;

public class MevSelectionView extends SelectionView {

    /**
     * Set once in init and subtracted from the view width to give the width available to the value
     * text.
     */
    private int mOddsValuePadding;

    public MevSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MevSelectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(@Nonnull final Context context) {
        super.init(context);
        
        mOddsValuePadding = UiTools.getPixelForDp(context, 4);

        // The centred zero-height Space is the dividing line: the name is laid out ABOVE it, and
        // with a name the value and lock go BELOW it.
        Space spaceView = new Space(context);
        spaceView.setId(R.id.selection_view_space);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(spaceView, lp);

        getNameLP().addRule(RelativeLayout.CENTER_HORIZONTAL);
        getNameLP().addRule(RelativeLayout.ABOVE, R.id.selection_view_space);

        // Gives the lock the same fixed height as the value box, so the two occupy the same area.
        getLockLP().height = getResources().getDimensionPixelSize(R.dimen.recycler_event_selection_value_height);
        getLockLP().addRule(RelativeLayout.CENTER_IN_PARENT);

        mValueView.setGravity(Gravity.CENTER);
        mLockView.setGravity(Gravity.CENTER);

        // The add order sets the drawing order: lock first, then name, then value on top.
        addView(mLockView);
        addView(mNameView);
        addView(mValueView);
    }

    @Override
    protected LayoutParams createValueLP() {
        // Default value rules: full width, fixed height, centred. setName later replaces the
        // centring when a name is present.
        LayoutParams valueLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.recycler_event_selection_value_height));
        valueLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        return valueLP;
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        // Runs after super.setValue so the fit is measured against the new text.
        adjustTextSize(mValueView);
    }

    @Override
    public void setName(String name) {
        super.setName(name);

        LayoutParams valueLP = getValueLP();

        // Each branch removes the other branch's rules before adding its own, so calling setName
        // repeatedly with and without a name toggles the layout without leaving stale rules
        // behind.
        if (Strings.isNullOrEmpty(name)) {
            valueLP.removeRule(RelativeLayout.BELOW);
            valueLP.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            valueLP.addRule(RelativeLayout.CENTER_IN_PARENT);

            getLockLP().removeRule(RelativeLayout.BELOW);
            getLockLP().removeRule(RelativeLayout.CENTER_HORIZONTAL);
            getLockLP().addRule(RelativeLayout.CENTER_IN_PARENT);

            mNameView.setVisibility(GONE);
        } else {
            valueLP.removeRule(RelativeLayout.CENTER_IN_PARENT);
            valueLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
            valueLP.addRule(RelativeLayout.BELOW, R.id.selection_view_space);

            getLockLP().removeRule(RelativeLayout.CENTER_IN_PARENT);
            getLockLP().addRule(RelativeLayout.CENTER_HORIZONTAL);
            getLockLP().addRule(RelativeLayout.BELOW, R.id.selection_view_space);

            mNameView.setVisibility(VISIBLE);
            mNameView.setText(name);
        }
    }

    @Override
    public void onActivatedStateChanged(boolean isActive) {
        super.onActivatedStateChanged(isActive);
        // INVISIBLE rather than GONE keeps the value's space, so the layout does not shift when
        // the active state changes.
        mValueView.setVisibility(isActive ? VISIBLE : INVISIBLE);
    }

    private void adjustTextSize(@Nonnull final TextView textView) {
        // The width is 0 before the first layout pass, so a fit computed now would have no room to
        // work with.
        if (getWidth() == 0) {
            // not laid out yet: adjust once the width is known
            addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Removes itself first, so the adjustment runs only on the first layout change
                    // after this call.
                    MevSelectionView.this.removeOnLayoutChangeListener(this);
                    // For example, a 200 px wide view with mOddsValuePadding of 12 px gives the
                    // value 188 px.
                    int width = getWidth() - mOddsValuePadding;

                    UiTools.adjustTextSizeToWidth(textView, width, 14);
                }
            });
        } else {
            UiTools.adjustTextSizeToWidth(textView, getWidth() - mOddsValuePadding, 14);
        }
    }
}
