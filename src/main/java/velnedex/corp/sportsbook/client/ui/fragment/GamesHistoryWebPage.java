/*
 * Hosts the games-history portal page in a web view placed inside the given root container. The
 * page becomes visible when its presenter is bound and hidden when it is unbound. The web view
 * comes from a PortalWebViewDelegate that is tied to this page's presenter.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.view.ViewGroup;

import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.TrackPerformanceData;
import velnedex.corp.sportsbook.core.my_bets.GamesHistoryPortalPresenter;
import velnedex.corp.sportsbook.core.my_bets.IGamesHistoryView;

public class GamesHistoryWebPage extends InternalWebPage<GamesHistoryPortalPresenter, IGamesHistoryView> implements IGamesHistoryView {

    GamesHistoryWebPage(AbstractFragment fragment, ViewGroup rootView) {
        super(fragment, rootView);
        // mWebViewDelegate and mPresenter are used right after super, so the super constructor
        // must already have set them. The container is emptied so the web view is its only child,
        // and the INIT phase is marked finished once the view is in place.
        rootView.removeAllViews();
        rootView.addView(mWebViewDelegate.getWebView(), 0);
        mPresenter.getTrackPerformanceData().markFinishTime(TrackPerformanceData.Phase.INIT);
    }

    @Override
    protected GamesHistoryPortalPresenter createPresenter() {
        return new GamesHistoryPortalPresenter(ClientContext.getInstance());
    }

    @Override
    protected PortalWebViewDelegate<GamesHistoryPortalPresenter, IGamesHistoryView> createWebViewDelegate(AbstractFragment fragment) {
        return new PortalWebViewDelegate<>(fragment, mPresenter, this);
    }


    @Override
    public void onBindPresenter() {
        super.onBindPresenter();
        setVisibility(true);
    }

    @Override
    public void onUnbindPresenter() {
        super.onUnbindPresenter();
        setVisibility(false);
    }
}
