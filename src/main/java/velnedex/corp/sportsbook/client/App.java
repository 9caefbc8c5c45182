/*
 * Base Application that sets up the app's locale, builds a SportsbookAppDelegate and feeds it
 * activity lifecycle events. attachBaseContext runs first and creates the AppLanguages that
 * getAppOptions later uses. onCreate then creates the delegate through the subclass, initializes
 * it with the built options, and only afterwards registers itself for lifecycle callbacks, so
 * mDelegate is set before any callback uses it. Subclasses supply the delegate, the main activity
 * class and the version flags, and may override getAppOptions, getTrackers or getTrackDispatchers.
 */
package velnedex.corp.sportsbook.client;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;

import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.activity.SportsBookActivity;
import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.tracker.BaseTracker;
import velnedex.corp.sportsbook.core.tracker.ITrackDispatcher;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;

import java.util.Locale;

public abstract class App extends Application implements Application.ActivityLifecycleCallbacks, SportsbookAppDelegate.Listener {
    SportsbookAppDelegate mDelegate;
    private AppLanguages mLanguages;

    @Override
    protected void attachBaseContext(Context base) {
        // Locale.getDefault() is read here before updateBaseContextLocale calls Locale.setDefault,
        // so Formatter receives the device locale rather than the app language chosen next.
        Formatter.setSystemLocale(Locale.getDefault(), DateFormat.is24HourFormat(base));
        mLanguages = new AppLanguages(base);
        // The context returned by AppLanguages must be passed to super so that resources resolve
        // in the chosen language.
        base = mLanguages.updateBaseContextLocale(base);
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mDelegate = createAppDelegate();
        final SportsbookAppOptions.Builder builder = getAppOptions();
        mDelegate.init(builder.build());
        registerActivityLifecycleCallbacks(this);
    }

    /**
     * Subclasses can override this and add to the builder. The languages field is non-null only
     * after attachBaseContext.
     */
    protected SportsbookAppOptions.Builder getAppOptions() {
        return new SportsbookAppOptions.Builder()
                .setLanguages(mLanguages)
                .setApplicationVersion(getVersionName())
                .setApplicationVersionCode(getVersionCode())
                .setOsVersion(Build.VERSION.RELEASE)
                .setIsProd(isProdVersion())
                .setIsBeta(isBetaVersion())
                .setSliderBrandName(getString(R.string._slider_brand_name))
                .setTrackers(getTrackers())
                .setTrackDispatchers(getTrackDispatchers())
                .setLoggingEnabled(isLoggingEnabled());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDelegate.onConfigurationChanged(newConfig);
    }

    public AppLanguages getLanguages() {
        return mLanguages;
    }

    protected abstract SportsbookAppDelegate createAppDelegate();

    /**
     * Override to supply trackers; none by default.
     */
    protected BaseTracker[] getTrackers() {
        return new BaseTracker[]{};
    }

    /**
     * Empty hook from the delegate listener; subclasses may override it.
     */
    @Override
    public void onInitialized(SportsbookAppDelegate delegate) {

    }

    public abstract Class<? extends SportsBookActivity> getMainActivityClass();

    // activity callbacks
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Each callback notifies UITrackDispatcher first. Created, started and stopped reach the
        // delegate only for SportsBookActivity instances, and their delegate calls are deferred
        // through runLogoAppearedAction. Resumed, paused and destroyed reach the delegate for
        // every activity.
        UITrackDispatcher.IMPL.onActivityCreated(activity, savedInstanceState);
        if (activity instanceof SportsBookActivity) {
            final SportsBookActivity sba = (SportsBookActivity) activity;
            // Navigation is attached at once, not deferred like onCreated.
            mDelegate.attachNavigation(sba.getNavigation());
            sba.runLogoAppearedAction(() -> mDelegate.onCreated());
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        UITrackDispatcher.IMPL.onActivityStarted(activity);
        if (activity instanceof SportsBookActivity) {
            final SportsBookActivity sba = (SportsBookActivity) activity;
            sba.runLogoAppearedAction(() -> mDelegate.onStarted());
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        UITrackDispatcher.IMPL.onActivityResumed(activity);
        mDelegate.onResumed();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        UITrackDispatcher.IMPL.onActivityPaused(activity);
        mDelegate.onPaused();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        UITrackDispatcher.IMPL.onActivityStopped(activity);
        if (activity instanceof SportsBookActivity) {
            final SportsBookActivity sba = (SportsBookActivity) activity;
            sba.runLogoAppearedAction(() -> mDelegate.onStopped());
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        UITrackDispatcher.IMPL.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        UITrackDispatcher.IMPL.onActivityDestroyed(activity);
        mDelegate.onDestroyed();
    }


    // config methods
    public abstract boolean isBetaVersion();

    /**
     * Defaults to true unless a subclass overrides it.
     */
    public boolean isProdVersion() {
        return true;
    }

    public abstract boolean isDevVersion();

    public abstract boolean isDevInternalVersion();

    public abstract String getVersionName();

    public abstract int getVersionCode();

    protected ITrackDispatcher[] getTrackDispatchers() {
        // Default dispatchers are the shared core TrackDispatcher and the UI dispatcher that also
        // receives the activity events above.
        return new ITrackDispatcher[] {
                TrackDispatcher.IMPL,
                UITrackDispatcher.IMPL
        };
    }

    public abstract boolean isLoggingEnabled();
}
