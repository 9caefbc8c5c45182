/*
 * Quick bet variant with a header titled like the betslip, whose close, collapse and settings
 * buttons report to this fragment. Its root is pushed down by the header_top_margin dimension
 * instead of filling the parent's height. Bet placement progress runs the base handling first, and
 * the header update is then posted to mHandler.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.Header;
import velnedex.corp.sportsbook.client.ui.view.HeaderQuickBetslip;
import velnedex.corp.sportsbook.core.data.user.ISettings;

public class VBQuickBetFragment extends QuickBetFragment
{
    private HeaderQuickBetslip mHeader;

    @Override
    protected Header createHeader(FragmentActivity activity)
    {
        mHeader = new HeaderQuickBetslip(activity);

        // Only the header's child views with listeners take clicks, not the header itself.
        mHeader.setClickable(false);

        mHeader.setViewOnClickListener(this, R.id.button_close);
        mHeader.setViewOnClickListener(this, R.id.header_icon_collapse);
        mHeader.setViewOnClickListener(this, R.id.header_icon_betslip_settings);

        mHeader.getTitleView().setTitle(R.string.bs_title);

        return mHeader;
    }

    @Override
    FrameLayout.LayoutParams createRootLayoutParams()
    {
        FrameLayout.LayoutParams layoutParams = super.createRootLayoutParams();
        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.header_top_margin);
        return layoutParams;
    }

    @Override
    public void showBetPlacementProgress(ISettings.OddsAcceptance oddsAcceptance)
    {
        super.showBetPlacementProgress(oddsAcceptance);
        // Posted, so the header shows progress after the base method returns.
        mHandler.post(() -> mHeader.onShowBetPlacementProgress());
    }
}
