/*
 * Vertical lobby selection cell that shows its name only while activated and has two special
 * modes. showBetNow centers the value view with the bet-now text, hides the name and lock, and
 * turns off the toggle animation until hideBetNow. showLockedIcon clears the value and centers the
 * lock icon instead.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import velnedex.corp.sportsbook.client.R;

public class LobbySelectionView extends SelectionViewWithOrientation {
    private boolean mBetNow;

    public LobbySelectionView(Context context) {
        super(context);
    }

    public LobbySelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LobbySelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onActivatedStateChanged(boolean activated) {
        super.onActivatedStateChanged(activated);

        // The name view follows the activated state, so deactivating hides it.
        mNameView.setVisibility(activated ? VISIBLE : GONE);
    }

    public void showBetNow() {
        setSelected(false);
        setActivated(true);

        RelativeLayout.LayoutParams lp = getValueLP();
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp.removeRule(RelativeLayout.ALIGN_PARENT_END);
        // An anchor of 0 clears the BELOW rule, so CENTER_IN_PARENT places the view without
        // pushing it under a sibling.
        lp.addRule(RelativeLayout.BELOW, 0);
        mValueView.setVisibility(VISIBLE);
        mValueView.setText(getContext().getString(R.string.bet_now));

        mLockView.setVisibility(GONE);
        mNameView.setVisibility(GONE);
        mBetNow = true;
    }

    public void hideBetNow() {
        // Only clears the flag, which lets the toggle animation run again; layout changes made by
        // showBetNow stay as they are.
        mBetNow = false;
    }

    public boolean isBetNow() {
        return mBetNow;
    }

    public void showLockedIcon() {
        setActivated(false);
        setValue(null);
        setSelected(false);

        RelativeLayout.LayoutParams lp = getLockLP();
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp.addRule(RelativeLayout.BELOW, 0);
        mLockView.setVisibility(VISIBLE);
        mNameView.setVisibility(GONE);
    }

    public void hideLockIcon() {
        mLockView.setVisibility(GONE);
    }

    @Override
    protected void executeToggleAnimation() {
        // In bet-now mode the toggle animation is skipped.
        if (!mBetNow) {
            super.executeToggleAnimation();
        }
    }

    @Override
    protected Orientation getOrientation() {
        return Orientation.VERTICAL;
    }
}
