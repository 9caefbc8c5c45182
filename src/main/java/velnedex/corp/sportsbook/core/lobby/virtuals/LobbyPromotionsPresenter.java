/*
 * Lobby web presenter fixed to the promotions portal path. After the base finish handling, it
 * reports a home-promotions tracking event on every finished page load.
 */
package velnedex.corp.sportsbook.core.lobby.virtuals;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;
import velnedex.corp.sportsbook.core.web.PortalPath;

import javax.annotation.Nonnull;

public class LobbyPromotionsPresenter extends LobbyWebPresenter {

    public LobbyPromotionsPresenter(IClientContext context) {
        // The path is fixed here, so callers cannot pick another portal page.
        super(context, PortalPath.PROMOTIONS);
    }

    @Override
    public void onFinishLoadURL(@Nonnull ILobbySbTechView view, @Nonnull String stringURL) {
        super.onFinishLoadURL(view, stringURL);

        TrackDispatcher.IMPL.onOpenHomePromotions(getTrackPerformanceData());
    }

}
