package abbi.io.abbisdk.bl.promotions;

import abbi.io.abbisdk.ActivityTracker2;
import abbi.io.abbisdk.BaseWidgetView;
import abbi.io.abbisdk.Logger2;
import abbi.io.abbisdk.model.WMPromotionObject;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Puts a promotion on screen: builds its fragment (see BaseWidgetView.create) and adds it over
 * the content of the current activity, tagged as the launcher or as the promotion/walkthrough.
 */
public class ABPromotionLoader {
    public static final String WALKME_FRAGMENT_LAUNCHER = "abbi.sdk.FRAGMENT_LAUNCHER";
    public static final String WALKME_FRAGMENT_PROMOTION_OR_WALKTHROUGH = "abbi.sdk.FRAGMENT_PROMOTION_OR_WALKTHROUGH";

    public interface ShowCallback {
        void onShown(BaseWidgetView fragment, WMPromotionObject promotion);

        void onNotShown();
    }

    /**
     * Shows the promotion on the main thread when the current activity can host it: one whose
     * state is not saved, and that shows no other fragment under the same tag. While the current
     * activity is finishing it waits for the one that comes back below it. Otherwise the callback
     * hears onNotShown.
     */
    public static void showPromotionIfPossible(final WMPromotionObject promotion, final ShowCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
                    if (activity != null && activity.isFinishing()) {
                        new Handler(Looper.getMainLooper()).postDelayed(this, 100);
                        return;
                    }
                    if (promotion == null || activity == null) {
                        Logger2.debug("showPromotionIfPossible() no activity can host %s", promotion);
                        callback.onNotShown();
                        return;
                    }
                    FragmentManager fragmentManager = activity.getFragmentManager();
                    String tag = promotion.isLauncher() ? WALKME_FRAGMENT_LAUNCHER : WALKME_FRAGMENT_PROMOTION_OR_WALKTHROUGH;
                    if (fragmentManager.isStateSaved() || fragmentManager.findFragmentByTag(tag) != null) {
                        Logger2.debug("showPromotionIfPossible() %s is busy", tag);
                        callback.onNotShown();
                        return;
                    }

                    BaseWidgetView fragment = BaseWidgetView.create(promotion);
                    fragmentManager.beginTransaction()
                            .add(android.R.id.content, fragment, tag)
                            .commitNowAllowingStateLoss();
                    callback.onShown(fragment, promotion);
                } catch (Exception e) {
                    Logger2.error("showPromotionIfPossible() failed: %s", e.getMessage());
                    callback.onNotShown();
                }
            }
        });
    }
}
