/*
 * Horse-racing market selection cell that can be disabled for two independent reasons. It counts
 * as activated only when neither flag is set. applyCurrentActivatedState arranges its children: a
 * disabled cell shows only the value, centred; otherwise either the lock icon or the value shows,
 * depending on activation.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import velnedex.corp.sportsbook.client.R;

public class HorseRacingMarketResultSelectionView extends MevSelectionView {
    private boolean mDisabledNoLock = false;
    private boolean mDisabledBettingWO = false;


    public HorseRacingMarketResultSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorseRacingMarketResultSelectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected RelativeLayout.LayoutParams createValueLP() {
        // Match parent layout params for values, to be able to center value
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Each setter recomputes activation from both flags, so clearing one leaves the cell
     * deactivated while the other is still set.
     */
    public void setDisabledNoLock(boolean disabledNoLock) {
        mDisabledNoLock = disabledNoLock;
        setActivated(!mDisabledNoLock && !mDisabledBettingWO);
    }

    public void setDisabledBettingWO(boolean disabledBettingWO) {
        mDisabledBettingWO = disabledBettingWO;
        setActivated(!mDisabledBettingWO && !mDisabledNoLock);
    }

    @Override
    public void onActivatedStateChanged(boolean activated) {
        applyCurrentActivatedState(activated);
    }

    public void applyCurrentActivatedState(boolean activated) {
        if (mDisabledBettingWO || mDisabledNoLock) {
            RelativeLayout.LayoutParams valueLP = (RelativeLayout.LayoutParams) mValueView.getLayoutParams();
            valueLP.addRule(RelativeLayout.CENTER_IN_PARENT);
            // A 0 anchor removes any BELOW rule, so the centre rule alone positions the value.
            valueLP.addRule(RelativeLayout.BELOW, 0);
            mValueView.setLayoutParams(valueLP);
            setTextColor(getResources().getColorStateList(R.color.horse_racing_recycler_text_color_selector), new TextView[]{mValueView});
            mValueView.setVisibility(VISIBLE);
            mValueView.setActivated(activated);
            mLockView.setVisibility(GONE);
            mNameView.setVisibility(GONE);
        } else {
            // Text colours are not reset while the background animation runs. The disabled branch
            // always applies them, to the value only.
            if (!isBackgroundAnimationRunning()) {
                setTextColor(getResources().getColorStateList(R.color.horse_racing_recycler_text_color_selector), new TextView[]{mNameView, mValueView});
            }
            mValueView.setActivated(activated);
            // The lock and the value never show together: an activated cell shows the value,
            // otherwise the lock.
            mLockView.setVisibility(activated ? GONE : VISIBLE);
            mValueView.setVisibility(activated ? VISIBLE : GONE);
        }
    }
}
