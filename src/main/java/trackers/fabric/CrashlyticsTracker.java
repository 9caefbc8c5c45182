/*
 * Enables Firebase Crashlytics crash collection once the client context is initialized, except in
 * dev-internal builds, where collection is switched off.
 */
package trackers.fabric;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import velnedex.corp.sportsbook.client.App;
import velnedex.corp.sportsbook.client.trackers.BaseTrackerImpl;
import velnedex.corp.sportsbook.core.ClientContext;

/**
 * Wrapper for Crashlytics tool service
 */
public class CrashlyticsTracker extends BaseTrackerImpl {

    public CrashlyticsTracker(App app) {
        super(app);
    }

    @Override
    public void onClientContextInitialized(ClientContext clientContext) {
        try {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(!mApp.isDevInternalVersion());
        } catch (Throwable e) {
            // Catching Throwable keeps any failure in the Crashlytics call from escaping this
            // callback; the failure is logged and the inherited initialized flag is cleared
            // instead.
            logger.error("Failed init Firebase Crashlytics", e);
            mIsInitialized = false;
        }
    }
}
