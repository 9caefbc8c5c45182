/*
 * Presenter for the casino games history portal page at the CASINO_HISTORY path. When a page URL
 * finishes loading, it reports a My Bets open for the GAMES_HISTORY tab to tracking, together with
 * the page's performance data.
 */
package velnedex.corp.sportsbook.core.my_bets;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;
import velnedex.corp.sportsbook.core.web.PortalPath;
import velnedex.corp.sportsbook.core.web.SbTechPortalPresenter;

import javax.annotation.Nonnull;

public class GamesHistoryPortalPresenter extends SbTechPortalPresenter<IGamesHistoryView> {

    public GamesHistoryPortalPresenter(IClientContext clientContext) {
        super(clientContext, PortalPath.CASINO_HISTORY);
    }

    @Override
    public void onFinishLoadURL(@Nonnull IGamesHistoryView view, @Nonnull String url) {
        super.onFinishLoadURL(view, url);
        runViewUIAction(v -> TrackDispatcher.IMPL.onOpenMyBets(getTrackPerformanceData(), MyBetsTabs.GAMES_HISTORY));
    }
}
