/*
 * Reuses the bet placement summary but stretches its root to the parent's full height, keeping
 * every other root layout parameter from the superclass.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Bet placement summary whose root fills the parent's height.
 */

public class BetslipSummaryFragment extends BetPlacementSummaryFragment {

    @Override
    FrameLayout.LayoutParams createRootLayoutParams() {
        FrameLayout.LayoutParams params = super.createRootLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        return params;
    }
}
