/*
 * Forwards registration, deposit, bet placement, login and push-token events to the Segment
 * tracker under AppsFlyer-style event names and properties. It also sets the customer user id and
 * currency on the AppsFlyer SDK singleton. onActivityCreated has to run before the other
 * callbacks: it fills the context, local storage and user data manager fields that getCurrency,
 * the PID cache and token refresh dereference, and it installs the conversion-data callback.
 * onDataReceived caches the media source of a non-organic install and, on first launch, hands the
 * af_dp deep link to the current SportsBookActivity. A successful bet placement posts one turnover
 * event per succeeded request and may post a first-wager event.
 */
package trackers.segment.handler;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.segment.analytics.Properties;
import com.segment.analytics.android.integrations.appsflyer.AppsflyerIntegration;

import velnedex.corp.sportsbook.client.trackers.events.ActivityLifecycleEvents;
import velnedex.corp.sportsbook.client.trackers.events.SystemEvents;
import velnedex.corp.sportsbook.client.ui.activity.SportsBookActivity;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.BetPlacementRequest;
import velnedex.corp.sportsbook.core.betting.BetslipState;
import velnedex.corp.sportsbook.core.betting.data.bet_placement_summary.BetPlacementSummaryData;
import velnedex.corp.sportsbook.core.data.IPersistentData;
import velnedex.corp.sportsbook.core.data.user.ISettings;
import velnedex.corp.sportsbook.core.data.user.UserCurrency;
import velnedex.corp.sportsbook.core.data.user.UserDataManager;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponseFull;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.tracker.events.AuthorizationEvents;
import velnedex.corp.sportsbook.core.tracker.events.BetPlacementEvents;
import velnedex.corp.sportsbook.core.tracker.events.PortalEvents;

import java.util.Collection;
import java.util.Map;

import javax.annotation.Nonnull;

import trackers.segment.ISegmentTracker;

public class AppsFlyerSegmentHandler extends BaseSegmentHandler implements PortalEvents, BetPlacementEvents, ActivityLifecycleEvents, AuthorizationEvents, SystemEvents {

    private Context mContext;
    /**
     * Set only when the created activity is a SportsBookActivity and cleared when that same
     * activity is destroyed, so deep links are only delivered while it exists.
     */
    private SportsBookActivity mActivity;
    private UserDataManager mUserDataManager;
    private IPersistentData mPersistentData;

    public AppsFlyerSegmentHandler(@Nonnull final ISegmentTracker segmentTracker, @Nonnull final IClientContext clientContext, final boolean debug) {
        super(segmentTracker, clientContext);
        // Enables or disables the SDK's debug logging on its shared singleton, so the setting
        // applies process-wide.
        AppsFlyerLib.getInstance().setDebugLog(debug);
    }

    @Override
    public void onActivityCreated(final Activity activity, final Bundle savedInstanceState) {
        if (activity instanceof SportsBookActivity) {
            mActivity = (SportsBookActivity) activity;
        }

        // Runs for every created activity, so these fields and the static callback are reassigned
        // each time; the application context is kept rather than the activity itself.
        mContext = activity.getApplicationContext();
        mPersistentData = ClientContext.getInstance().getLocalStorage();
        mUserDataManager = ClientContext.getInstance().getUserDataManager();
        // Assigns a static hook on the integration class; conversion data it receives is routed to
        // onDataReceived on this handler.
        AppsflyerIntegration.cld = map -> onDataReceived(map);
    }

    @Override
    public void onActivityDestroyed(final Activity activity) {
        // Compares by identity, so destroying some other activity leaves the stored
        // SportsBookActivity in place.
        if (activity == mActivity) {
            mActivity = null;
        }
    }

    @Override
    public void onRegistrationPageVisit() {
        trackEvent("registration_page_visit", null);
    }

    @Override
    public void onRegistrationDeposit() {
        trackEvent("registration_deposit", null);
    }

    @Override
    public void onRegistrationComplete(final long userId) {
        final Properties properties = new Properties();
        // The SDK receives the id as a string, while the tracked property carries it as a number.
        AppsFlyerLib.getInstance().setCustomerUserId(String.valueOf(userId));
        properties.put("af_customer_user_id", userId);
        logDebug("onRegistrationComplete: af_customer_user_id " + userId);
        trackEvent("af_complete_registration", properties);
        // Overwrites the cached PID with an empty string; onDataReceived treats an empty cached
        // PID as absent.
        savePIDToCash("");
    }

    @Override
    public void onDepositComplete() {
        final Properties properties = new Properties();
        // Revenue is always the fixed string "1", whatever the deposit amount.
        properties.put("af_revenue", "1");
        // getCurrency dereferences mUserDataManager, which is null until onActivityCreated has
        // run.
        properties.put("af_currency", getCurrency().getCurrencyCode());
        trackEvent("deposit", properties);
    }

    @Override
    public void onPlacedBetResult(final Collection<BetPlacementRequest> requests,
                                  final BetslipState betslipState,
                                  final BetPlacementSummaryData data,
                                  final long userBalance) {
        // Only placements with at least one successful bet are reported; requests with no response
        // or a non-succeeded status are skipped in the loop.
        if (data.hasSuccessfulBet()) {
            // The SDK currency is set once, before the loop; each turnover event also carries the
            // currency code.
            AppsFlyerLib.getInstance().setCurrencyCode(getCurrency().getCurrencyCode());
            for (final BetPlacementRequest request : requests) {
                final BetPlacementRequest.Response response = request.getResponse();
                if (response != null && response.getStatus() == BetPlacementRequest.Response.Status.SUCCEEDED) {
                    final Properties properties = new Properties();
                    // Each succeeded request gives its own event. For example, three requests with
                    // two succeeded give two turnover events, each with that request's total
                    // stake.
                    properties.put("revenue", response.getTotalStake().getStake());
                    properties.put("currency", getCurrency().getCurrencyCode());
                    trackEvent("turnover", properties);
                }
            }

            // isFirstWager checks the persisted flag, and onFirstSuccessfulWager sets it, so the
            // event fires for one wager per settings state.
            if(isFirstWager(mUserDataManager)){
                onFirstSuccessfulWager(mUserDataManager);
            }
        }
    }

    @Override
    void logDebug(final String message) {
        super.logDebug("AppsFlyer: " + message);
    }

    /**
     * Returns false when the manager or its settings are null, so onFirstSuccessfulWager is only
     * reached with a non-null manager and settings.
     */
    private boolean isFirstWager(final UserDataManager userDataManager) {
        if (userDataManager == null) {
            return false;
        }

        final ISettings settings = userDataManager.getSettings();
        return settings != null && !settings.isFirstWagerTriggered();
    }

    /**
     * The user creates his first wager. Let the AppsFlyer know and mark the event as triggered.
     * @param userDataManager the user data manager whose settings get the event marked as triggered.
     */
    private void onFirstSuccessfulWager(final UserDataManager userDataManager) {
        final ISettings settings = userDataManager.getSettings();
        // The copy keeps the prior state, so commitSettings receives both the old and the updated
        // settings.
        final ISettings oldSettings = settings.copy();
        settings.setFirstWagerTriggered(true);
        userDataManager.commitSettings(oldSettings, settings, new AbstractBackgroundTask.Listener() {
            @Override
            public void onTaskSuccess(@Nonnull final AbstractBackgroundTask.ResultType resultType, @Nonnull final Object result) {
                // af_first_wager is tracked only after the settings commit succeeds; on an
                // exception nothing is tracked.
                trackEvent("af_first_wager", null);
            }

            @Override
            public void onTaskException(@Nonnull final AbstractBackgroundTask.ResultType resultType, @Nonnull final Exception e) {

            }
        });
    }

    private void onDataReceived(final Map<String, ?> data) {
        logDebug("onDataReceived: " + data);
        // String.valueOf turns a missing key into "null", which matches neither branch, so such
        // data only produces the debug log.
        final String afStatus = String.valueOf(data.get("af_status"));
        if (afStatus.equalsIgnoreCase("Non-organic")) {
            // The media source is cached only when no PID is stored yet, so the first non-organic
            // attribution wins.
            if (Strings.isNullOrEmpty(getCachedPID())) {
                final String mediaSource = String.valueOf(data.get("media_source"));
                logDebug("This is a none organic install. Media source: " + mediaSource +
                        " and Campaign: " + data.get("campaign"));

                logDebug("wmId : " + data.get("af_sub1"));
                // The check against the literal "null" is needed because String.valueOf above
                // turns a missing media_source into that text.
                if (!Strings.isNullOrEmpty(mediaSource) && !mediaSource.equalsIgnoreCase("null")) {
                    savePIDToCash(mediaSource);
                }
            } else {
                logDebug("media_source is already exist: " + getCachedPID());
            }

            final Object firstLaunchObj = data.get("is_first_launch");
            // Converting through toString accepts either a Boolean or a String value; a missing
            // key counts as false.
            final boolean isFirstLaunch = Boolean.parseBoolean(firstLaunchObj != null ? firstLaunchObj.toString() : "false");
            // The deep link is acted on only on first launch, only when it is non-empty, and only
            // while a SportsBookActivity is alive.
            if (mActivity != null && isFirstLaunch && data.containsKey("af_dp")) {
                final Object dlObject = data.get("af_dp");
                if (dlObject != null && !dlObject.toString().isEmpty()) {
                    mActivity.handleDeepLink(dlObject.toString());
                }
            }
        } else if (afStatus.equalsIgnoreCase("Organic")) {
            logDebug("This is an organic install.");
        }
    }

    @Override
    public void onFinishFullLoginWithSuccess(final Authorization.Mode mode, @Nonnull final LoginResponseFull response) {
        // The user id comes from the client context's authorization data, not from the login
        // response.
        final long userID = clientContext.getAuthorization().getAuthorizationData().getUserId();
        AppsFlyerLib.getInstance().setCustomerUserId(String.valueOf(userID));
        AppsFlyerLib.getInstance().setCurrencyCode(getCurrency().getCurrencyCode());

        final Properties properties = new Properties();
        properties.put("af_customer_user_id", userID);
        trackEvent("af_login", properties);
    }

    @Override
    public void onTokenRefresh(final String refreshedToken) {
        // Uses the application context stored in onActivityCreated; before that callback mContext
        // is null.
        AppsFlyerLib.getInstance().updateServerUninstallToken(mContext, refreshedToken);
    }

    private UserCurrency getCurrency() {
        return mUserDataManager.getBalance().currency;
    }

    private void savePIDToCash(final String sourceId) {
        mPersistentData.writePID(sourceId);
    }

    private String getCachedPID() {
        return mPersistentData.readPID();
    }
}
