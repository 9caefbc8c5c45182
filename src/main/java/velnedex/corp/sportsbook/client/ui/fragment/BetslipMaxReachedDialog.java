/*
 * Builds the warning dialog shown when the betslip can hold no more selections, on top of the
 * generic app-action dialog. The presenter is created from the client context. onViewCreated then
 * fills the inherited icon, title and negative-button views with warning texts. The fragment
 * serves as its own navigation page of type BETSLIP_MAX_REACHED.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.os.Bundle;
import android.view.View;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.betting.BetslipMaxReachedPresenter;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.navigation.PageType;

/**
 * Dialog displaying the alert when the betslip has reached the maximum amount of selections.
 */

public class BetslipMaxReachedDialog extends DialogAppAction<BetslipMaxReachedPresenter, ISportsbookNavigationPage> {

    @Override
    protected BetslipMaxReachedPresenter createPresenter(final IClientContext pClientContext) {
        return new BetslipMaxReachedPresenter(pClientContext);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // Runs first so that the inherited views used below are set up before their text is
        // changed.
        super.onViewCreated(view, savedInstanceState);
        mIcon.setText(getString(R.string.gs_icon_warning));
        mTitle.setText(getString(R.string.bs_maximum_amount_of_selections));
        mNegativeButton.setText(getString(R.string.bs_manage_betslip));
        // With the positive button hidden, the negative button, labelled to manage the betslip, is
        // the dialog's only action.
        mPositiveButton.setVisibility(View.GONE);
    }

    @Override
    protected ISportsbookNavigationPage getIView() {
        return this;
    }

    @Override
    public PageType getType() {
        return PageType.BETSLIP_MAX_REACHED;
    }
}
