/*
 * Sets up the success-or-summary screen shown after quick virtual-sports bet placement by
 * adjusting the layout and header that the base summary fragment builds. The root layout params
 * get a top margin and wrap-content height. The header starts with an empty title and a close
 * button whose clicks go to this fragment. Each setData call first hands the data to the base
 * class and then sets the header title from the result and pick count.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.HeaderBetting;
import velnedex.corp.sportsbook.core.betting.BetPlacementMode;
import velnedex.corp.sportsbook.core.betting.data.bet_placement_summary.BetPlacementSummaryData;

/**
 * Virtual sports quick betslip summary fragment.
 */
public class VBQuickBetslipSummaryFragment extends AbsBetPlacementSummaryFragment {

    @Override
    FrameLayout.LayoutParams createRootLayoutParams() {
        // Keeps the base params and changes only the top margin, taken from a dimension resource,
        // and the height.
        FrameLayout.LayoutParams rootLayoutParams = super.createRootLayoutParams();
        rootLayoutParams.topMargin = this.getResources().getDimensionPixelSize(R.dimen.header_top_margin);
        rootLayoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        return rootLayoutParams;
    }

    @Override
    protected HeaderBetting createHeader(FragmentActivity activity) {
        HeaderBetting headerBetting = new HeaderBetting(activity);
        // Starts blank because the real title is chosen only once setData knows the outcome.
        headerBetting.getTitleView().setTitle(R.string.empty);
        // Routes the close button's clicks to this fragment as its click listener.
        headerBetting.setViewOnClickListener(this, R.id.button_close);
        return headerBetting;
    }

    @Override
    public void setData(BetPlacementSummaryData data, boolean success, Runnable onCloseListener) {
        // data must be non-null, because its mode is read right after this call.
        super.setData(data, success, onCloseListener);
        // ACCA mode alone selects the singular string, and successPicks is then never read;
        // otherwise the count must be exactly 1. For example, a non-ACCA result with 3 successful
        // picks and success true gets bs_successful_bets, while success false always gets
        // bs_bet_placement_summary.
        boolean isSingle = data.mode == BetPlacementMode.ACCA
                || data.picksData.successPicks.size() == 1;
        ((HeaderBetting) this.getHeaderLayout()).getTitleView()
                .setTitle(success ? (isSingle ? R.string.bs_successful_bet : R.string.bs_successful_bets)
                        : R.string.bs_bet_placement_summary);
    }
}
