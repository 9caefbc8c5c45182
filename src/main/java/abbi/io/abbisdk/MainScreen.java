package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;
import abbi.io.abbisdk.powermode.ui.testcampaigns.WMPromotionsActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * The power-mode home screen: the bubble waits in its focused style, and a tap on it loads the
 * campaign list and opens it, handing over to the preview controller.
 */
public class MainScreen extends LauncherBase {

    public MainScreen(SdkComponents sdk) {
        super(sdk);
    }

    @Override
    public void attach() {
        super.attach();
        if (isSdkActive()) {
            sdk.getOverlay().setTouchListener(this);
            sendEvent(BubbleStyles.createFocused());
        }
    }

    /**
     * Only a finger lifted over the bubble counts as a tap.
     */
    @Override
    public void onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_UP && handleTouch(e)) {
            openCampaignList();
        }
    }

    private void openCampaignList() {
        addLoaderFragment();
        sendEvent(BubbleStyles.createWaiting());
        new TokenService().fetchCampaigns(null, sdk.getDataStore().getToken(), sdk.getDataStore().getAppId(), new TokenService.CampaignsCallback() {
            @Override
            public void onFailure() {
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
