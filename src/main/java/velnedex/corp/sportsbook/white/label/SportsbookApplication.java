/*
 * Supplies the base App with its delegate, its main activity, its trackers and its build
 * classification. A build is beta or dev by substrings of the installed version name, and
 * production only when it is neither; logging follows the debuggable flag instead of the version
 * name.
 */
package velnedex.corp.sportsbook.white.label;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.app.zendesk.ZendeskChatTracker;
import com.app.zendesk.ZendeskTracker;

import trackers.fabric.CrashlyticsTracker;
import trackers.firebase_analytics.GTMTracker;
import trackers.segment.SegmentTracker;
import trackers.walk_me.WalkMeTracker;
import trackers.xtremepush.XtremePushTracker;
import velnedex.corp.sportsbook.client.App;
import velnedex.corp.sportsbook.client.SportsbookAppDelegate;
import velnedex.corp.sportsbook.client.ui.activity.SportsBookActivity;
import velnedex.corp.sportsbook.core.tracker.BaseTracker;

/**
 * The white-label app: the sportsbook's Application, with the trackers the project holds. Version and
 * build flags come from the manifest, as the build gives them.
 */
public class SportsbookApplication extends App {

    @Override
    protected SportsbookAppDelegate createAppDelegate() {
        return new SportsbookAppDelegate(this) {
        };
    }

    @Override
    public Class<? extends SportsBookActivity> getMainActivityClass() {
        return MainActivity.class;
    }

    @Override
    protected BaseTracker[] getTrackers() {
        // A new array on each call; every tracker takes its keys and addresses from string
        // resources.
        return new BaseTracker[]{
                new SegmentTracker(this, getString(R.string.segment_write_key), getString(R.string.segment_geo)),
                new GTMTracker(this),
                new CrashlyticsTracker(this),
                new WalkMeTracker(this, getString(R.string.walk_me_api_key), getString(R.string.walk_me_api_secret)),
                new XtremePushTracker(this, getString(R.string.xtreme_push_project_key), getString(R.string.xtreme_push_server_url), getString(R.string.xtreme_push_api_key)),
                new ZendeskTracker(this, getString(R.string.zendesk_url), getString(R.string.zendesk_app_id), getString(R.string.zendesk_oauth_client_id)),
                new ZendeskChatTracker(this, getString(R.string.zendesk_url), getString(R.string.zendesk_chat_client_id), getString(R.string.zendesk_chat_in_app_id))
        };
    }

    @Override
    public boolean isBetaVersion() {
        // A substring test: any name containing "beta" counts.
        return getVersionName().contains("beta");
    }

    @Override
    public boolean isProdVersion() {
        // A name containing both "beta" and "dev" is not production either.
        return !isBetaVersion() && !isDevVersion();
    }

    @Override
    public boolean isDevVersion() {
        // Also true for dev-internal names, since "dev-internal" contains "dev".
        return getVersionName().contains("dev");
    }

    @Override
    public boolean isDevInternalVersion() {
        return getVersionName().contains("dev-internal");
    }

    @Override
    public String getVersionName() {
        // Read from the package manager on each call, not stored.
        return getPackageInfo().versionName;
    }

    @Override
    public int getVersionCode() {
        return getPackageInfo().versionCode;
    }

    @Override
    public boolean isLoggingEnabled() {
        // The debuggable bit of the application flags decides, independent of the version name.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is installed while it runs, so the checked exception is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
