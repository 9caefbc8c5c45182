/*
 * Turns app callbacks for navigation clicks, tab changes, login-sequence steps, single- and
 * multi-event views, bet slip actions, bet placement results and video playback into Firebase
 * Analytics events. Each handler builds a Bundle of string parameters, usually starting from
 * getBundleWithCommonParams, which adds an optional Action and the page type. It then passes the
 * Bundle to logEvent, which stamps the member id and sends it. Shared state ties the handlers
 * together: the last page the user left supplies page context, the member id is set on full login
 * and cleared on logout, expiry or error, and the login mode picks the Type reported for login
 * steps. onClientContextInitialized must run before any event is logged, because it creates the
 * analytics instance and stores the user data manager. onActivityCreated supplies the navigation;
 * without it, page-based bundles carry no EventPathSport.
 */
package trackers.firebase_analytics;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import velnedex.corp.sportsbook.client.App;
import velnedex.corp.sportsbook.client.trackers.BaseTrackerImpl;
import velnedex.corp.sportsbook.client.trackers.events.ActivityLifecycleEvents;
import velnedex.corp.sportsbook.client.trackers.events.UserClickEvents;
import velnedex.corp.sportsbook.client.ui.NavigationImpl;
import velnedex.corp.sportsbook.client.ui.activity.SportsBookActivity;
import velnedex.corp.sportsbook.client.ui.fragment.BottomMenuFragment;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.Core;
import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.BetPlacementRequest;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.HomeSportsRibbonLink;
import velnedex.corp.sportsbook.core.bean.MarketGroup;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserType;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.bet_browser.sports.AzAbstractPresenter;
import velnedex.corp.sportsbook.core.bet_browser.sports.SportsBrowserTabs;
import velnedex.corp.sportsbook.core.betting.Bet;
import velnedex.corp.sportsbook.core.betting.BetPlacementMode;
import velnedex.corp.sportsbook.core.betting.BetType;
import velnedex.corp.sportsbook.core.betting.BetslipState;
import velnedex.corp.sportsbook.core.betting.data.bet_placement_summary.BetPlacementSummaryData;
import velnedex.corp.sportsbook.core.data.Odds;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.data.Stake;
import velnedex.corp.sportsbook.core.data.parser.common.ResponseError;
import velnedex.corp.sportsbook.core.data.teaser.TeaserData;
import velnedex.corp.sportsbook.core.data.user.UserDataManager;
import velnedex.corp.sportsbook.core.lobby.LobbyTabs;
import velnedex.corp.sportsbook.core.lobby.sports.SportsCategoryItemData;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.AuthorizationErrors;
import velnedex.corp.sportsbook.core.login.RenewSessionMode;
import velnedex.corp.sportsbook.core.login.base.AuthorizationInputData;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponseFull;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.single_event.data.SingleEventTrackingData;
import velnedex.corp.sportsbook.core.tracker.events.ActionEvents;
import velnedex.corp.sportsbook.core.tracker.events.AuthorizationEvents;
import velnedex.corp.sportsbook.core.tracker.events.BetPlacementEvents;
import velnedex.corp.sportsbook.core.tracker.events.NavigationEvents;
import velnedex.corp.sportsbook.core.tracker.events.PortalEvents;
import velnedex.corp.sportsbook.core.tracker.events.VideoEvents;
import velnedex.corp.sportsbook.core.videostream.AbsEventWidgetsPresenter;
import velnedex.corp.sportsbook.core.videostream.EventWidgetsPresenter;
import velnedex.corp.sportsbook.white.label.R;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Implements every tracked event interface in one class, so a single instance receives all UI,
 * login, bet and video callbacks and shares page and member state across them.
 */
public class GTMTracker extends BaseTrackerImpl implements UserClickEvents,
        NavigationEvents,
        AuthorizationEvents,
        ActionEvents,
        VideoEvents,
        ActivityLifecycleEvents,
        PortalEvents,
        BetPlacementEvents {

    /**
     * Navigation of the current SportsBookActivity, used to resolve a page to its active page
     * type. It stays null until such an activity is created, and while it is null, page-based
     * bundles get no EventPathSport.
     */
    private NavigationImpl mNavigation;
    /**
     * Login mode of the latest login attempt, either successful or failed. getAuthType maps it to
     * the Type parameter of login-sequence events, and it starts as MANUAL until a login finishes.
     */
    private Authorization.Mode mLoginMode = Authorization.Mode.MANUAL;
    /**
     * User id as a string after a successful full login, and null after logout, session expiry or
     * a failed login. While it is null or empty, events report "not logged in" and pin-icon clicks
     * are always logged as activations.
     */
    private String mMemberId;
    /**
     * Created once in initFirebaseAnalytics. logEvent calls it without a null check, so events
     * must not arrive before initialization.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Source of the odds-format setting and the balance currency that bet-related events report.
     * It is set in onClientContextInitialized.
     */
    private UserDataManager mUserDataManager;
    /**
     * Last page attached. Its only use is as a gate in onRegulationFooterAction, which ignores
     * footer actions until some page has been attached.
     */
    private ISportsbookNavigationPage mCurrentPage;
    /**
     * Last non-null page the user left. Most handlers use it rather than the current page as the
     * page context. It stays null until the first page is left.
     */
    private ISportsbookNavigationPage mPrevPage;

    public GTMTracker(App app) {
        super(app);
    }

    @Override
    public void onClientContextInitialized(ClientContext clientContext) {
        // Stored before the analytics setup, so the user data manager is available even if that
        // setup throws.
        mUserDataManager = clientContext.getUserDataManager();

        // Catches any Throwable, not only exceptions, so a failing analytics setup cannot stop the
        // client context callback. It leaves the inherited initialized flag false, so isEnabled
        // reports the tracker as off.
        try {
            initFirebaseAnalytics();
        } catch (Throwable e) {
            mIsInitialized = false;
            logger.error("Failed to init Firebase Analytics", e);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only a SportsBookActivity supplies navigation. Creating any other activity keeps the
        // navigation from the last SportsBookActivity.
        if (activity instanceof SportsBookActivity) {
            mNavigation = ((SportsBookActivity) activity).getNavigation();
        }
    }

    /**
     * Reflects whether the analytics setup succeeded. It becomes true only inside
     * initFirebaseAnalytics and is reset to false if that setup throws.
     */
    @Override
    public boolean isEnabled() {
        return mIsInitialized;
    }

    private void initFirebaseAnalytics() {
        // Idempotent: later calls keep the first instance and leave the flag as it was.
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(mApp);
            mIsInitialized = true;
        }
    }

    /**
     * Central sink for every event. It writes MemberID into the caller's bundle, replacing any
     * MemberID already there, so every event carries the logged-in id or "not logged in". The
     * bundle is changed in place, which matters where a caller logs the same bundle more than
     * once.
     */
    private void logEvent(String eventName, Bundle bundle) {
        bundle.putString("MemberID", getMemberID());

        mFirebaseAnalytics.logEvent(eventName, bundle);

        // The readable dump is built only when app logging is on, in the form "logEvent = Close,
        // Bundle{ Action => Click; MemberID => not logged in; }". Keys appear in whatever order
        // the bundle's key set yields.
        if (mApp.isLoggingEnabled()) {
            StringBuilder sb = new StringBuilder(", Bundle{");
            for (String key : bundle.keySet()) {
                sb.append(" ");
                sb.append(key);
                sb.append(" => ");
                sb.append(bundle.get(key));
                sb.append(";");
            }
            sb.append(" }");
            logger.debug("logEvent = " + eventName + sb);
        }
    }

    /**
     * Shortcut for simple click events: Action is always "Click", plus one category key and value.
     * This overload resolves the page through navigation, while the PageType overload below uses
     * the given type directly.
     */
    private void logEventWithCommonParams(String label, @Nonnull String categoryNameKey, @Nonnull String categoryNameValue, @Nonnull  ISportsbookNavigationPage currentActivePage) {
        Bundle bundle = getBundleWithCommonParams("Click", currentActivePage);
        bundle.putString(categoryNameKey, categoryNameValue);
        logEvent(label, bundle);
    }

    private void logEventWithCommonParams(String label, @Nonnull String categoryNameKey, @Nonnull String categoryNameValue, @Nonnull PageType type) {
        Bundle bundle = getBundleWithCommonParams("Click", type);
        bundle.putString(categoryNameKey, categoryNameValue);
        logEvent(label, bundle);
    }

    /**
     * Asks navigation which page is really active for the given page. If navigation is not set yet
     * or returns null, it falls back to PageType.NONE, so the bundle gets no EventPathSport.
     */
    private Bundle getBundleWithCommonParams(String action, @Nonnull ISportsbookNavigationPage currentPage) {
        ISportsbookNavigationPage activePage = mNavigation != null ? mNavigation.getCurrentActivePage(currentPage): null;
        return getBundleWithCommonParams(action, activePage != null ? activePage.getType(): PageType.NONE);
    }

    /**
     * Same page resolution, but with no Action. Login-sequence events use it because
     * getCommonParamsForLogin supplies its own Action value.
     */
    private Bundle getBundleWithCommonParams(@Nonnull ISportsbookNavigationPage currentPage) {
        ISportsbookNavigationPage activePage = mNavigation != null ? mNavigation.getCurrentActivePage(currentPage): null;
        return getBundleWithCommonParams(null, activePage != null ? activePage.getType(): PageType.NONE);
    }

    /**
     * Base builder for nearly every event. An Action of null or "" is left out, and PageType.NONE
     * writes no EventPathSport; otherwise the enum constant name is used, so PageType.AZ gives
     * EventPathSport "AZ".
     */
    private Bundle getBundleWithCommonParams(String action, PageType pageType) {
        Bundle params = new Bundle();

        if (!Strings.isNullOrEmpty(action)) {
            params.putString("Action", action);
        }

        if (pageType != PageType.NONE) {
            params.putString("EventPathSport", pageType.name());
        }
        return params;
    }

    /**
     * Null or empty ids read as "not logged in", so a logged-out user still sends a non-empty
     * MemberID.
     */
    private String getMemberID() {
        return Strings.isNullOrEmpty(mMemberId) ? "not logged in" : mMemberId;
    }

    /**
     * The default label sits on the MANUAL branch, so any mode other than FINGERPRINT and
     * AUTOLOGIN is reported as "MANUAL". FINGERPRINT is reported as "TOUCHID".
     */
    private String getAuthType() {
        switch (mLoginMode) {
            default:
            case MANUAL:
                return "MANUAL";
            case FINGERPRINT:
                return "TOUCHID";
            case AUTOLOGIN:
                return "AUTO";
        }
    }

    /**
     * The five bottom-navigation handlers share CategoryName "BottomNav" and differ only in event
     * name. Each resolves the page type from the fragment through navigation.
     */
    @Override
    public void onBottomLobbyClick(@Nonnull BottomMenuFragment currentPage) {
        logEventWithCommonParams("HomePage", "CategoryName", "BottomNav", currentPage);
    }

    @Override
    public void onBottomAZClick(@Nonnull BottomMenuFragment currentPage) {
        logEventWithCommonParams("AZ", "CategoryName", "BottomNav", currentPage);
    }

    @Override
    public void onMyBetsClick(@Nonnull BottomMenuFragment currentPage) {
        logEventWithCommonParams("MyBets", "CategoryName", "BottomNav", currentPage);
    }

    @Override
    public void onBetslipBadgeClick(@Nonnull ISportsbookNavigationPage currentPage) {
        logEventWithCommonParams("BetSlip", "CategoryName", "BottomNav", currentPage);
    }

    @Override
    public void onMoreClick(@Nonnull BottomMenuFragment currentPage) {
        logEventWithCommonParams("MoreSection", "CategoryName", "BottomNav", currentPage);
    }

    @Override
    public void onTeaserClick(@Nonnull TeaserData teaserData, String value, PageType currentPage) {
        // Uses the PageType overload, so the page passed in is reported directly without asking
        // navigation. ID comes from the value argument, not from the teaser data.
        Bundle bundle = getBundleWithCommonParams("Click", currentPage);
        bundle.putString("CategoryName", "HomePage");
        bundle.putString("ID", value);
        logEvent("TeaserBanner", bundle);
    }

    @Override
    public void onLoginButtonClick(PageType currentPage) {
        logEventWithCommonParams("Login", "CategoryName", "HomePage", currentPage);
    }

    @Override
    public void onRegistrationButtonClick(PageType currentPage) {
        logEventWithCommonParams("Register", "CategoryName", "HomePage", currentPage);
    }

    @Override
    public void onTrendingCouponClick(BetBrowserType type, @Nonnull Sports sport, @Nonnull String name, int position) {
        // The page type is fixed to AZ whatever the browser type. CategoryName is written only for
        // AZ_SPORTS and SPORT_OVERVIEW, so a null or other type leaves it out.
        Bundle bundle = getBundleWithCommonParams("Click", PageType.AZ);

        if (type != null) {
            switch (type) {
                case AZ_SPORTS:
                    bundle.putString("CategoryName", "AZ");
                    break;
                case SPORT_OVERVIEW:
                    bundle.putString("CategoryName", "Sport");
                    break;
            }
        }
        // Reports a 1-based position: position 0 becomes "1".
        bundle.putString("NrActiveSelections", String.valueOf(position + 1));
        bundle.putString("Name", name);

        logEvent("TrendingCoupon", bundle);
    }

    @Override
    public void onLobbySportsInPlayItemClick(@Nonnull PageType currentPage, int position) {
        logEventWithCommonParams("InPlay", "CategoryName", "HomePage", currentPage);
    }

    @Override
    public void onAccountIconClick(@Nonnull PageType currentPage) {
        logEventWithCommonParams("Account", "CategoryName", "HomePage", currentPage);
    }

    @Override
    public void onRegulationFooterAction(String methodName, PageType currentPage) {
        // Footer actions are ignored until some page has been attached. The page reported
        // afterwards is the currentPage argument, not the stored page.
        if (mCurrentPage == null)
            return;

        String categoryName = null;
        // Only LOBBY and MORE map to a category. Actions from any other page are dropped before
        // the method name is examined.
        if (currentPage == PageType.LOBBY) {
            categoryName = "HomePage";
        } else if (currentPage == PageType.MORE) {
            categoryName = "MoreSection";
        }

        if (categoryName != null) {
            // The method name must match one of the listed strings exactly, including case, or
            // nothing is logged. It must also be non-null here, because a switch on a null String
            // throws NullPointerException.
            switch (methodName) {
                case "playResponsiblyClick":
                    logEventWithCommonParams("FooterPlayResponsibly", "CategoryName", categoryName, currentPage);
                    break;
                case "gambleAwareIconClick":
                    logEventWithCommonParams("FooterGambleAware", "CategoryName", categoryName, currentPage);
                    break;
                case "onGamblingCommissionClick":
                    logEventWithCommonParams("FooterGamblingCommission", "CategoryName", categoryName, currentPage);
                    break;
                case "onHelpAndFaqClick":
                    logEventWithCommonParams("FooterHelp", "CategoryName", categoryName, currentPage);
                    break;
                case "onTermsAndConditionsClick":
                    logEventWithCommonParams("FooterTandCs", "CategoryName", categoryName, currentPage);
                    break;
                case "onContactUsClick":
                    logEventWithCommonParams("FooterContactUs", "CategoryName", categoryName, currentPage);
                    break;
                case "onGovernmentOfGibraltarClick":
                    logEventWithCommonParams("FooterGovernmentOfGibraltar", "CategoryName", categoryName, currentPage);
                    break;
            }
        }
    }

    @Override
    public void onTabSelected(@Nonnull LobbyTabs tab, boolean isSelected) {
        // Only the newly selected tab is logged. The matching deselect callback is dropped so that
        // one tab change produces one event.
        if (!isSelected)
            return;

        // Page context is the page the user last left, not the lobby itself. Lobby tabs other than
        // the three listed produce no event.
        switch (tab) {
            case SPORTS:
                logEventWithCommonParams("Sports", "CategoryName", "HomePage", mPrevPage);
                break;

            case CASINO:
                logEventWithCommonParams("Casino", "CategoryName", "HomePage", mPrevPage);
                break;

            case PROMOTIONS:
                logEventWithCommonParams("Promotions", "CategoryName", "HomePage", mPrevPage);
                break;
        }
    }

    @Override
    public void onTabSelected(AzAbstractPresenter presenter, @Nonnull SportsBrowserTabs tab, boolean isSelected, Event event) {
        // Deselection is ignored here as well. The presenter type decides which category label is
        // used.
        if (!isSelected)
            return;

        switch (tab) {
            case AZ_SPORTS:
                logEventWithCommonParams("Sports", "CategoryName", "AZ", mPrevPage);
                break;
            case SPORT_COUPONS:
                // Coupons and Competitions are logged only when the presenter has a type.
                // defineTabType reports SPORT_OVERVIEW as "Sport" and every other type, MEV
                // included, as "AZ".
                if (presenter.getType() != null) {
                    logEventWithCommonParams("Coupons", "CategoryName", defineTabType(presenter.getType()), mPrevPage);
                }
                break;

            case SPORT_COMPETITIONS:
                if (presenter.getType() != null) {
                    logEventWithCommonParams("Competitions", "CategoryName", defineTabType(presenter.getType()), mPrevPage);
                }
                break;

            case SPORT_OUTRIGHTS:
                // In the multi-event view, outrights carry the event's region and league. From any
                // other or null presenter type they are logged under category "Sport".
                if (presenter.getType() != null && presenter.getType() == BetBrowserType.MEV) {
                    Bundle bundle = getBundleWithCommonParams("Click", mPrevPage);
                    bundle.putString("CategoryName", "MultiEventView");
                    bundle.putAll(getRegionAndLeague(event));
                    logEvent("Outrights", bundle);
                } else {
                    logEventWithCommonParams("Outrights", "CategoryName", "Sport", mPrevPage);
                }
                break;

            case SPORT_SPECIALS:
                if (presenter.getType() != null && presenter.getType() == BetBrowserType.MEV) {
                    Bundle bundle = getBundleWithCommonParams("Click", mPrevPage);
                    bundle.putString("CategoryName", "MultiEventView");
                    bundle.putAll(getRegionAndLeague(event));
                    logEvent("Specials", bundle);
                } else {
                    logEventWithCommonParams("Specials", "CategoryName", "Sport", mPrevPage);
                }
                break;

            // Matches are always reported under the multi-event view, whatever the presenter type,
            // with region and league taken from the event when available.
            case MEV_MATCHES: {
                Bundle bundle = getBundleWithCommonParams("Click", mPrevPage);
                bundle.putString("CategoryName", "MultiEventView");
                bundle.putAll(getRegionAndLeague(event));
                logEvent("Matches", bundle);
                break;
            }
        }
    }

    /**
     * Unlike the switches in the handlers, the default branch here makes every non-overview type,
     * including MEV, read as "AZ".
     */
    private String defineTabType(BetBrowserType type) {
        switch (type) {
            case SPORT_OVERVIEW:
                return "Sport";
            case AZ_SPORTS:
            default:
                return "AZ";
        }
    }

    @Override
    public void onPageAttached(@Nonnull ISportsbookNavigationPage page) {
        mCurrentPage = page;
    }

    @Override
    public void onUserLeavesPage(ISportsbookNavigationPage page) {
        // Null pages are ignored, so mPrevPage keeps the last real page left rather than being
        // cleared.
        if (page == null)
            return;

        mPrevPage = page;
    }

    @Override
    public void onFinishFullLoginWithSuccess(Authorization.Mode mode, @Nonnull LoginResponseFull loginResponseFull) {
        // Reads the id from the core authorization data at the moment of success and stores it as
        // a string. Every later event carries it as MemberID until logout, expiry or a login
        // error.
        mMemberId = String.valueOf(Core.getInstance().getClient().getAuthorization().getAuthorizationData().getUserId());
        // The mode is stored before trackFullLogin runs, so the FullLogin event reports the Type
        // of this login.
        mLoginMode = mode;

        // Passing all nulls makes getCommonParamsForLogin report Status "SUCCESS" with no ID,
        // Name, Latency or Placeholder.
        trackFullLogin(null, null, null);
    }

    @Override
    public void onFinishLoginWithError(Authorization.Mode mode, AuthorizationInputData inputData, AuthorizationErrors.ErrorType type, Exception ex) {
        // The id is cleared before the event is built, so this Error event reports MemberID "not
        // logged in".
        mMemberId = null;
        mLoginMode = mode;

        // Action is "View", not "Click", because an error is shown to the user rather than
        // clicked.
        Bundle bundle = getBundleWithCommonParams("View", mPrevPage);
        bundle.putString("CategoryName", "Login");

        String errorId = null;
        String errorName = null;
        // Only ResponseError and CaptchaException provide an error code and message. Any other
        // exception, including null, leaves both as null; the ID and Name keys are still put,
        // holding null values.
        if (ex instanceof ResponseError) {
            errorId = String.valueOf(((ResponseError) ex).getErrorCode());
            errorName =  ((ResponseError) ex).getErrorMessage();
        } else if (ex instanceof AuthorizationErrors.CaptchaException) {
            errorId = String.valueOf(((AuthorizationErrors.CaptchaException) ex).getErrorCode());
            errorName =  ((AuthorizationErrors.CaptchaException) ex).getErrorMessage();
        }

        bundle.putString("ID", errorId);
        bundle.putString("Name", errorName);
        logEvent("Error", bundle);
    }

    /**
     * Builds on the page bundle without an Action, so the "Latency" Action from
     * getCommonParamsForLogin applies. Latency is always passed as null, so no Latency key
     * appears. Placeholder names the login step whose failure triggered this event, and it is
     * omitted for a successful full login.
     */
    private void trackFullLogin(String placeholder, String responseCode, String responseMessage) {
        Bundle bundle = getBundleWithCommonParams(mPrevPage);
        bundle.putAll(getCommonParamsForLogin(null, responseCode, responseMessage));
        bundle.putString("Label", "FullLogin");
        if (placeholder != null) {
            bundle.putString("Placeholder", placeholder);
        }
        logEvent("FullLogin", bundle);
    }

    @Override
    public void onLogout() {
        mMemberId = null;
    }

    @Override
    public void onSessionExpired() {
        mMemberId = null;
    }

    /**
     * Unlike the other login steps, this one never emits a follow-up FullLogin event, even when it
     * fails.
     */
    @Override
    public void onGetTokenBySiteID(String latency, String responseCode, String responseMessage) {
        Bundle bundle = getBundleWithCommonParams(mPrevPage);
        bundle.putAll(getCommonParamsForLogin(latency, responseCode, responseMessage));
        logEvent("GetTokenBySiteID", bundle);
    }

    /**
     * The pattern shared by the login steps below: log the step with its latency and status, then
     * also log a FullLogin with the step name as Placeholder, but only when both code and message
     * are non-empty. For example, ("120", "42", "msg") logs TotalLogin with Status FAIL, then
     * FullLogin with Placeholder "TotalLogin". A code with no message logs only the FAIL step
     * event.
     */
    @Override
    public void onSbTechPlatformLogin(String latency, String responseCode, String responseMessage) {
        Bundle bundle = getBundleWithCommonParams(mPrevPage);
        bundle.putAll(getCommonParamsForLogin(latency, responseCode, responseMessage));
        logEvent("TotalLogin", bundle);

        if (!Strings.isNullOrEmpty(responseCode) && !Strings.isNullOrEmpty(responseMessage)) {
            trackFullLogin("TotalLogin", responseCode, responseMessage);
        }
    }

    @Override
    public void onJwtTokenLogin(String latency, String responseCode, String responseMessage) {
        Bundle bundle = getBundleWithCommonParams(mPrevPage);
        bundle.putAll(getCommonParamsForLogin(latency, responseCode, responseMessage));
        logEvent("JWTTokenLogin", bundle);

        if (!Strings.isNullOrEmpty(responseCode) && !Strings.isNullOrEmpty(responseMessage)) {
            trackFullLogin("JWTTokenLogin", responseCode, responseMessage);
        }
    }

    @Override
    public void onGWAuth(String latency, String responseCode, String responseMessage) {
        Bundle bundle = getBundleWithCommonParams(mPrevPage);
        bundle.putAll(getCommonParamsForLogin(latency, responseCode, responseMessage));
        logEvent("GWAuth", bundle);

        if (!Strings.isNullOrEmpty(responseCode) && !Strings.isNullOrEmpty(responseMessage)) {
            trackFullLogin("GWAuth", responseCode, responseMessage);
        }
    }

    @Override
    public void onCAPTCHA(String latency, String responseCode, String responseMessage) {
        Bundle bundle = getBundleWithCommonParams(mPrevPage);
        bundle.putAll(getCommonParamsForLogin(latency, responseCode, responseMessage));
        logEvent("CAPTCHA", bundle);

        if (!Strings.isNullOrEmpty(responseCode) && !Strings.isNullOrEmpty(responseMessage)) {
            trackFullLogin("CAPTCHA", responseCode, responseMessage);
        }
    }

    @Override
    public void onLoginTwoStep(String latency, String responseCode, String responseMessage) {
        Bundle bundle = getBundleWithCommonParams(mPrevPage);
        bundle.putAll(getCommonParamsForLogin(latency, responseCode, responseMessage));
        logEvent("LoginTwoStep", bundle);

        if (!Strings.isNullOrEmpty(responseCode) && !Strings.isNullOrEmpty(responseMessage)) {
            trackFullLogin("LoginTwoStep", responseCode, responseMessage);
        }
    }

    /**
     * The session mode is not added to the bundle, so renewals of every mode share one event name.
     */
    @Override
    public void onRenewToken(RenewSessionMode sessionMode, String latency, String responseCode, String responseMessage) {
        Bundle bundle = getBundleWithCommonParams(mPrevPage);
        bundle.putAll(getCommonParamsForLogin(latency, responseCode, responseMessage));
        logEvent("RenewToken", bundle);

        if (!Strings.isNullOrEmpty(responseCode) && !Strings.isNullOrEmpty(responseMessage)) {
            trackFullLogin("RenewToken", responseCode, responseMessage);
        }
    }

    @Override
    public void onStoredPasswordLogin(String latency, String responseCode, String responseMessage) {
        Bundle bundle = getBundleWithCommonParams(mPrevPage);
        bundle.putAll(getCommonParamsForLogin(latency, responseCode, responseMessage));
        logEvent("StoredPasswordLogin", bundle);

        if (!Strings.isNullOrEmpty(responseCode) && !Strings.isNullOrEmpty(responseMessage)) {
            trackFullLogin("StoredPasswordLogin", responseCode, responseMessage);
        }
    }

    @Override
    public void onOneTimeTokenLogin(String latency, String responseCode, String responseMessage) {
        Bundle bundle = getBundleWithCommonParams(mPrevPage);
        bundle.putAll(getCommonParamsForLogin(latency, responseCode, responseMessage));
        logEvent("OneTimeTokenLogin", bundle);

        if (!Strings.isNullOrEmpty(responseCode) && !Strings.isNullOrEmpty(responseMessage)) {
            trackFullLogin("OneTimeTokenLogin", responseCode, responseMessage);
        }
    }

    /**
     * Collects the login-sequence parameters. ID, Name and Latency are added only when non-empty,
     * and Type follows the stored login mode.
     */
    private Bundle getCommonParamsForLogin(String latency, String responseCode, String responseMessage) {
        Bundle bundle = new Bundle();
        if (!Strings.isNullOrEmpty(responseCode)) {
            bundle.putString("ID", responseCode);
        }

        if (!Strings.isNullOrEmpty(responseMessage)) {
            bundle.putString("Name", responseMessage);
        }

        if (!Strings.isNullOrEmpty(latency)) {
            bundle.putString("Latency", latency);
        }

        bundle.putString("CategoryName", "LoginSequence");
        bundle.putString("Type", getAuthType());
        bundle.putString("Action", "Latency");
        // SUCCESS only when both code and message are null or empty: ("", null) gives SUCCESS,
        // while ("42", null) or (null, "msg") gives FAIL.
        bundle.putString("Status", Strings.isNullOrEmpty(responseCode) && Strings.isNullOrEmpty(responseMessage) ? "SUCCESS" : "FAIL");
        return bundle;
    }

    @Override
    public void onSportCategoryItemClick(@Nonnull PageType currentPage, int position, @Nonnull SportsCategoryItemData sportsCategoryItemData) {
        // Only clicks from the lobby are tracked. The position is written as given, without the +1
        // used for trending coupons.
        if (currentPage == PageType.LOBBY) {
            Bundle bundle = getBundleWithCommonParams("Click", currentPage);
            bundle.putString("CategoryName", "HomePage");
            bundle.putString("ID", sportsCategoryItemData.mSportId);
            bundle.putString("Name", sportsCategoryItemData.mName);
            bundle.putString("NrActiveSelections", String.valueOf(position));
            logEvent("TopSport", bundle);
        }
    }

    @Override
    public void onSportLobbyItemClicked(PageType currentPage, int position, @Nonnull HomeSportsRibbonLink link) {
        // Only lobby ribbon links that are sport items are logged, as the same TopSport event as
        // the sport category list.
        if (currentPage == PageType.LOBBY && link.isSportItem()) {
            Bundle bundle = getBundleWithCommonParams("Click", currentPage);
            bundle.putString("CategoryName", "HomePage");
            bundle.putString("ID", link.getSportId());
            bundle.putString("Name", link.getTitle());
            bundle.putString("NrActiveSelections", String.valueOf(position));
            logEvent("TopSport", bundle);
        }
    }

    @Override
    public void onAZCategoryItemClick(@Nonnull Category category, int position) {
        // Sport categories log AZSport. Every other category type logs REGCompetition, with the
        // region and league added.
        if (category.getType() == Category.Type.SPORT) {
            Bundle bundle = getBundleWithCommonParams("Click", PageType.AZ);
            bundle.putString("CategoryName", "AZ");
            bundle.putString("ID", category.getSportId());
            bundle.putString("Name", category.getName());
            bundle.putString("NrActiveSelections", String.valueOf(position));
            logEvent("AZSport", bundle);
        } else {
            Bundle bundle = getBundleWithCommonParams("Click", PageType.AZ);
            bundle.putString("CategoryName", "Sport");
            bundle.putString("ID", category.getSportId());
            bundle.putString("Name", category.getName());
            // Starts as the country code alone, which may be null. It is replaced by "code -
            // name", for example "XX - Cup", only when both parts are non-empty.
            bundle.putString("RegionLeague", category.getCountryCode());
            if (!Strings.isNullOrEmpty(category.getCountryCode()) && !Strings.isNullOrEmpty(category.getName())) {
                bundle.putString("RegionLeague", category.getCountryCode() + " - " + category.getName());
            }
            bundle.putString("NrActiveSelections", String.valueOf(position));
            logEvent("REGCompetition", bundle);
        }
    }

    @Override
    public void onMEVMarketFilterClick(@Nonnull String marketName, @Nonnull String marketId, int position, String league, String region) {
        Bundle bundle = getBundleWithCommonParams("Click", mPrevPage);
        bundle.putString("CategoryName", "MultiEventView");
        bundle.putString("Name", marketName);
        bundle.putString("ID", marketId);
        // Both must be non-null, but they may be empty, so ("", "") gives " - ".
        if (region != null && league != null) {
            bundle.putString("RegionLeague", region + " - " + league);
        }
        bundle.putString("NrActiveSelections", String.valueOf(position));
        logEvent("MarketFilter", bundle);
    }

    @Override
    public void onMEVPreviewClick(boolean isActive, @Nonnull Event event) {
        Bundle bundle = getBundleWithCommonParams("Click", mPrevPage);
        // Event status, name and region come first. The fixed CategoryName and Placeholder follow,
        // and isActive is not reported.
        bundle.putAll(getCommonBundleForEvent(event));
        bundle.putString("CategoryName", "MultiEventView");
        bundle.putString("Placeholder", "preview:Visulaisation");
        logEvent("Preview", bundle);
    }

    @Override
    public void onMEVPreviewSwipe(@Nonnull Event event, int side) {
        // Action is "Swipe" here, and the swipe side is not reported.
        Bundle bundle = getBundleWithCommonParams("Swipe", mPrevPage);
        bundle.putAll(getCommonBundleForEvent(event));
        bundle.putString("CategoryName", "MultiEventView");
        bundle.putString("Placeholder", "preview:Statistics");
        logEvent("Statistics", bundle);
    }

    @Override
    public void onEventClick(@Nonnull Event event, PageType returnPage) {
        // AZ logs a MultiEventView "Event". LOBBY reuses onToggleSEV with isActive true, which
        // logs "Maximise". Other return pages log nothing.
        switch (returnPage) {
            case AZ:
                Bundle bundle = getBundleWithCommonParams("Click", returnPage);
                bundle.putAll(getCommonBundleForEvent(event));
                bundle.putString("CategoryName", "MultiEventView");
                logEvent("Event", bundle);
                break;
            case LOBBY:
                onToggleSEV(event, true, returnPage);
        }
    }

    /**
     * Null-tolerant: a null event yields an empty bundle, so callers can merge it unconditionally.
     */
    @Nonnull
    private Bundle getCommonBundleForEvent(Event event) {
        Bundle bundle = new Bundle();
        if (event != null) {
            bundle.putString("Status", event.inPlay() ? "in-play" : "pre-match");
            String eventName = event.getShortName();
            // Prefers the short name and falls back to the full name when the short one is null or
            // empty.
            bundle.putString("Event", Strings.isNullOrEmpty(eventName) ? event.getName() : eventName);
            bundle.putAll(getRegionAndLeague(event));
        }

        return bundle;
    }

    /**
     * Uses the first category that has both a non-empty country code and a non-empty name. For
     * categories [("", "World"), ("XX", "Cup")] it reports "XX - Cup"; with no such category,
     * RegionLeague is left out.
     */
    private Bundle getRegionAndLeague(Event event) {
        Bundle bundle = new Bundle();
        if (event != null) {
            String regionAndLeague = null;
            for (Category category : event.getCategories()) {
                if (!Strings.isNullOrEmpty(category.getCountryCode()) && !Strings.isNullOrEmpty(category.getName())) {
                    regionAndLeague = category.getCountryCode() + " - " + category.getName();
                    break;
                }
            }

            if (!Strings.isNullOrEmpty(regionAndLeague)) {
                bundle.putString("RegionLeague", regionAndLeague);
            }
        }

        return bundle;
    }

    @Override
    public void onToggleSEV(@Nonnull Event event, boolean isActive, PageType returnPage) {
        // The caller's page type is used directly, and isActive picks Maximise or Minimise.
        Bundle bundle = getBundleWithCommonParams("Click", returnPage);
        bundle.putAll(getCommonBundleForEvent(event));
        bundle.putString("CategoryName", "SingleEventView");
        logEvent(isActive ? "Maximise" : "Minimise", bundle);
    }

    @Override
    public void onSEVPinnedUnpinIconClick(SingleEventTrackingData singleEventTrackingData, @Nonnull String marketGroupId, boolean isPinned) {
        Bundle bundle = getBundleWithCommonParams("Click", mPrevPage);
        // Tracking data is optional. When it is null, only Market and CategoryName are added to
        // the click bundle.
        if (singleEventTrackingData != null) {
            bundle.putString("Status", singleEventTrackingData.inPlay ? "in-play" : "pre-match");
            bundle.putString("Event", singleEventTrackingData.event);
            bundle.putString("RegionLeague", singleEventTrackingData.regionLeague);
        }

        // Market carries the market group id, not a readable name.
        bundle.putString("Market", marketGroupId);
        bundle.putString("CategoryName", "SingleEventView");

        logEvent(isPinned ? "PinMarket" : "UnPinMarket", bundle);
    }

    @Override
    public void onSEVCloseButtonClick(Event event) {
        // Single-event close and swipe handlers report the fixed page SINGLE_EVENT rather than a
        // tracked page. Swipes use Action "Drag".
        Bundle bundle = getBundleWithCommonParams("Click", PageType.SINGLE_EVENT);
        bundle.putAll(getCommonBundleForEvent(event));
        bundle.putString("CategoryName", "SingleEventView");
        logEvent("Close", bundle);
    }

    @Override
    public void onSEVCollapseWithSwipe(Event event) {
        Bundle bundle = getBundleWithCommonParams("Drag", PageType.SINGLE_EVENT);
        bundle.putAll(getCommonBundleForEvent(event));
        bundle.putString("CategoryName", "SingleEventView");
        logEvent("Minimise", bundle);
    }

    @Override
    public void onSEVExpandWithSwipe(Event event) {
        Bundle bundle = getBundleWithCommonParams("Drag", PageType.SINGLE_EVENT);
        bundle.putAll(getCommonBundleForEvent(event));
        bundle.putString("CategoryName", "SingleEventView");
        logEvent("Maximise", bundle);
    }

    @Override
    public void onSEVExpandIconClick(Event event, boolean isExpand, String marketName) {
        Bundle bundle = getBundleWithCommonParams("Click", PageType.SINGLE_EVENT);
        bundle.putAll(getCommonBundleForEvent(event));
        bundle.putString("CategoryName", "SingleEventView");
        bundle.putString("Market", marketName);
        logEvent(isExpand ? "MarketExpand" : "MarketCollapse", bundle);
    }

    @Override
    public void onSEVMarketGroupClick(@Nonnull Event event, List<MarketGroup> marketGroups, String marketGroupId) {
        Bundle bundle = getBundleWithCommonParams("Click", PageType.SINGLE_EVENT);
        bundle.putString("CategoryName", "SingleEventView");
        bundle.putAll(getCommonBundleForEvent(event));
        // Name and the 1-based position come from the group whose id equals marketGroupId. If no
        // group matches, both keys are left out; if several match, the last one wins.
        if (marketGroups != null) {
            for (int index = 0; index < marketGroups.size(); index++) {
                MarketGroup marketGroup = marketGroups.get(index);
                if (marketGroup.getId().equals(marketGroupId)) {
                    bundle.putString("Name", marketGroup.getName());
                    bundle.putString("NrActiveSelections", String.valueOf(index + 1));
                }
            }
        }

        logEvent("MarketGroup", bundle);
    }

    @Override
    public void onTimeFilterClick(@Nonnull TimeFilter filter, BetBrowserType betBrowserType,
                                  SportsBrowserTabs tab, Event event) {
        Bundle bundle = getBundleWithCommonParams("Click", mPrevPage);

        // Category depends on the browser type, and only the multi-event view adds region and
        // league. A null or other type leaves CategoryName out.
        if (betBrowserType != null) {
            switch (betBrowserType) {
                case AZ_SPORTS:
                    bundle.putString("CategoryName", "AZ");
                    break;
                case MEV:
                    bundle.putAll(getRegionAndLeague(event));
                    bundle.putString("CategoryName", "MultiEventView");
                    break;
                case SPORT_OVERVIEW:
                    bundle.putString("CategoryName", "Sport");
                    break;
            }
        }

        bundle.putString("Name", filter.name());
        // 1-based enum position: the third TimeFilter constant gives "3". Name is the constant's
        // name, so both follow the enum declaration.
        bundle.putString("NrActiveSelections", String.valueOf(filter.ordinal() + 1));
        logEvent("TimeFilter", bundle);
    }

    @Override
    public void onIconPinClick(boolean pinMode, BetBrowserType betBrowserType, SportsBrowserTabs tab) {
        if (betBrowserType != null) {
            switch (betBrowserType) {
                case AZ_SPORTS:
                    // While no one is logged in, every pin-icon click is logged as ActivatePinMode
                    // whatever pinMode holds. Once logged in, pinMode chooses Activate or Close.
                    // Browser types other than AZ_SPORTS and SPORT_OVERVIEW log nothing.
                    if (Strings.isNullOrEmpty(mMemberId))
                        logEventWithCommonParams("ActivatePinMode", "CategoryName", "AZ", mPrevPage);
                    else
                        logEventWithCommonParams(pinMode ? "ActivatePinMode" : "ClosePinMode", "CategoryName", "AZ", mPrevPage);

                    break;
                case SPORT_OVERVIEW:
                    if (Strings.isNullOrEmpty(mMemberId))
                        logEventWithCommonParams("ActivatePinMode", "CategoryName", "Sport", mPrevPage);
                    else
                        logEventWithCommonParams(pinMode ? "ActivatePinMode" : "ClosePinMode", "CategoryName", "Sport", mPrevPage);
                    break;
            }
        }
    }


    @Override
    public void onIconFavoriteClick(boolean state, BetBrowserType betBrowserType, SportsBrowserTabs tab) {
        // Only the multi-event view reports favourite and alert toggles.
        if (betBrowserType != null) {
            switch (betBrowserType) {
                case MEV:
                    logEventWithCommonParams(state ? "ActivateFavouriteAndAlertMode" : "CloseFavouriteAndAlertMode", "CategoryName", "MultiEventView", mPrevPage);
                    break;
            }
        }
    }

    @Override
    public void onFirstLaunch() {
        // No page context is available at first start, so the bundle holds only the Action and,
        // after logEvent, the MemberID.
        Bundle bundle = new Bundle();
        bundle.putString("Action", "FirstStart");
        logEvent("HomePage", bundle);
    }

    @Override
    public void onDeepLinkAction() {
        // Falls back to LOBBY when no page has been left yet. It uses the PageType overload, so
        // navigation is not consulted.
        Bundle bundle = getBundleWithCommonParams("Deeplink", mPrevPage != null ? mPrevPage.getType() : PageType.LOBBY);
        bundle.putString("CategoryName", "Page");
        logEvent("Sports", bundle);
    }

    /**
     * Maps the bet slip state to a Placeholder. REGULAR defers to the placement mode, QUICK and
     * EMPTY use fixed labels, and any other state yields an empty bundle.
     */
    private Bundle getBetSlipPageName(BetslipState state, BetPlacementMode mode) {
        Bundle bundle = new Bundle();

        switch (state) {
            case REGULAR:
                bundle.putAll(getBetSlipTabName(mode));
                break;

            case QUICK:
                bundle.putString("Placeholder", "betsliptab:Quick");
                break;

            case EMPTY:
                bundle.putString("Placeholder", "betsliptab:Empty");
                break;
        }

        return bundle;
    }

    private Bundle getBetSlipTabName(BetPlacementMode mode) {
        Bundle bundle = new Bundle();

        // SYSTEM mode is labelled "Multiples". Modes other than the three listed add no
        // Placeholder.
        switch (mode) {
            case SINGLE:
                bundle.putString("Placeholder", "betsliptab:Single");
                break;

            case ACCA:
                bundle.putString("Placeholder", "betsliptab:Acca");
                break;
            case SYSTEM:
                bundle.putString("Placeholder", "betsliptab:Multiples");
                break;
        }

        return bundle;
    }

    @Override
    public void onBetSlipButtonCloseClick(BetslipState state, BetPlacementMode mode) {
        Bundle bundle = getBundleWithCommonParams("Click", mPrevPage);
        // Quick bet slips report their own category. Every other state reports "BetSlip".
        bundle.putString("CategoryName", state == BetslipState.QUICK? "QuickBetSlip": "BetSlip");
        bundle.putAll(getBetSlipPageName(state, mode));
        logEvent("Close", bundle);
    }

    @Override
    public void onBetAdded(Bet[] bets, BetPlacementMode mode, BetslipState state, int count) {
        // One event per added bet. NrActiveSelections is the same count for every bet in the call,
        // not a per-bet index.
        for (Bet bet : bets) {
            Bundle bundle = getBundleWithCommonParams("Click", mPrevPage);
            bundle.putString("CategoryName", "BetSlip");
            bundle.putString("NrActiveSelections", String.valueOf(count));
            bundle.putAll(getBetSlipPageName(state, mode));
            bundle.putAll(getAllDataFromBet(bet));
            logEvent("Added", bundle);
        }
    }

    @Override
    public void onBetRemoved(Bet[] bets, BetPlacementMode mode, BetslipState state, int count) {
        // Mirrors onBetAdded: one RemoveSelection event per removed bet, each with the shared
        // count.
        for (Bet bet : bets) {
            Bundle bundle = getBundleWithCommonParams("Click", mPrevPage);
            bundle.putString("CategoryName", "BetSlip");
            bundle.putString("NrActiveSelections", String.valueOf(count));
            bundle.putAll(getBetSlipPageName(state, mode));
            bundle.putAll(getAllDataFromBet(bet));
            logEvent("RemoveSelection", bundle);
        }
    }

    @Override
    public void onPlacedBetClicked(BetslipState state, BetPlacementMode mode, @Nonnull Collection<Bet> bets) {
        // Checkout is tracked only in SINGLE mode. Each bet gets its own event, with the total
        // number of bets as NrActiveSelections.
        if (mode == BetPlacementMode.SINGLE)
            for (Bet bet : bets) {
                Bundle bundle = getBundleWithCommonParams("Click", mPrevPage);
                bundle.putString("CategoryName", "BetSlip");
                bundle.putString("NrActiveSelections", String.valueOf(bets.size()));
                bundle.putAll(getBetSlipPageName(state, mode));
                bundle.putAll(getAllDataFromBet(bet));
                logEvent("CheckOut", bundle);
            }
    }

    @Override
    public void onPlacedBetResult(Collection<BetPlacementRequest> requests, BetslipState state, BetPlacementSummaryData data, long payOutEstimate) {
        // Each request is reported separately. A request without a response produces no event at
        // all.
        for (BetPlacementRequest request : requests) {
            // Maps the system type name to a known BetType. The result may be null, in which case
            // BetType falls back to the raw request type below.
            BetType type = BetType.typeByName(request.systemType);
            BetPlacementRequest.Response response = request.getResponse();

            if (response != null) {
                BetPlacementRequest.Response.Status status = response.getStatus();

                // Failed placements are reported with Action "View" and every other status with
                // "Click".
                Bundle bundle = getBundleWithCommonParams(status == BetPlacementRequest.Response.Status.FAILED ? "View" : "Click", mPrevPage);
                bundle.putAll(getBetSlipPageName(state, data.mode));
                bundle.putString("Odds", request.totalOdds);

                // For single bets, the summary picks supply event, market and selection details.
                // NrActiveSelections is the pick count of the last non-empty section visited.
                if (request.type.equalsIgnoreCase(BetType.SINGLE.mTypeName)) {
                    if (data.sectionDataList != null && !data.sectionDataList.isEmpty())
                        for (BetPlacementSummaryData.SectionItemData sectionItemData : data.sectionDataList) {
                            if (sectionItemData.picks != null && !sectionItemData.picks.isEmpty()) {

                                bundle.putString("NrActiveSelections", String.valueOf(sectionItemData.picks.size()));

                                for (BetPlacementSummaryData.PickData pickData : sectionItemData.picks) {
                                    Collection<BetPlacementRequest.SelectionInfo> infoCollection = request.bets;
                                    if (infoCollection != null && !infoCollection.isEmpty()) {

                                        // Only the first selection of the request is compared with
                                        // each pick. A match needs both the event id and the
                                        // selection id to be equal.
                                        BetPlacementRequest.SelectionInfo info = infoCollection.iterator().next();
                                        if (pickData.eventId.equals(info.eventId) && pickData.selectionId.equals(info.selectionId)) {

                                            bundle.putString("Status", pickData.live ? "in-play" : "pre-match");
                                            bundle.putString("Event", pickData.eventName);
                                            bundle.putString("Market", pickData.marketName);
                                            bundle.putString("Selection", pickData.selectionName);
                                            // Leaves only the scan of the current section's picks.
                                            // Later sections may match again and overwrite the
                                            // same keys.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                } else
                    bundle.putString("NrActiveSelections", String.valueOf(request.bets.size()));

                // OddFormat reports the user's odds-format setting and Currency the balance
                // currency code, both read at the time of logging.
                bundle.putString("OddFormat", mUserDataManager.getSettings().getOddsFormat().metricName);
                bundle.putString("Stake", request.amount);
                bundle.putString("Currency", mUserDataManager.getBalance().currency.getCurrencyCode());

                // A recognised type reports its canonical name. Otherwise the raw request type is
                // reported, with "combo" in any case renamed to "ACCA".
                if (type != null)
                    bundle.putString("BetType", type.mTypeName);
                else if (request.type != null)
                    bundle.putString("BetType", request.type.equalsIgnoreCase("combo") ? "acca".toUpperCase() : request.type);

                if (status == BetPlacementRequest.Response.Status.FAILED) {
                    // Each error type is handled in order. The two trader limit types each log
                    // their own event at once, with the bundle as built so far. All other types
                    // are joined with ", " into the Name of one final Error event. For errors [A,
                    // stake-too-high, B], ErrorMaxNetWinning is logged first, then Error with Name
                    // "A, B".
                    List<BetPlacementRequest.Response.Error> errors = response.getErrors();
                    if (!errors.isEmpty()) {
                        StringBuilder sb = new StringBuilder();
                        for (int index = 0; index < errors.size(); index++) {
                            String error = errors.get(index).type;

                            if (error.equalsIgnoreCase(velnedex.corp.sportsbook.core.betting.Error.ResponseType.TRADER_STAKE_TOO_HIGH.mTypeName)) {
                                bundle.putString("CategoryName", "BetSlip");
                                logEvent("ErrorMaxNetWinning", bundle);
                            } else if (error.equalsIgnoreCase(velnedex.corp.sportsbook.core.betting.Error.ResponseType.TRADER_MAX_REBET_EXCEEDED.mTypeName)) {
                                bundle.putString("CategoryName", "BetSlip");
                                logEvent("ErrorMaxBetNumberByTrader", bundle);
                            } else {
                                if (sb.length() > 0)
                                    sb.append(", ");
                                sb.append(error);
                            }
                        }

                        // When every error was a trader limit type, nothing was appended, so no
                        // generic Error event is logged.
                        if (!Strings.isNullOrEmpty(sb.toString())) {
                            bundle.putString("CategoryName", "BetSlip");
                            bundle.putString("Name", sb.toString().trim());
                            logEvent("Error", bundle);
                        }
                    }
                } else {
                    // Any status other than FAILED counts as a purchase and reports the betslip
                    // id.
                    bundle.putString("CategoryName", "BetSlip");
                    bundle.putString("ID", response.getBetslipId());
                    logEvent("Purchased", bundle);
                }
            }
        }
    }

    /**
     * Builds the per-bet parameters from the event bundle, plus market, selection, odds, stake,
     * currency and bet id.
     */
    private Bundle getAllDataFromBet(Bet bet) {
        Bundle bundle = getCommonBundleForEvent(bet.getEvent());
        bundle.putString("Market", bet.marketName);
        bundle.putString("Selection", bet.getSelectionName());
        // Starting-price selections report "SP" instead of a number. Other odds are always
        // formatted with Formatter.OddsType.EU, while OddFormat below carries the user's own
        // setting.
        bundle.putString("Odds", bet.getSelection().isStartingPriceOdds() ? "SP" : bet.state().getOdds().current().format(Formatter.OddsType.EU));
        bundle.putString("OddFormat", mUserDataManager.getSettings().getOddsFormat().metricName);
        bundle.putString("Stake", bet.state().stake().getStake().toString());
        bundle.putString("Currency", mUserDataManager.getBalance().currency.getCurrencyCode());
        bundle.putString("ID", bet.getId());
        return bundle;
    }

    @Override
    public void onBetSlipRemoveAllClick(BetPlacementMode mode, int elements) {
        Bundle bundle = getBundleWithCommonParams("Click", mPrevPage);
        bundle.putString("CategoryName", "BetSlip");
        // Only the placement-mode Placeholder is added, with no bet slip state and no element
        // count.
        bundle.putAll(getBetSlipTabName(mode));
        logEvent("RemoveAll", bundle);
    }

    @Override
    public void onBetSlipCheckedModeClick(boolean isMulti, BetPlacementMode mode) {
        Bundle bundle = getBundleWithCommonParams("Click", mPrevPage);
        bundle.putAll(getBetSlipTabName(mode));
        bundle.putString("CategoryName", "BetSlip");
        logEvent(isMulti ? "SelectOpen" : "SelectClosed", bundle);
    }

    @Override
    public void onBetSlipSettingsClick(BetslipState state, BetPlacementMode mode) {
        Bundle bundle = getBundleWithCommonParams("Click", mPrevPage);
        bundle.putAll(getBetSlipPageName(state, mode));
        bundle.putString("CategoryName", state == BetslipState.QUICK? "QuickBetSlip": "BetSlip");
        logEvent("Settings", bundle);
    }

    @Override
    public void onBetSlipTabClick(@Nonnull BetPlacementMode mode) {
        Bundle bundle = getBundleWithCommonParams("Click", mPrevPage);
        bundle.putString("CategoryName", "BetSlip");
        // The event name comes from the placement mode. A mode other than the three listed logs
        // nothing.
        switch (mode) {
            case SINGLE:
                logEvent("SingleTab", bundle);
                break;

            case ACCA:
                logEvent("AccaTab", bundle);
                break;

            case SYSTEM:
                logEvent("MultiplesTab", bundle);
                break;
        }
    }

    @Override
    public void onEmptyBetSlipOpen() {
        logEventWithCommonParams("EmptyBetSlip", "CategoryName", "BetSlip", mPrevPage);
    }

    @Override
    public void onBetSlipMainStakeClick(Stake stake, BetPlacementMode mode) {
        Bundle bundle = getBundleWithCommonParams("Click", mPrevPage);
        bundle.putAll(getBetSlipTabName(mode));
        bundle.putString("Stake", stake.getStake().toString());
        bundle.putString("Currency", mUserDataManager.getBalance().currency.getCurrencyCode());
        // SINGLE is reported as "SingleTab" and every other mode, SYSTEM included, as "AccaTab".
        bundle.putString("CategoryName", mode == BetPlacementMode.SINGLE? "SingleTab": "AccaTab");
        logEvent("GeneralStake", bundle);
    }

    @Override
    public void onBetSlipBetStakeClick(Stake stake, BetPlacementMode mode, BetType type) {
        Bundle bundle = getBundleWithCommonParams("Click", mPrevPage);
        bundle.putAll(getBetSlipTabName(mode));
        bundle.putString("Stake", stake.getStake().toString());
        bundle.putString("Currency", mUserDataManager.getBalance().currency.getCurrencyCode());
        // Only SINGLE and SYSTEM log a stake event; ACCA and any other mode log nothing. In SYSTEM
        // mode, a single-type stake is "MultiSingleStake" and any other type is "SystemType".
        if (mode == BetPlacementMode.SINGLE) {
            bundle.putString("CategoryName", "SingleTab");
            logEvent("SingleStake", bundle);
        } else if (mode == BetPlacementMode.SYSTEM) {
            bundle.putString("CategoryName", "MultiplesTab");
            logEvent(type == BetType.SINGLE? "MultiSingleStake": "SystemType", bundle);
        }
    }

    @Override
    public void onBetslipCollapsedWithSwipe(PageType pageType) {
        // The page type comes from the caller. BETSLIP_QUICK alone reports the QuickBetSlip
        // category, and Action is "Drag" because this is a swipe.
        Bundle bundle = getBundleWithCommonParams("Drag", pageType);
        bundle.putString("CategoryName", pageType == PageType.BETSLIP_QUICK? "QuickBetSlip":"BetSlip");
        logEvent("Close", bundle);
    }

    @Override
    public void onBetConfirmationButtonCloseClick() {
        // The three bet confirmation buttons share one category and use the last page left as
        // context. The retain flag's value is not reported.
        logEventWithCommonParams("Close", "CategoryName", "BetConfirmation", mPrevPage);
    }

    @Override
    public void onBetConfirmationMyDashboardClick() {
        logEventWithCommonParams("MyBets", "CategoryName", "BetConfirmation", mPrevPage);
    }

    @Override
    public void onBetConfirmationRetainPlacedBetClick(boolean check) {
        logEventWithCommonParams("RetainSelections", "CategoryName", "BetConfirmation", mPrevPage);
    }

    @Override
    public void onBetConfirmationCollapsedWithSwipe() {
        // Uses the fixed page BETPLACEMENT_SUMMARY, not the tracked page, with Action "Drag".
        Bundle bundle = getBundleWithCommonParams("Drag", PageType.BETPLACEMENT_SUMMARY);
        bundle.putString("CategoryName", "BetConfirmation");
        logEvent("Close", bundle);
    }

    @Override
    public void onVideoStart(Event event, AbsEventWidgetsPresenter.Type type, EventWidgetsPresenter.UIElement uiElement) {
        // The video handlers share the VideoStreaming category and the event details. Widget type,
        // UI element or action, and stop reason are not reported, and all four user actions use
        // "Click".
        Bundle bundle = getBundleWithCommonParams("Click", mPrevPage);
        bundle.putString("CategoryName", "VideoStreaming");
        bundle.putAll(getCommonBundleForEvent(event));
        logEvent("PlayVideo", bundle);
    }

    @Override
    public void onVideoStop(Event event, AbsEventWidgetsPresenter.Type type, int reason, EventWidgetsPresenter.UIElement uiElement) {
        Bundle bundle = getBundleWithCommonParams("Click", mPrevPage);
        bundle.putAll(getCommonBundleForEvent(event));
        bundle.putString("CategoryName", "VideoStreaming");
        logEvent("StopVideo", bundle);
    }

    @Override
    public void onVideoMinimize(Event event, AbsEventWidgetsPresenter.Type type, EventWidgetsPresenter.UIAction uiAction) {
        Bundle bundle = getBundleWithCommonParams("Click", mPrevPage);
        bundle.putAll(getCommonBundleForEvent(event));
        bundle.putString("CategoryName", "VideoStreaming");
        logEvent("MinimiseVideo", bundle);
    }

    @Override
    public void onVideoMaximize(Event event, AbsEventWidgetsPresenter.Type type, EventWidgetsPresenter.UIAction uiAction) {
        Bundle bundle = getBundleWithCommonParams("Click", mPrevPage);
        bundle.putAll(getCommonBundleForEvent(event));
        bundle.putString("CategoryName", "VideoStreaming");
        logEvent("MaximiseVideo", bundle);
    }

    @Override
    public void onVideoError(String error, Event event) {
        // Playback errors use Action "View" and carry the error text as Name.
        Bundle bundle = getBundleWithCommonParams("View", mPrevPage);
        bundle.putAll(getCommonBundleForEvent(event));
        bundle.putString("CategoryName", "VideoStreaming");
        bundle.putString("Name", error);
        logEvent("Error", bundle);
    }

    @Override
    public void onInAppBrowserError(int code, String error) {
        Bundle bundle = getBundleWithCommonParams("View", mPrevPage);
        bundle.putString("CategoryName", "InAppBrowser");
        // The numeric code is written as a decimal string, for example 404 becomes "404".
        bundle.putString("ID", String.valueOf(code));
        bundle.putString("Name", error);
        logEvent("Error", bundle);
    }

    @Override
    public void onErrorMaxNetWinningBreached(BetPlacementMode mode, Stake linearStake, Odds totalOdd, Collection<Bet> selections, PageType pageType) {
        // System bets are not reported. The default branch below also returns, so only SINGLE and
        // ACCA reach logEvent.
        if (mode == BetPlacementMode.SYSTEM)
            return;

        // Uses the caller's page type directly. Action "View" is set here and set again explicitly
        // at the end.
        Bundle bundle = getBundleWithCommonParams("View", pageType);

        switch (mode) {
            case SINGLE:
                // BetType comes from string resources, so its text follows the app's current
                // locale rather than an enum name.
                bundle.putString("BetType", mApp.getResources().getString(R.string.bs_mode_single));
                bundle.putString("NrActiveSelections", String.valueOf(selections.size()));
                // Full selection details are sent only when exactly one selection exists. With
                // several selections, only the linear stake is sent, and only when it is non-null.
                if (selections.size() == 1) {
                    Bet bet = selections.iterator().next();
                    bundle.putString("Status", bet.getEvent().inPlay() ? "in-play" : "pre-match");
                    bundle.putString("SportID", bet.mOriginalSportID);

                    // Same first-match rule as getRegionAndLeague: the first category with both a
                    // non-empty country code and a non-empty name wins.
                    String regionAndLeague = null;
                    for (Category category : bet.getEvent().getCategories()) {
                        if (!Strings.isNullOrEmpty(category.getCountryCode()) && !Strings.isNullOrEmpty(category.getName())) {
                            regionAndLeague = category.getCountryCode() + " - " + category.getName();
                            break;
                        }
                    }

                    if (!Strings.isNullOrEmpty(regionAndLeague)) {
                        bundle.putString("RegionLeague", regionAndLeague);
                    }

                    bundle.putString("Event", bet.eventName);
                    bundle.putString("EventID", bet.eventID);
                    bundle.putString("Market", bet.marketName);
                    bundle.putString("MarketID", bet.marketID);
                    bundle.putString("Selection", bet.getSelectionName());
                    bundle.putString("SelectionID", bet.getSelection().getId());
                    // Unlike getAllDataFromBet, odds here use the user's own odds format.
                    bundle.putString("Odds", bet.getSelection().getOdds().format(mUserDataManager.getSettings().getOddsFormat()));
                    // Reports the bet's temporary stake, not the committed stake used in the other
                    // bet events.
                    bundle.putString("Stake", bet.state().tempStake().toString());
                } else if (linearStake != null) {
                    bundle.putString("Stake", linearStake.toString());
                }
                break;

            case ACCA:
                // ACCA needs a non-null total odds value and linear stake, because both are
                // formatted without a null check.
                bundle.putString("BetType", mApp.getResources().getString(R.string.bs_mode_multi));
                bundle.putString("NrActiveSelections", String.valueOf(selections.size()));
                bundle.putString("Odds", totalOdd.format(mUserDataManager.getSettings().getOddsFormat()));
                bundle.putString("Stake", linearStake.toString());
                break;

            default:
                return;
        }

        bundle.putString("OddFormat", mUserDataManager.getSettings().getOddsFormat().metricName);
        // Currency here is the balance currency symbol, while the other bet events send the
        // currency code.
        bundle.putString("Currency", mUserDataManager.getBalance().currency.getSymbol());
        bundle.putString("CategoryName", "BetSlip");
        bundle.putString("Action", "View");
        // Reported as a generic Error event with Name "ErrorMaxNetWinning", unlike the
        // placement-result path, which logs an event named ErrorMaxNetWinning. Source is a string
        // resource, so it also follows the locale.
        bundle.putString("Name", "ErrorMaxNetWinning");
        bundle.putString("Source", mApp.getResources().getString(R.string.bs_title));
        logEvent("Error", bundle);
    }
}
