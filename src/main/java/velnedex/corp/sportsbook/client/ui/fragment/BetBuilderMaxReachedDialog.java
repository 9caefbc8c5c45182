/*
 * Bet builder variant of the maximum-selections dialog. It keeps the betslip dialog's layout and
 * flow but supplies its own presenter, page type, and bet builder texts for the title and the
 * negative button.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.os.Bundle;
import android.view.View;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.betting.BetBuilderMaxReachedPresenter;
import velnedex.corp.sportsbook.core.navigation.PageType;

public class BetBuilderMaxReachedDialog extends BetslipMaxReachedDialog {

	@Override
	protected BetBuilderMaxReachedPresenter createPresenter(IClientContext clientContext) {
		return new BetBuilderMaxReachedPresenter(clientContext);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Both texts are set after the base onViewCreated so they override the betslip defaults.
		mTitle.setText(getString(R.string.bs_maximum_bet_builder_of_selections));
		mNegativeButton.setText(getString(R.string.bs_manage_bet_builder));
	}

	@Override
	public PageType getType() {
		return PageType.BET_BUILDER_MAX_REACHED;
	}
}
