/*
 * Opens the page that a post-login data item names, as a navigation-priority UI action, and ends
 * once that page's lifecycle allows. performInternal registers the action as a navigation listener
 * before posting. The posted step then maps the page type to a navigation call whose arguments
 * come from the item's parameter map. Types it has no opener for, and USER_MENU ids other than
 * HISTORY, stop the action at once. Attach events from browser pages skip the superclass handling,
 * and detaching a page of the requested type stops the action on the UI thread.
 */
package velnedex.corp.sportsbook.core.login.current.post_login;

import com.google.gson.Gson;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.login.base.post_login.PostLoginData;
import velnedex.corp.sportsbook.core.login.base.post_login.SportsBookOpenPageAction;
import velnedex.corp.sportsbook.core.my_bets.MyBetsTabs;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.navigation.Navigation;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.single_event.data.SingleEventTrackingData;
import velnedex.corp.sportsbook.core.user_menu.UserMenuStringIds;
import velnedex.corp.sportsbook.core.web.PortalPath;
import velnedex.corp.sportsbook.core.ISportsbookView;

public class OpenPageAction extends SportsBookOpenPageAction {

    public OpenPageAction(IClientContext clientContext, Navigation navigation, PostLoginData postLoginData) {
        super(clientContext, navigation, postLoginData);
    }

    @Override
    protected void performInternal() {
        Navigation navigation = (Navigation) mNavigation;
        // Registered before the UI action is posted, so the attach and detach of the page it opens
        // reach this action.
        navigation.addNavigationListener(this);
        // The label carries the page type, for example OpenPageAction:LOBBY.
        navigation.postUIAction("OpenPageAction:" + mData.getPageType(), ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> {
            PageType pageType = mData.getPageType();
            switch (pageType) {
                case LOBBY:
                    navigation.openLobby();
                    break;
                case AZ:
                    navigation.openAZSports(true);
                    break;
                case MY_BETS:
                    // An enabled My Bets page opens directly. Otherwise the dashboard opens on the
                    // tab named by the parameter keyed with the simple class name of MyBetsTabs.
                    if (navigation.isMyBetsEnabled()) {
                        navigation.openMyBets();
                    } else {
                        MyBetsTabs myBetsTabs = MyBetsTabs.tabFromName(mData.getParameters().get(MyBetsTabs.class.getSimpleName()));
                        if (myBetsTabs != null) {
                            navigation.openDashboard(myBetsTabs);
                        } else {
                            navigation.openDashboard(null);
                        }
                    }
                    break;
                case MORE:
                    navigation.openMore(false);
                    break;
                case SETTINGS:
                    navigation.openSettings();
                    break;
                case USER_MENU:
                    // This key is the fully qualified class name. Only HISTORY is opened, and a
                    // missing or different id stops the action.
                    final String userMenuId = mData.getParameters().get(UserMenuStringIds.class.getName());
                    if (userMenuId != null && userMenuId.equals(UserMenuStringIds.HISTORY.name())) {
                        navigation.openUserMenu(UserMenuStringIds.HISTORY);
                    } else {
                        stopAction();
                    }
                    break;
                case BROWSER:
                case PORTAL_BROWSER:
                    // Both browser types open the portal at the PortalPath resolved from the path
                    // parameter, together with the link parameter.
                    navigation.openPortal(PortalPath.byName(mData.getParameters().get("path")), mData.getParameters().get("link"));
                    break;
                case CASINO_GAME:
                    String gameID = mData.getParameters().get("casino_game");
                    navigation.openCasinoGame(gameID);
                    break;
                case MARKETS_PINNING:
                    String eventId = mData.getParameters().get("eventId");
                    String sportId = mData.getParameters().get("sportID");
                    String marketGroupId = mData.getParameters().get("market_group_id");
                    // tracker_data_key holds JSON for SingleEventTrackingData. Gson returns null
                    // when given a null string.
                    SingleEventTrackingData trackingData = new Gson().fromJson(mData.getParameters().get("tracker_data_key"), SingleEventTrackingData.class);
                    navigation.openMarketsPinningPage(eventId, sportId, marketGroupId, trackingData);
                    break;
                case DOCUMENT_UPLOAD:
                    navigation.openDocumentUpload();
                    break;
                case MY_DASHBOARD_DETAILS:
                    // The details page attaches under another type, so the action ends here.
                    navigation.openDashboardDetails(mData.getParameters().get("wagerid"), true);
                    stopAction();
                    break;
                default:
                    // Page types with no opener here end the action without navigating.
                    stopAction();
                    break;
            }
        });

    }

    @Override
    public void onPageAttached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
        if (page.getType() != PageType.PORTAL_BROWSER && page.getType() != PageType.BROWSER) {
            super.onPageAttached(navigation, page);
        }
    }

    @Override
    public void onPageDetached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
        // Only a detach of the requested page type counts, and the stop is posted to the UI thread
        // rather than run inside the callback.
        if (page.getType() == mData.getPageType()) {
            final OpenPageAction action = this;
            navigation.postUIThread(action::stopAction);
        }
    }
}
