/*
 * Shows the betting-history web portal and retries main-page loads that fail. Web view callbacks
 * for start, finish, error and HTTP error go to the inner ErrorHandler. It tracks whether the
 * current main-page load failed and how many times in a row, shows a content-unavailable view, and
 * schedules reloads with growing delays before it gives up. The failure flag lives on the outer
 * presenter, while the counter restarts on each bind and unbind. While bound, the presenter also
 * listens to navigation so it can reload once a no-internet page closes and the device is
 * connected, and it pushes the user's odds format into the page after each finished load.
 */
package velnedex.corp.sportsbook.core.web;

import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.navigation.PageType;

import javax.annotation.Nonnull;

public class BettingHistoryPortalPresenter extends SbTechPortalPresenter<IBettingHistoryPortalView> implements ISportsbookNavigation.Listener {

    private class ErrorHandler {
        private boolean mLoadInProgress;
        private int mErrorCount;

        /**
         * If the last main-page load failed before this bind, shows the unavailable view at once
         * with retryLoad false.
         */
        void startHandling() {
            mErrorCount = 0;
            if (mErrorOcurredDuringLoad) {
                runViewAction(view -> view.showContentUnavailableView(true, false));
            }
        }

        void stopHandling() {
            mErrorCount = 0;
        }

        boolean isErrorOccuredDuringLoad() {
            return mErrorOcurredDuringLoad;
        }

        /**
         * Only main-page urls clear the failure flag; loads of other urls leave it as it is.
         */
        void handleUrlLoadStart(String url) {
            if (isMainPageUrl(url)) {
                mLoadInProgress = true;
                mErrorOcurredDuringLoad = false;
            }
        }

        /**
         * The count is reset only on a clean finish, so retries keep climbing. A first error sets
         * count 1 and schedules a reload; that reload clears the flag at start, and a second error
         * makes count 2, which the failed finish leaves in place.
         */
        void handleUrlLoadEnd(String url) {
            if (isMainPageUrl(url)) {
                mLoadInProgress = false;
                if (!mErrorOcurredDuringLoad)
                    mErrorCount = 0;
                runViewAction(view -> {
                    if (mErrorOcurredDuringLoad)
                        view.showContentUnavailableView(true, false);
                    else
                        view.showContentUnavailableView(false, false);
                });
            }
        }

        /**
         * Status -1 stands for the generic errors sent by onReceiveError. Counts 1, 2 and 3 show
         * the unavailable view with retry and schedule loadUrl after 1000, 2000 and 3000; the
         * fourth error shows it without retry and schedules nothing.
         */
        void handleUrlLoadHttpError(String url, int statusCode) {
            if (isMainPageUrl(url) && (statusCode >= 400 || statusCode == -1)) {
                mErrorOcurredDuringLoad = true;
                ++mErrorCount;
                if (mErrorCount == 1) {
                    runViewAction(view -> view.showContentUnavailableView(true, true));
                    runOnUIThread(BettingHistoryPortalPresenter.this::loadUrl, 1000);
                } else if (mErrorCount == 2) {
                    runViewAction(view -> view.showContentUnavailableView(true, true));
                    runOnUIThread(BettingHistoryPortalPresenter.this::loadUrl, 2000);
                } else if (mErrorCount == 3) {
                    runViewAction(view -> view.showContentUnavailableView(true, true));
                    runOnUIThread(BettingHistoryPortalPresenter.this::loadUrl, 3000);
                } else {
                    runViewAction(view -> view.showContentUnavailableView(true, false));
                }
            }
        }
    }

    private ErrorHandler mErrorHandler = new ErrorHandler();
    /**
     * Shared with ErrorHandler, which reads and writes it; it outlives a bind because it belongs
     * to the presenter.
     */
    private boolean mErrorOcurredDuringLoad;

    public BettingHistoryPortalPresenter(IClientContext clientContext, PortalPath initialPath) {
        super(clientContext, initialPath);
    }

    @Override
    protected void onViewBound(@Nonnull IBettingHistoryPortalView view) {
        super.onViewBound(view);
        mErrorHandler.startHandling();
        view.getNavigation().addNavigationListener(this);
    }

    @Override
    protected void onViewUnbound(IBettingHistoryPortalView view) {
        super.onViewUnbound(view);
        mErrorHandler.stopHandling();
        view.getNavigation().removeNavigationListener(this);
    }

    @Override
    public void loadUrl(@Nonnull IBettingHistoryPortalView view) {
        if (!view.isAnyUrlLoaded() || mErrorHandler.isErrorOccuredDuringLoad()) {
            super.loadUrl(view);
        }
    }

    @Override
    public void onStartLoadURL(@Nonnull IBettingHistoryPortalView view, @Nonnull String url) {
        super.onStartLoadURL(view, url);
        if (view.isEmptyViewVisible()) {
            runViewAction(portalView -> portalView.showEmptyView(false));
        }
        mErrorHandler.handleUrlLoadStart(url);
    }

    @Override
    public void onFinishLoadURL(@Nonnull IBettingHistoryPortalView view, @Nonnull String url) {
        super.onFinishLoadURL(view, url);
        mErrorHandler.handleUrlLoadEnd(url);
        String oddsType = getMyBetsOddsType(mClientContext.getUserDataManager().getSettings().getOddsFormat());
        view.getWebViewInteraction().updateMyBetsOddsFormat(oddsType);
    }

    @Override
    public void onReceiveError(String url, int statusCode) {
        // The real status is dropped and -1 passed, so any generic load error counts as a failure
        // whatever its code.
        super.onReceiveError(url, statusCode);
        mErrorHandler.handleUrlLoadHttpError(url, -1);
    }

    @Override
    public void onReceiveHttpError(String url, int statusCode) {
        // HTTP errors are not passed to the base class; only the retry logic sees them.
        mErrorHandler.handleUrlLoadHttpError(url, statusCode);
    }

    @Override
    public void onPageAttached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
    }

    @Override
    public void onPageDetached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
        // Reloads only when the detached page is the no-internet page and the connectivity manager
        // now reports a connection.
        if (page.getType() == PageType.NO_INTERNET_CONNECTION) {
            if (mClientContext.getConnectivityManager().isConnected()) {
                runViewAction(IBrowserView::reload);
            }
        }
    }

    /**
     * EU and UK map to fixed style names; any other odds format maps to an empty string.
     */
    private static String getMyBetsOddsType(Formatter.OddsType oddsFormat) {
        switch (oddsFormat) {
            case EU:
                return "OddStyle.EUROPEAN ";
            case UK:
                return "OddStyle.FRACTIONAL";
            default:
                return "";
        }
    }

    @Override
    public void onRealityCheckCloseMessage() {
        super.onRealityCheckCloseMessage();
        runViewAction(IBettingHistoryPortalView::hideRealityCheckDialog);
    }
}
