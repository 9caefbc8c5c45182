/*
 * Betslip variant with its own header. The close, collapse, settings and remove-all buttons report
 * to this fragment, and the header checkbox controls checkable mode. Checkbox changes go to the
 * presenter's onCheckedModeClicked. In checkable mode, a bet click, a main stake field click, a
 * bet input click without the keyboard and a tab selection each call performClick on the checkbox,
 * which toggles it and runs that same listener. The checkbox cannot be clicked while a bet-removal
 * animation runs, and the root fills the parent's height.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.HeaderBetslip;
import velnedex.corp.sportsbook.client.ui.view.HeaderBetting;
import velnedex.corp.sportsbook.core.data.user.ISettings;

public class VBBetslipFragment extends BetslipFragment implements CompoundButton.OnCheckedChangeListener
{
    private HeaderBetslip mHeader;

    @Override
    protected HeaderBetting createHeader(FragmentActivity activity)
    {
        mHeader = new HeaderBetslip(activity);

        // The header itself takes no clicks; only the child views with listeners respond.
        mHeader.setClickable(false);

        mHeader.getTitleView().setTitle(R.string.bs_title);

        mHeader.setViewOnClickListener(this, R.id.button_close);
        mHeader.setViewOnClickListener(this, R.id.header_icon_collapse);
        mHeader.setViewOnClickListener(this, R.id.header_icon_betslip_settings);
        mHeader.setViewOnClickListener(this, R.id.betslip_remove_all_button);

        mHeader.getHeaderCheckBox().setListener(this);

        return mHeader;
    }

    @Override
    public void onBetRemoveWithAnimationStarting()
    {
        super.onBetRemoveWithAnimationStarting();
        // Stops checkable mode from being toggled during the removal animation;
        // onBetRemoveWithAnimationFinished turns clicks back on.
        mHeader.getHeaderCheckBox().setClickable(false);
    }

    @Override
    public void onBetRemoveWithAnimationFinished()
    {
        super.onBetRemoveWithAnimationFinished();
        mHeader.getHeaderCheckBox().setClickable(true);
    }

    @Override
    FrameLayout.LayoutParams createRootLayoutParams()
    {
        FrameLayout.LayoutParams layoutParams = super.createRootLayoutParams();
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        return layoutParams;
    }

    @Override
    public void showBetPlacementProgress(ISettings.OddsAcceptance oddsAcceptance)
    {
        super.showBetPlacementProgress(oddsAcceptance);
        // The header update is posted to mHandler, so it runs after the base method returns, on
        // the handler's thread.
        mHandler.post(() -> mHeader.onShowBetPlacementProgress());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        mPresenter.onCheckedModeClicked(isChecked);
    }

    @Override
    protected boolean mainCheckBoxChecked()
    {
        return mHeader.getHeaderCheckBox().isChecked();
    }

    @Override
    protected void onBetClickInCheckableMode()
    {
        mHeader.getHeaderCheckBox().performClick();
    }

    @Override
    protected void onMainStakeFieldClickInCheckableMode()
    {
        mHeader.getHeaderCheckBox().performClick();
    }

    @Override
    protected void onBetInputClickWithoutKeyboardInCheckableMode()
    {
        mHeader.getHeaderCheckBox().performClick();
    }

    @Override
    protected void onTabSelectedInCheckableMode()
    {
        mHeader.getHeaderCheckBox().performClick();
    }
}
