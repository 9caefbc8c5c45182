/*
 * Forwards app events to the push SDK's connector. The constructor builds the connector; later
 * callbacks reach it only through the static PushConnector.mPushConnector, checking it for null
 * each time. Login, registration and logout set or clear the user identity and send named tracking
 * events. Activity creation records the navigation of the latest SportsBookActivity and installs a
 * deep-link listener. It also clears the user identity when the client context is known and the
 * user is not even partially authorized.
 */
package trackers.xtremepush;

import android.app.Activity;
import android.os.Bundle;

import velnedex.corp.sportsbook.client.App;
import velnedex.corp.sportsbook.client.trackers.BaseTrackerImpl;
import velnedex.corp.sportsbook.client.trackers.events.ActivityLifecycleEvents;
import velnedex.corp.sportsbook.client.ui.NavigationImpl;
import velnedex.corp.sportsbook.client.ui.activity.SportsBookActivity;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.Core;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponseFull;
import velnedex.corp.sportsbook.core.tracker.events.ActionEvents;
import velnedex.corp.sportsbook.core.tracker.events.AuthorizationEvents;
import velnedex.corp.sportsbook.core.tracker.events.NavigationEvents;
import velnedex.corp.sportsbook.core.tracker.events.PortalEvents;

import ie.imobile.extremepush.PushConnector;

import java.lang.ref.WeakReference;
import java.net.URI;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XtremePushTracker extends BaseTrackerImpl implements ActivityLifecycleEvents, NavigationEvents, AuthorizationEvents, PortalEvents, ActionEvents {

    private Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());
    /**
     * Null until a SportsBookActivity has been created, and until then the delayed login event and
     * the fallback deep-link route are both skipped.
     */
    private NavigationImpl mNavigation;
    /**
     * Stays null until onClientContextInitialized, so activities created before that skip the
     * authorization check.
     */
    @Nullable
    private ClientContext context;

    public XtremePushTracker(App app, String projectKey, String serverUrl, String apiKey) {
        super(app);

        // No reference to the built connector is kept, which is why every later call goes through
        // the static field instead.
        new PushConnector.Builder(apiKey, projectKey)
                .setServerUrl(serverUrl)
                .turnOnDebugLogs(true)
                .setEnableInApp(true)
                .setDeliveryReceiptsEnabled(true)
                .create(app);
        mLogger.debug("XtremePushTracker.start");
    }

    @Override
    public void onClientContextInitialized(ClientContext clientContext) {
        this.context = clientContext;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity instanceof SportsBookActivity) {
            mNavigation = ((SportsBookActivity) activity).getNavigation();
        }
        if (PushConnector.mPushConnector != null) {
            // Each activity creation replaces the listener, so deep links go to the most recently
            // created activity, which the lambda references weakly.
            final WeakReference<Activity> activityRef = new WeakReference<>(activity);
            PushConnector.mPushConnector.setDeeplinkListener((link, extras) -> {
                // If the activity has been collected the reference yields null, the instanceof
                // test fails, and the link falls through to mNavigation.
                Activity target = activityRef.get();
                if (target instanceof SportsBookActivity) {
                    ((SportsBookActivity)target).handleDeepLink(link);
                } else {
                    // URI.create throws on a malformed link string, and the exception is swallowed
                    // here and printed only when app logging is enabled.
                    try {
                        if (mNavigation != null) {
                            mNavigation.runDeepLink(URI.create(link));
                        }
                    } catch (Exception e) {
                        if (mApp.isLoggingEnabled()) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        if (context != null) {
            // Runs on every activity creation, so a user who is not authorized at all always has
            // their push identity reset to the empty string.
            if (!context.getAuthorization().isAuthorizedPartially()) {
                clearUserId();
            }
        }
    }

    @Override
    public void onWebBrowserOpened(String url) {
        if (PushConnector.mPushConnector != null) {
            PushConnector.mPushConnector.hitTag(url);
        }
    }

    @Override
    public void onFinishFullLoginWithSuccess(Authorization.Mode mode, @Nonnull LoginResponseFull loginResponseFull) {
        // The id comes from the Core singleton's authorization data rather than from
        // loginResponseFull. For example, user id 42 becomes "42" for both setUser and
        // setExternalId.
        updateUserId(String.valueOf(Core.getInstance().getClient().getAuthorization().getAuthorizationData().getUserId()));
        if (mNavigation != null) {
            // The logged-in event waits for a delay of 1000 on the UI thread and is sent only if a
            // SportsBookActivity has supplied navigation.
            mNavigation.postUIThread(() -> {
                if (PushConnector.mPushConnector != null) {
                    PushConnector.mPushConnector.hitEvent("TrackingEvent_LoggedIn");
                }
            }, 1000);
        }
    }

    @Override
    public void onLogout() {
        clearUserId();
        if (PushConnector.mPushConnector != null) {
            PushConnector.mPushConnector.hitEvent("TrackingEvent_Logout");
        }
    }

    @Override
    public void onSessionExpired() {
        // Session expiry sends the same logout event as an explicit logout.
        clearUserId();
        if (PushConnector.mPushConnector != null) {
            PushConnector.mPushConnector.hitEvent("TrackingEvent_Logout");
        }
    }

    @Override
    public void onRegistrationComplete(long userId) {
        // Registration only sets the identity and sends no tracking event.
        updateUserId(String.valueOf(userId));
    }

    private void clearUserId() {
        // The empty string is the value that marks no user for both identity fields.
        updateUserId("");
    }

    /**
     * Sets user and external id to the same value, and does nothing while the connector is absent.
     */
    private void updateUserId(String userId) {
        if (PushConnector.mPushConnector != null) {
            PushConnector.mPushConnector.setUser(userId);
            PushConnector.mPushConnector.setExternalId(userId);
        }
    }

    @Override
    public void onNotificationOptionsClick(boolean enableNotification) {
        if (PushConnector.mPushConnector != null) {
            PushConnector.mPushConnector.setSubscription(enableNotification);
        }
    }
}
