/*
 * View contract for a bet content page: header tabs and filters plus gateway updates, with
 * pinned-mode changes, a page description that can be read and given new arguments, and a default
 * header.
 */
package velnedex.corp.sportsbook.core.bet_browser;

import velnedex.corp.sportsbook.core.HeaderFilter;
import velnedex.corp.sportsbook.core.HeaderTab;
import velnedex.corp.sportsbook.core.data.IGatewayUpdatesPage;
import velnedex.corp.sportsbook.core.header.IHeaderView;

public interface IBetContentView<T extends HeaderTab, F extends HeaderFilter> extends IHeaderView<T, F>, IGatewayUpdatesPage {
    void changePinnedMode(boolean installed, boolean pinned);

    BetBrowserModel.PageDescription getCurrentDescription();

    void updateDescriptionArguments(BetBrowserModel.PageDescription description);

    void showDefaultHeader();
}
