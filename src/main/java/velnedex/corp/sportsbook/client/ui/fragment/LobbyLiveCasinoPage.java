/*
 * Live casino tab page: keeps the casino page's spinner handling but reports the LIVE_CASINO tab
 * and builds its presenter for PortalPath.LIVE_CASINO.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.view.ViewGroup;

import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.lobby.LobbyTabs;
import velnedex.corp.sportsbook.core.lobby.virtuals.LobbyCasinoPresenter;
import velnedex.corp.sportsbook.core.web.PortalPath;

public class LobbyLiveCasinoPage extends LobbyCasinoPage {

    LobbyLiveCasinoPage(LobbyFragment fragment, ViewGroup view) {
        super(fragment, view);
    }

    @Override
    public LobbyTabs getTabType() {
        return LobbyTabs.LIVE_CASINO;
    }

    @Override
    protected LobbyCasinoPresenter createPresenter() {
        // Called during superclass construction, so it relies only on the static client context.
        return new LobbyCasinoPresenter(ClientContext.getInstance(), PortalPath.LIVE_CASINO);
    }
}
