/*
 * Runs the power-mode home screen. While the SDK is active, attach routes overlay touches here,
 * clears the app's campaigns, styles the bubble and shows the menu dialog. A menu choice fetches
 * the campaign list, exits, or pushes a capture launcher. The fetch callbacks post back to the
 * main looper before touching views; on success the list is stored, the list activity opened and
 * the preview controller pushed.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;
import abbi.io.abbisdk.powermode.ui.testcampaigns.WMPromotionsActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * The power-mode home screen: the app's own campaigns are taken down and the bubble waits in its
 * focused style with the power-mode menu open; a tap on the bubble opens the menu again. Preview
 * loads the campaign list and opens it, handing over to the preview controller; the captures start
 * their launchers.
 */
public class MainScreen extends LauncherBase {

    public MainScreen(SdkComponents sdk) {
        super(sdk);
    }

    @Override
    public void attach() {
        super.attach();
        // When the SDK is inactive, only the base attach runs: this screen is not set as the
        // overlay's touch listener and no menu appears.
        if (isSdkActive()) {
            sdk.getOverlay().setTouchListener(this);
            dismissAllCampaigns();
            sendEvent(BubbleStyles.createFocused());
            showMenu();
        }
    }

    private void showMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTracker2.getInstance().getCurrentActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setItems(new String[]{"Preview Campaign", "Capture Element", "Capture Walk-Thru", "Exit Power Mode"}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is the item's index: 0 preview, 1 element capture, 2 walk-thru capture, 3
                // exit; index 2 falls to the else and pushes WalkThruCaptureLauncher.
                if (which == 0) {
                    openCampaignList();
                } else if (which == 3) {
                    exitPromotion();
                } else {
                    pushScreen(which == 1 ? new ElementCaptureLauncher(sdk) : new WalkThruCaptureLauncher(sdk));
                }
            }
        });
        // Cancel only closes the dialog; the bubble keeps its focused style and a later tap opens
        // the menu again.
        builder.setNegativeButton("Cancel", null);
        showDialog(builder, "Power Mode", sdk.getDataStore().getUserName());
    }

    /**
     * Only a finger lifted over the bubble counts as a tap.
     */
    @Override
    public void onTouchEvent(MotionEvent e) {
        // The action is checked first, so handleTouch runs only for ACTION_UP events.
        if (e.getAction() == MotionEvent.ACTION_UP && handleTouch(e)) {
            showMenu();
        }
    }

    private void openCampaignList() {
        // The loader and the waiting style stay until a callback removes them, on failure as well
        // as on success.
        addLoaderFragment();
        sendEvent(BubbleStyles.createWaiting());
        new TokenService().fetchCampaigns(null, sdk.getDataStore().getToken(), sdk.getDataStore().getAppId(), new TokenService.CampaignsCallback() {
            @Override
            public void onFailure() {
                // Removing the fragment and restyling the bubble change views, so this work is
                // posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        removeLoaderFragment();
                        sendEvent(BubbleStyles.createFocused());
                    }
                });
            }

            @Override
            public void onSuccess(final ArrayList<WMPromotionObject> campaignsList) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        removeLoaderFragment();
                        PromotionStore.getInstance().setPromotions(campaignsList);
                        Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
                        // With no current activity the list is still stored and the preview
                        // controller still pushed, but the list screen is not opened.
                        if (activity != null) {
                            Intent intent = new Intent(activity, WMPromotionsActivity.class);
                            intent.putExtra("activity_state", 1);
                            activity.startActivity(intent);
                        }
                        pushScreen(new PowerModePreviewController(sdk));
                    }
                });
            }
        });
    }
}
