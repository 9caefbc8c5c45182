/*
 * Declares the navigation contract for the sportsbook UI: pages attached per PageType.Layer,
 * lookup of active, visible and typed pages, back navigation, deep-link detection, stream-URL
 * listeners keyed by event id, and open or close operations for screens, dialogs and popups.
 * Listener receives attach, detach and start-exit callbacks together with the navigation and the
 * page involved. Because it extends ISportsbookView, a navigation also offers exit and UI-thread
 * posting. Many operations have default bodies that do nothing or return null, false or true, so
 * an implementation that does not override them gets that fixed behavior.
 */
package velnedex.corp.sportsbook.core.navigation;

import velnedex.corp.sportsbook.core.ISportsbookView;
import velnedex.corp.sportsbook.core.Rectangle;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.betting.BetslipState;
import velnedex.corp.sportsbook.core.data.MyBetDetailsInfoData;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.data.user.BonusBetType;
import velnedex.corp.sportsbook.core.data.user.ISettingsView;
import velnedex.corp.sportsbook.core.dialog.ErrorPopupPresenter;
import velnedex.corp.sportsbook.core.lobby.LobbyTabs;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.AuthorizationErrors;
import velnedex.corp.sportsbook.core.login.base.AuthorizationInputData;
import velnedex.corp.sportsbook.core.login.base.post_login.PostLoginData;
import velnedex.corp.sportsbook.core.my_bets.MyBetsTabs;
import velnedex.corp.sportsbook.core.network.IConnectivityManager;
import velnedex.corp.sportsbook.core.single_event.data.SingleEventTrackingData;
import velnedex.corp.sportsbook.core.statistic.FootballStatisticTabs;
import velnedex.corp.sportsbook.core.user_menu.UserMenuStringIds;
import velnedex.corp.sportsbook.core.videostream.AbsEventWidgetsPresenter;
import velnedex.corp.sportsbook.core.videostream.EventWidgetsPresenter;
import velnedex.corp.sportsbook.core.videostream.IEventWidgetsView;
import velnedex.corp.sportsbook.core.web.IBrowserView;
import velnedex.corp.sportsbook.core.web.ITermsAndConditionsView;
import velnedex.corp.sportsbook.core.web.PortalPath;
import velnedex.corp.sportsbook.core.web.RegistrationResultData;
import velnedex.corp.sportsbook.core.web.WebPageNotFoundPresenter;

import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface ISportsbookNavigation extends ISportsbookView {
    /**
     * Page lifecycle callbacks; onStartExit has an empty default, so a listener that only needs
     * attach and detach events does not have to implement it.
     */
    interface Listener {
        void onPageAttached(ISportsbookNavigation navigation, ISportsbookNavigationPage page);
        void onPageDetached(ISportsbookNavigation navigation, ISportsbookNavigationPage page);
        default void onStartExit(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
        }
    }

    void addNavigationListener(Listener listener);

    void removeNavigationListener(Listener listener);

    boolean navigateBack();

    ISportsbookNavigationPage getActivePage();

    ISportsbookNavigationPage getTopVisiblePage();

    ISportsbookNavigationPage getSevPage();

    void setCurrentActivePage(ISportsbookNavigationPage page);

    ISportsbookNavigationPage getCurrentActivePage(@Nullable ISportsbookNavigationPage defaultPage);

    boolean navigateBackMainLayer();

    /**
     * Marked non-null, so callers may use the returned listener without a null check.
     */
    @Nonnull
    IConnectivityManager.RequestConnectionListener getRequestErrorListener();

    boolean isDocumentUploadAvailable();

    /**
     * Each of the four browser-opening defaults returns null, so callers must handle a missing
     * browser view.
     */
    @Nullable
    default IBrowserView openBrowser(String url) {
        return null;
    }

    @Nullable
    default IBrowserView openBrowser(String url, PageType.Layer layer) {
        return null;
    }

    @Nullable
    default IBrowserView openBrowser(String url, String title) {
        return null;
    }

    @Nullable
    default IBrowserView openInternalBrowser(String url, PageType.Layer layer) {
        return null;
    }

    /**
     * May return null, so callers check the result before using the page.
     */
    @Nullable
    ISportsbookNavigationPage getPage(PageType pageType);

    boolean isPageOpened(PageType pageType);

    boolean isLayerEmpty(@Nonnull PageType.Layer layer);

    /**
     * Same lookup narrowed to one layer; it may also return null.
     */
    @Nullable
    ISportsbookNavigationPage getPage(PageType pageType, PageType.Layer layer);

    void onAttachPage(ISportsbookNavigationPage page);

    void onDetachPage(ISportsbookNavigationPage page);

    void removePage(@Nonnull Integer type);

    boolean removePage(@Nonnull ISportsbookNavigationPage page, boolean allowToAnimate);

    void closePage(@Nonnull PageType pageType);

    /**
     * Each layer key maps to the list of pages attached on it.
     */
    Map<PageType.Layer, List<ISportsbookNavigationPage>> getAttachedPages();

    /**
     * Results reach the caller through Navigation.DeeplinkDetectCallback, whose onDeeplinkDetected
     * takes a nullable URI and a nullable argument map, so the callback must cope with either
     * being null.
     */
    boolean detectDeepLinkFromUri(@Nonnull URI uri, Navigation.DeeplinkDetectCallback callback);

    /**
     * Receives a non-null stream id and URL; instances are registered per event id through
     * addOnStreamUrlChanged.
     */
    interface IOnStreamUrlChanged {
        void onStreamUrlChanged(@Nonnull String streamId, @Nonnull String url);
    }

    void openLogOutPopUp(@Nonnull Authorization.Mode type);

    void openLoginWarningPopUp(@Nonnull Authorization.Mode type);

    void openRealityCheckPopUp();

    void openContactUsDialog();

    void openBonusOfferPopUp(@Nonnull String type, @Nonnull String title, @Nonnull String message);

    void openDocumentUpload();

    void removeBetslip();

    /**
     * The varargs accept zero PostLoginData items, so login can be opened with none.
     */
    void openLogin(PostLoginData... postLoginData);

    void openLogin(boolean triggerOpenedEvent, PostLoginData... postLoginData);

    void openRegistration(PostLoginData... postLoginData);

    void openFAQ();

    ISettingsView openSettings();

    /**
     * Overloads range from an Event with market ids to a bare event id; marketGroup, marketId and
     * selectionId are nullable in every overload that takes them, and the last overload also
     * accepts a null event id.
     */
    void openSingleEvent(Event event, Collection<String> marketIds);

    void openSingleEvent(Event event, Collection<String> marketIds, @Nullable String marketId, @Nullable String selectionId, BetBrowserModel.OpeningType openingType, boolean highlight);

    void openSingleEvent(Event event, Collection<String> marketIds, @Nullable String marketGroup, @Nullable String marketId, @Nullable String selectionId, BetBrowserModel.OpeningType openingType, boolean highlight);

    void openSingleEvent(@Nullable String eventId, Collection<String> marketIds, @Nullable String marketGroup, @Nullable String marketId, @Nullable String selectionId);

    void openPortal(PortalPath path);

    void openPortal(PortalPath path, String xmlTag);

    void openPortal(PortalPath path, String xmlTag, Map<String, String> arguments);

    void openEmbeddedPortal(PortalPath path, @Nullable Integer pageType, boolean animate);

    void openConfirmationBetslip(String title, @Nonnull BetslipState state);

    void openFailBettingDialog(@Nullable String title, @Nonnull BetslipState state, int error_code);

    void openBetslip(@Nullable PageType pageType);

    void openBetslip();

    void closeBetslip();

    void openBetslipMaxReachedDialog();

    void openFreeBetPopUp(@Nullable String title, @Nullable String message, @Nonnull BonusBetType type);

    void showToastMessage(String message, boolean shortDuration);

    void openMarketsPinningPage(@Nonnull String eventId, @Nonnull String sportId, @Nonnull String tabId, SingleEventTrackingData eventData);

    void openStartupFingerprintLogin();

    void openRacingSingleEvent(Sports sports, @Nonnull Event event);

    void openRacingSingleEvent(Sports sports, @Nonnull String eventId, @Nullable String selectedState, boolean showOnlyDefaultMarket);

    void openRacingSingleEvent(Sports sports, @Nonnull String eventId);

    void openFootballStatistic(Event event, FootballStatisticTabs overviewTab, PageType additionalPage);

    void openBetBuilder(String eventId, Set<String> statsIds, @Nullable String selectedMarketId);

    void openBetBuilderChangeSelection(String prevSelectionIdSource, String prevSelectionIdTarget, String eventId, @Nullable Set<String> newSelectionIds);

    void openBetBuilderDirectly(String id, Rectangle rect);

    void closeBetBuilder(@Nullable Rectangle rect);

    void openFailBetBuilderDialog(String id, @Nullable String message);

    void openBetBuilderMaxReachedDialog();

    void openErrorPopup(ErrorPopupPresenter.ErrorType type);

    void openFailedLogin(Authorization.Mode mode, AuthorizationInputData data, AuthorizationErrors.ErrorType errorType, Exception exception);

    void openSuccessRegistrationLogin(RegistrationResultData result, PostLoginData... postLoginData);

    boolean addOnStreamUrlChanged(String eventId, IOnStreamUrlChanged ionStreamUrlChanged);

    boolean removeOnStreamUrlChanged(String eventId, IOnStreamUrlChanged ionStreamUrlChanged);

    boolean isEventWidgetOpened(String eventId);

    boolean isFrontViewActive();

    void notifyOnStartExit(ISportsbookNavigationPage page);

    void onPageReopened(@Nonnull ISportsbookNavigationPage page);

    IOnStreamUrlChanged getStreamURLChangedListener();

    ISportsbookNavigationPage getCurrentMainPage();

    @Nullable
    ISportsbookNavigationPage getBetslipPage();

    boolean isBetslipOpened();

    @Nullable
    IEventWidgetsView getEventWidgetPage();

    void openEventWidgetsView(@Nonnull Event event, AbsEventWidgetsPresenter.Type videoStreamType, EventWidgetsPresenter.UIElement uiElement, boolean fullscreen, PageType layer);

    /**
     * The defaults from here on mostly have empty bodies; on an implementation that does not
     * override them a call does nothing.
     */
    default void closeSliderGame() {
    }

    default void openExternalBrowser(String pageLink) {
    }

    /**
     * The default returns false without examining the URI or the arguments.
     */
    default boolean tryRunDeeplink(@Nonnull URI uri, Map<String, List<String>> args) {
        return false;
    }

    default void tryRemoveHiddenBettingHistory() {
    }

    default void openAZSports(boolean azSports) {
    }

    default void openDashboard(MyBetsTabs dashboardTab) {
    }

    default void openDashboard() {
    }

    default void openCasinoHistory() {
    }

    default void openMyBets() {
    }

    default void openMyBets(MyBetsTabs myBetsTab) {
    }

    default void openLobby() {
    }

    default void openLobby( LobbyTabs lobbyTabs, boolean isClearBackStack ) {
    }

    default void openPromotions(String promotionId) {}

    default void openMore(boolean isCommingFromMenu) {}

    default void openMyBetDetails(final String uuid) {}

    default void openUserMenu(@Nonnull final UserMenuStringIds ids) {}

    /**
     * Unlike its neighbours it has no default body, so every implementation must provide it.
     */
    void openTestSettings();

    default void openCameraPermissionsDialog() {}

    /**
     * Defaults to true, so My Bets counts as enabled unless an implementation overrides this.
     */
    default boolean isMyBetsEnabled() {
        return true;
    }

    default void openMyBetDetailsInfo(MyBetDetailsInfoData.InfoType infoType) {}

    /**
     * The default returns null, so a caller of an implementation that does not override it gets
     * null.
     */
    default ITermsAndConditionsView openTermsAndConditionsInterceptor() {
        return null;
    }

    default void openWebPageNotFoundDialog(WebPageNotFoundPresenter.Listener listener) { }
}
