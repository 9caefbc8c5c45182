/*
 * Base for trackers that keeps the App given at construction and answers isEnabled from a flag
 * that subclasses can clear.
 */
package velnedex.corp.sportsbook.client.trackers;

import velnedex.corp.sportsbook.client.App;
import velnedex.corp.sportsbook.core.tracker.BaseTracker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseTrackerImpl implements BaseTracker {

    /**
     * Tagged with the runtime subclass's simple name, not BaseTrackerImpl.
     */
    protected final Logger logger = LoggerFactory.getLogger(getClass().getSimpleName());

    protected final App mApp;
    protected boolean mIsInitialized = true;

    public BaseTrackerImpl(App app) {
        mApp = app;
    }

    @Override
    public boolean isEnabled() {
        return mIsInitialized;
    }
}
