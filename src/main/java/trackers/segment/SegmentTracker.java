/*
 * Sends analytics to Segment through one shared Analytics instance built with the AppsFlyer
 * integration, and owns a fixed list of handlers that each get this tracker and the ClientContext.
 * The constructor builds the client and handlers at once, and bind then hands the dispatcher to
 * every handler. Each send first fetches the client through analytics(), which rebuilds it with
 * the stored key when no singleton is found. Events above version 1 carry their version in the
 * protocols context, and every tracked event is also written to the debug log.
 */
package trackers.segment;

import com.segment.analytics.Analytics;
import com.segment.analytics.Options;
import com.segment.analytics.Properties;
import com.segment.analytics.Traits;
import com.segment.analytics.ValueMap;
import com.segment.analytics.android.integrations.appsflyer.AppsflyerIntegration;

import velnedex.corp.sportsbook.client.App;
import velnedex.corp.sportsbook.client.trackers.BaseTrackerImpl;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.tracker.ITrackDispatcher;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import trackers.segment.handler.AppsFlyerSegmentHandler;
import trackers.segment.handler.AuthorizationSegmentHandler;
import trackers.segment.handler.BaseSegmentHandler;
import trackers.segment.handler.BetPlacementSegmentHandler;
import trackers.segment.handler.CashoutSegmentHandler;
import trackers.segment.handler.ScreenSegmentHandler;
import trackers.segment.handler.StreamSegmentHandler;
import trackers.segment.handler.UIActionSegmentHandler;

public class SegmentTracker extends BaseTrackerImpl implements ISegmentTracker {

    /**
     * Versions at or below this are tracked without extra context; only higher versions add the
     * protocols entry in trackEvent.
     */
    public static final int DEFAULT_EVENT_VERSION = 1;

    /**
     * Filled by init in a fixed order and handed the dispatcher by bind.
     */
    private List<BaseSegmentHandler> handlers = new ArrayList<>();

    public static final String CONTEXT_PROTOCOLS_FIELD = "protocols";
    public static final String EVENT_VERSION_FIELD = "event_version";

    /**
     * Kept so analytics() can rebuild the client if the singleton lookup returns null.
     */
    private final String mApiKey;
    /**
     * Optional geo trait; null or empty leaves it out of identify.
     */
    private final String mGeo;

    public SegmentTracker(App app, String apiKey, final String geo) {
        super(app);
        mApiKey = apiKey;
        mGeo = geo;
        // Builds the client and handlers right away, so bind can be called on the new object; the
        // returned instance is not kept, and later calls look it up again.
        init(app, apiKey);
    }

    /**
     * Builds the client, registers it as the singleton, then creates the seven handlers with this
     * tracker and the shared ClientContext. Returns the built client to analytics().
     */
    private Analytics init(App app, String apiKey) {
        Analytics analytics = new Analytics.Builder(app.getApplicationContext(), apiKey)
                .use(AppsflyerIntegration.FACTORY)
                // Used while Segment's servers give no project settings: they enable the AppsFlyer integration.
                .defaultProjectSettings(new ValueMap().putValue("integrations", new ValueMap().putValue(AppsflyerIntegration.KEY, new ValueMap().putValue("trackAttributionData", true))))
                .trackAttributionInformation()
                .trackApplicationLifecycleEvents()
                .build();
        Analytics.setSingletonInstance(analytics);
        ClientContext context = ClientContext.getInstance();
        handlers.add(new AppsFlyerSegmentHandler(this, context, app.isLoggingEnabled()));
        handlers.add(new BetPlacementSegmentHandler(this, context));
        handlers.add(new AuthorizationSegmentHandler(this, context));
        handlers.add(new StreamSegmentHandler(this, context));
        handlers.add(new UIActionSegmentHandler(this, context));
        handlers.add(new ScreenSegmentHandler(this, context));
        handlers.add(new CashoutSegmentHandler(this, context));
        logger.debug("SEGMENT.start");
        return analytics;
    }


    @Override
    public void bind(ITrackDispatcher dispatcher) {
        super.bind(dispatcher);
        // Each handler gets the same dispatcher that the base class has just stored.
        CollectionUtils.iterate(handlers, segmentHandler -> segmentHandler.bind(dispatcher));
    }

    @Override
    public void onClientContextInitialized(ClientContext context) {
    }

    @Override
    public void identify(String userId) {
        // With a geo, sends it as a trait with null options; otherwise identifies by the user id
        // alone.
        if (!Strings.isNullOrEmpty(mGeo)) {
            final Traits traits = new Traits();
            traits.put(SegmentConstants.PARAM_GEO, mGeo);
            analytics().identify(userId, traits, null);
        } else {
            analytics().identify(userId);
        }
    }

    @Override
    public void identify(String userId, String firstName, String lastName, String email, @Nullable String personalisationGroup)
    {
        final Traits traits = new Traits().putFirstName(firstName)
                .putLastName(lastName)
                .putEmail(email);
        // Only a null group is skipped; an empty string is still sent as a trait.
        if (personalisationGroup != null) {
            traits.put(SegmentConstants.PARAM_PERSONALIZATION_GROUP, personalisationGroup);
        }

        if (!Strings.isNullOrEmpty(mGeo)) {
            traits.put(SegmentConstants.PARAM_GEO, mGeo);
        }

        analytics().identify(userId, traits, null);
    }

    @Override
    public void trackEvent(String event, Properties properties) {
        // Uses version 1, which takes the plain track path.
        trackEvent(event, properties, DEFAULT_EVENT_VERSION);
    }

    @Override
    public void trackEvent(String event, Properties properties, int version) {
        Analytics analytics = analytics();
        // Without a client the event is dropped and is not logged as tracked.
        if (analytics == null) {
            logDebug("trackSegmentEvent FAILED => analytics is null");
            return;
        }
        // For example, version 2 sends context protocols = {event_version: 2}; versions 1, 0 or
        // negative fall through to plain track.
        if (version > DEFAULT_EVENT_VERSION) {
            Options options = analytics.getDefaultOptions();
            options.putContext(CONTEXT_PROTOCOLS_FIELD, Collections.singletonMap(EVENT_VERSION_FIELD, version));
            analytics.track(event, properties, options);
        } else {
            analytics.track(event, properties);
        }
        logEvent(event, properties);
    }

    @Override
    public void logEvent(String event, Properties properties) {

        // For example, event Bet Placed with stake 5 logs trackSegmentEvent = Bet Placed,
        // Properties{ stake => 5; }; null properties give Properties{ }.
        StringBuilder data = new StringBuilder(", Properties{");
        if (properties != null) {
            for (String propertyKey : properties.keySet()) {
                data.append(" ").append(propertyKey).append(" => ").append(properties.get(propertyKey)).append(";");
            }
        }
        logDebug("trackSegmentEvent = " + event + data.append(" }"));
    }

    @Override
    public void reset() {
        // Goes through analytics(), so a missing client is rebuilt before reset.
        analytics().reset();
    }

    @Override
    public void logDebug(String string) {
        logger.debug(string);
    }

    private Analytics analytics() {
        // Looks the singleton up on every call; a null result runs init again in full with the
        // stored key, handler creation included.
        Analytics analytics = Analytics.with(mApp.getApplicationContext());
        if (analytics == null) {
            analytics = init(mApp, mApiKey);
        }
        return analytics;
    }
}
