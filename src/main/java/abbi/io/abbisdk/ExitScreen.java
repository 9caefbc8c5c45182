package abbi.io.abbisdk;

import abbi.io.abbisdk.powermode.ui.testcampaigns.WMPromotionsActivity;

import android.app.Activity;

/**
 * The screen left after power mode ends: it takes down the loader and the campaign list, ends the
 * session and bubble mode (a shake logs in again), and handles no touches.
 */
public class ExitScreen extends LauncherBase {

    public ExitScreen(SdkComponents sdk) {
        super(sdk);
    }

    @Override
    public void attach() {
        super.attach();
        removeLoaderFragment();
        ActivityTracker2.getInstance().setSession(null);
        SdkController.getInstance().setBubbleMode(false);
        Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
        if (activity instanceof WMPromotionsActivity) {
            activity.finish();
        }
    }
}
