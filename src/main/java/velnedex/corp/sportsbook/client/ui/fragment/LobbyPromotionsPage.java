/*
 * Promotions tab page: a portal web page with a promotions presenter that, whenever new arguments
 * arrive, builds a promotions portal address and loads it.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.view.ViewGroup;

import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.lobby.LobbyTabs;
import velnedex.corp.sportsbook.core.lobby.virtuals.LobbyPromotionsPresenter;
import velnedex.corp.sportsbook.core.web.PortalPath;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class LobbyPromotionsPage extends LobbyWebPage<LobbyPromotionsPresenter> {
    public LobbyPromotionsPage(LobbyFragment fragment, ViewGroup view) {
        super(fragment, view);
    }

    @Override
    public LobbyTabs getTabType() {
        return LobbyTabs.PROMOTIONS;
    }

    @Override
    public void onNewArguments(Map<String, String> extra_args) {
        final ClientContext client = ClientContext.getInstance();
        // The portal config turns the client and the arguments, such as the "promo" id from
        // LobbyFragment, into a URI string; URI.create throws IllegalArgumentException if that
        // string is malformed.
        URI url = URI.create(CoreConfig.getInstance().getConfig().getPortalConfig().createPortalURI(client, PortalPath.PROMOTIONS, extra_args));
        // Loads the page with an empty map of extra headers.
        goTo(url, new HashMap<>());
    }

    @Override
    protected LobbyPromotionsPresenter createPresenter() {
        return new LobbyPromotionsPresenter(ClientContext.getInstance());
    }
}
