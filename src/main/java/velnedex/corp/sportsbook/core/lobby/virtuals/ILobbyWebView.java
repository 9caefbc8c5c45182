/*
 * Lobby view contract that merges the internal lobby view with the portal view and redeclares
 * goTo, which takes a non-null link plus a parameter map.
 */
package velnedex.corp.sportsbook.core.lobby.virtuals;

import velnedex.corp.sportsbook.core.lobby.ILobbyInternalView;
import velnedex.corp.sportsbook.core.web.IPortalView;

import java.net.URI;
import java.util.Map;

import javax.annotation.Nonnull;

public interface ILobbyWebView extends ILobbyInternalView, IPortalView {
    @Override
    void goTo(@Nonnull final URI link, final Map<String, String> params);
}
