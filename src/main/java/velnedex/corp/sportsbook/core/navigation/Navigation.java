package velnedex.corp.sportsbook.core.navigation;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.IView;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.MarketFilter;
import velnedex.corp.sportsbook.core.bean.MarketSortOrder;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.IBetContentView;
import velnedex.corp.sportsbook.core.bet_browser.IDatePickerPopup;
import velnedex.corp.sportsbook.core.bet_browser.IMarketFilterPopup;
import velnedex.corp.sportsbook.core.bet_browser.IMarketSortOrderPopup;
import velnedex.corp.sportsbook.core.bet_browser.IMyBetsTimeFilterPopup;
import velnedex.corp.sportsbook.core.bet_browser.IOutrigthEventSwitcherPopup;
import velnedex.corp.sportsbook.core.betting.BetslipFreeBetWarningPresenter;
import velnedex.corp.sportsbook.core.dialog.DisplayTarget;
import velnedex.corp.sportsbook.core.graphics.Point;
import velnedex.corp.sportsbook.core.in_play.InPlayLeagueFilterPresenter;
import velnedex.corp.sportsbook.core.in_play.InPlayLeagueFilterView;
import velnedex.corp.sportsbook.core.lobby.sports.ILobbySportsView;
import velnedex.corp.sportsbook.core.my_bets.MyBetsTimeFilter;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.web.IBrowserView;

import java.net.URI;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Full navigation used by pages. It adds deep links, popups, dialogs and bet browser screens on
 * top of ISportsbookNavigation.
 */
public interface Navigation extends ISportsbookNavigation, IView, DisplayTarget {
    /**
     * The url must be non-null; the layer decides where the resulting page opens.
     */
    void handleUrlWithDeepLink(@Nonnull final URI url, PageType.Layer layer);
    boolean runDeepLink(@Nonnull final URI uri);
    /**
     * Callback for deep link detection.
     * */
    @FunctionalInterface
    interface DeeplinkDetectCallback {
        /**
         * Invoked when a deep link url was detected.
         *
         * @param deepLinkUri is uri of detected deep link
         * @param args        is deep link arguments map
         */
        boolean onDeeplinkDetected(@Nullable URI deepLinkUri, @Nullable Map<String, List<String>> args);
    }

    /**
     * This interface is used for open slider games screen.
     * */
    interface SliderGameHandler {
        /**
         * Slider game hooks. The layer is passed to initSliderGame as an int, not as a
         * PageType.Layer.
         */
        void openSliderGame(String id);
        void closeSliderGame();
        boolean isSliderGameOpened();
        void initSliderGame(final int layer);
    }

    /**
     * Both the page type and the message are enums. The enum class selects the page and the
     * constant selects the message.
     */
    void showDialogMessage(Class<? extends Enum> pageType, Enum message);

    void setLobbySportsView(final ILobbySportsView view);

    ILobbySportsView getLobbySportsView();

    void updateFooterFreeBetIcons(boolean isVisible);

    /**
     * Each popup is anchored at the given point and returns a handle to the popup it opened.
     */
    IMyBetsTimeFilterPopup openMyBetsTimeFilterPopup(MyBetsTimeFilter selected, Point position);

    IMarketFilterPopup openMarketFilterPopup(MarketFilter selected, List<MarketFilter> options, Point position);

    IMarketSortOrderPopup openMarketSortOrderPopup(List<MarketSortOrder> options, MarketSortOrder selected, Point position);

    IDatePickerPopup openDatePickerPopup(IDatePickerPopup.Tab selected, Point position);

    IOutrigthEventSwitcherPopup openOutrightEventSwitcherPopup(List<String> options, String selectedId, Point position);

    void postTransition(String paramString);

    void openCallApp(@Nonnull String phoneNumber);

    void showToolBar();

    void hideToolBar();

    void showLogo();

    void openNoInternetConnectionDialog();

    void updateAzDescription(BetBrowserModel.PageDescription pageDescription);

    /**
     * This method is used for show Free Bet warning dialog.
     */
    void openFreeBetWarningDialog(BetslipFreeBetWarningPresenter.Listener listener);

    /**
     * Opens the chat.
     */
    void openChat();

    /**
     * This method used for open In-Play page
     *
     * @param sportId optional sport id
     */
    void openInPlay(@Nullable String sportId);

    /**
     * This method used for open In-Play sports overlay page.
     * */
    void openInPlaySports();

    /**
     * This method used for open In-Play sports overlay page.
     *
     * @param sportsPageType the type of In-Play sports page
     * @param isDeeplink     is deeplink open flag
     * */
    void openInPlaySports(@Nullable PageType sportsPageType, boolean isDeeplink);

    /**
     * This method is used for open Outright event browser.
     */
    void openOutrightEvent(Event event, BetBrowserModel.DataDescription.Type openType, boolean newPage, BetBrowserModel.OpeningType openingType);

    /**
     * Opens the event groups page for a sport and an optional region.
     */
    void openEventGroups(@Nonnull String sportId, @Nullable String regionId);

    /**
     * May return null when no browser is opened; callers must check.
     */
    @Nullable
    IBrowserView openFives(IClientContext clientContext);

    /**
     * Callback form of navigateBack; the action receives a Boolean.
     */
    void navigateBack(CollectionUtils.Runnable<Boolean> action);

    IBetContentView openBetBrowser(BetBrowserModel.PageDescription pageDescription, BetBrowserModel.OpeningType openingType);

    /**
     * Opens a casino game.
     *
     * @param gameId game id.
     * */
    void openCasinoGame(@Nullable String gameId);

    /**
     * This method is used to open slider full screen game.
     *
     * @param sliderId id of slider game to open
     * */
    void openSliderGame(@Nullable String sliderId);

    void openSliderGamesBrowser(String pageLink, @Nullable String overrideTitle);

    void openDashboardDetails(String id, boolean isDeeplink);

    void openUserHistoryMenu();

    /**
     * These overloads add a deeplink flag and a slider-history flag to the two-argument form.
     */
    IBetContentView openBetBrowser(BetBrowserModel.PageDescription pageDescription, BetBrowserModel.OpeningType openingType, boolean isDeeplink);

    IBetContentView openBetBrowser(BetBrowserModel.PageDescription pageDescription, BetBrowserModel.OpeningType openingType, boolean isDeeplink, boolean addSliderHistory);

    /**
     * May return null; callers must handle a filter that was not opened.
     */
    @Nullable
    InPlayLeagueFilterView openInPlayLeagueFilter(List<InPlayLeagueFilterPresenter.LeagueFilter> leagueFilterGroups);

    /**
     * This method is used to open mail client.
     */
    void openMailClient(String[] email, String subject);

    /**
     * May return null when the stack holds no previous main page.
     */
    @Nullable
    PageType getPreviousMainPageFromStack();

    boolean isSplashScreenDisplayed();

    /**
     * Named transitions: mName is the string key, and transit opens the matching screen.
     */
    enum Transition {
        LOBBY("lobby") {
            @Override
            public void transit(Navigation navigation) {
                navigation.openLobby();
            }
        },
        LOGIN("login") {
            @Override
            public void transit(Navigation navigation) {
                navigation.openLogin();
            }
        },
        /**
         * The myaccount key opens the dashboard.
         */
        MY_ACCOUNT("myaccount") {
            @Override
            public void transit(Navigation navigation) {
                navigation.openDashboard();
            }
        };

        public final String mName;

        /**
         * The name must be non-null.
         */
        Transition(@Nonnull String name) {
            mName = name;
        }

        public abstract void transit(Navigation navigation);
    }
}
