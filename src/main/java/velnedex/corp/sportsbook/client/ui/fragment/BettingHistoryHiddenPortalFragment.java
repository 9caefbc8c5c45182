package velnedex.corp.sportsbook.client.ui.fragment;

import android.os.Bundle;
import android.view.View;

import velnedex.corp.sportsbook.core.navigation.PageType;

/**
 * Betting history portal fragment whose web view is kept invisible and which doesn't require login.
 */

public class BettingHistoryHiddenPortalFragment extends BettingHistoryPortalFragment {

    @Override
    public PageType getType() {
        return PageType.PORTAL_BETTING_HISTORY_HIDDEN;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // INVISIBLE rather than GONE keeps the web view laid out and sized while it is not drawn.
        mWebViewDelegate.getWebView().setVisibility(View.INVISIBLE);
    }

    /**
     * This page can be opened without a logged-in user.
     */
    @Override
    public boolean isLoginRequired() {
        return false;
    }
}
