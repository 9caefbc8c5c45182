/*
 * Bet placement summary screen whose header has only a close button and starts with an empty
 * title. setData then picks the title from the placement result, and the root is stretched to the
 * full parent height.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.HeaderBetting;
import velnedex.corp.sportsbook.core.betting.BetPlacementMode;
import velnedex.corp.sportsbook.core.betting.data.bet_placement_summary.BetPlacementSummaryData;

public class VBBetslipSummaryFragment extends AbsBetPlacementSummaryFragment
{
    private HeaderBetting mHeader;

    @Override
    FrameLayout.LayoutParams createRootLayoutParams()
    {
        FrameLayout.LayoutParams layoutParams = super.createRootLayoutParams();
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        return layoutParams;
    }

    @Override
    protected HeaderBetting createHeader(FragmentActivity activity)
    {
        mHeader = new HeaderBetting(activity);

        mHeader.getTitleView().setTitle(R.string.empty);


        mHeader.setViewOnClickListener(this, R.id.button_close);

        return mHeader;
    }

    @Override
    protected boolean isFlatHeaderSupported()
    {
        return true;
    }

    @Override
    public void setData(BetPlacementSummaryData data, boolean isAllBetFine, Runnable removeSuccessfulPicksRunnable)
    {
        super.setData(data, isAllBetFine, removeSuccessfulPicksRunnable);
        // For example, if all bets are fine in ACCA mode, the title is the singular successful-bet
        // string. If all are fine in another mode with 3 successful picks, it is the plural
        // string. If any bet failed, it is the summary title whatever the count.
        boolean isOnePick = data.mode == BetPlacementMode.ACCA || data.picksData.successPicks.size() == 1;
        mHeader.getTitleView().setTitle(isAllBetFine
                ? isOnePick
                ? R.string.bs_successful_bet
                : R.string.bs_successful_bets
                : R.string.bs_bet_placement_summary);
    }
}
