/*
 * A bet-browsing page view that adds tab selection, an empty-list state, page-open tracking and
 * description reset on top of the content and event-data views.
 */
package velnedex.corp.sportsbook.core.bet_browser;

import velnedex.corp.sportsbook.core.HeaderFilter;
import velnedex.corp.sportsbook.core.HeaderTab;

public interface IBetBrowserView<T extends HeaderTab, F extends HeaderFilter> extends IBetContentView<T, F>, IEventDataView {
    public static final String PAGE_DESCRIPTION_KEY = "page_description_key";

    void onTabSelected(T tab);

    void showEmptyList();

    void trackPageOpen();

    void resetDescription(BetBrowserModel.PageDescription pageDescription);
}
