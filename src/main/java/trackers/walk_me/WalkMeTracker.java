/*
 * Starts the ABBI SDK with the stored key and secret when a SportsBookActivity is created, except
 * in dev-internal builds. Every other activity, and the client-context callback, does nothing. The
 * check runs on each such creation, so a recreated SportsBookActivity calls ABBI.start again with
 * the same credentials.
 */
package trackers.walk_me;

import abbi.io.abbisdk.ABBI;

import android.app.Activity;
import android.os.Bundle;

import velnedex.corp.sportsbook.client.App;
import velnedex.corp.sportsbook.client.trackers.BaseTrackerImpl;
import velnedex.corp.sportsbook.client.trackers.events.ActivityLifecycleEvents;
import velnedex.corp.sportsbook.client.ui.activity.SportsBookActivity;
import velnedex.corp.sportsbook.core.ClientContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WalkMeTracker extends BaseTrackerImpl implements ActivityLifecycleEvents {

    private Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());
    /**
     * Kept as given to the constructor and passed unchanged to ABBI.start together with
     * mApiSecret.
     */
    private String mApiKey;
    private String mApiSecret;

    public WalkMeTracker(App app, String apiKey, String apiSecret) {
        super(app);
        this.mApiKey = apiKey;
        this.mApiSecret = apiSecret;
    }

    @Override
    public void onClientContextInitialized(ClientContext clientContext) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity instanceof SportsBookActivity && !mApp.isDevInternalVersion()) {
            ABBI.start(mApiKey, mApiSecret, mApp);
        }
    }
}
