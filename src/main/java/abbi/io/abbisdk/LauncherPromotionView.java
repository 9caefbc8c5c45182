/*
 * Shows a launcher promotion as a widget view and places it at configured screen coordinates.
 * addLayer posts the build to the main thread, then sets layout margins from the launcher's
 * position and orientation. onResume sets the view's x or y again from the same values.
 * Call-to-action taps and onEvent calls are forwarded to the listener as promotion actions. The
 * view registers on the event bus when it is created and dismisses itself when the
 * destroy-launcher or configuration-changed broadcast arrives.
 */
package abbi.io.abbisdk;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

public class LauncherPromotionView extends BaseWidgetView implements EventBus.BroadcastListener {

    @Override
    protected SpotlightDrawable createBackground(WidgetConfig config) {
        return new SpotlightDrawable(((PromotionConfig)promotion).getBackgroundStyle());
    }

    @Override
    public void onEvent(long pid, String url, long time){
        if (listener != null) {
            listener.onPromotionAction(this, promotion, url, pid);
        }
    }
    @Override
    public void onCtaClicked(CtaEvent event) {
        if (listener != null) {
            listener.onPromotionAction(this, promotion, event.getCta(), event.getCtaId());
        }
    }

    @Override
    void addLayer(final RelativeLayout layout, final WidgetConfig config) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    showPromotion(layout, config);

                    // The tag is set after showPromotion, whether or not a promotion view was
                    // created.
                    layout.setTag("WALKME_VIEW");

                    if (promotionView != null) {

                        // Both X and Y must be non-null; the single & evaluates both checks before
                        // combining them.
                        if (promotion.isLauncher() && (((LauncherConfig) promotion).getPositionX() != null & ((LauncherConfig) promotion).getPositionY() != null)) {
                            try

                            {
                                // Each configured position is converted to pixels along its own
                                // axis.
                                int posX = DimensionUtils.toPixels(((LauncherConfig) promotion).getPositionX().floatValue(), "x");
                                int posY = DimensionUtils.toPixels(((LauncherConfig) promotion).getPositionY().floatValue(), "y");
                                // Width comes from the config dimensions, falling back to the
                                // current layout width.
                                int launcherWidth = DimensionUtils.parseDimension("width", config.getDimensions(), layout.getLayoutParams().width);

                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(promotionView.getLayoutParams());

                                // Horizontal: Y becomes the top margin and X only picks a side, so
                                // posX 10 pins the view to the right edge and posX 0 or less pins
                                // it to the left.
                                if (((LauncherConfig) promotion).getOrientation() != null && ((LauncherConfig) promotion).getOrientation().equals("horizontal")) {
                                    params.topMargin = posY;
                                    if (posX > 0) {
                                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                    } else {
                                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                    }
                                } else if (((LauncherConfig) promotion).getOrientation() != null && ((LauncherConfig) promotion).getOrientation().equals("vertical"))
                                {
                                    Point ps = ViewUtils2.getScreenSize();

                                    params.leftMargin = posX;
                                    params.rightMargin = ps.x - posX - launcherWidth;

                                    if (posY > 0) {
                                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                    }
                                } else
                                {
                                    Point ps = ViewUtils2.getScreenSize();
                                    params.leftMargin = posX;
                                    params.topMargin = posY;
                                    params.rightMargin = ps.x - posX - launcherWidth;
                                }

                                promotionView.setLayoutParams(params);

                            } catch (Exception e) {
                                Logger2.error("failed to set view params " + e.getMessage());
                            }
                        }
                    }

                } catch (Exception e) {
                    Logger2.error(e.toString());
                }

            }
        };
        mainHandler.post(myRunnable);
    }

    @Override
    public void onBroadcast(String key, Bundle data)
    {
        Logger2.debug("onBroadcastEvent() called with key: %s", key);

        // Both keys are registered in onCreateView; dismiss(true) runs for either one.
        if (key.equals("walkme.sdk.DESTROY_LAUNCHER_PROMOTION") || key.equals("walkme.sdk.BUS_KEY_CONFIGURATION_CHANGED"))
        {
            dismiss(true);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reapplies the position as view coordinates on each resume, on the same axes that
            // addLayer uses for each orientation.
            if (promotionView != null && promotion.isLauncher() && (((LauncherConfig) promotion).getPositionX() != null & ((LauncherConfig) promotion).getPositionY() != null)) {

                try {

                    if (((LauncherConfig) promotion).getOrientation() != null && ((LauncherConfig) promotion).getOrientation().equals("horizontal")) {
                        promotionView.setY(DimensionUtils.toPixels(((LauncherConfig) promotion).getPositionY().floatValue(), "y"));
                    } else if (((LauncherConfig) promotion).getOrientation() != null && ((LauncherConfig) promotion).getOrientation().equals("vertical")) {
                        promotionView.setX(DimensionUtils.toPixels(((LauncherConfig) promotion).getPositionX().floatValue(), "x"));
                    } else
                    {
                        promotionView.setX(DimensionUtils.toPixels(((LauncherConfig) promotion).getPositionX().floatValue(), "x"));
                        promotionView.setY(DimensionUtils.toPixels(((LauncherConfig) promotion).getPositionY().floatValue(), "y"));
                    }

                } catch (Exception e) {
                    Logger2.error(e.getMessage());
                }
            }
        } catch (Exception e) {
            Logger2.error(e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // A shown launcher does not suppress the rest of the SDK, nor count as a shown promotion.
        forceSuppressSDKGlobally = false;
        promotionVisible = false;

        // Registered before the null check, so the listener is added even when no view is created.
        EventBus.getInstance().registerListener(this, "walkme.sdk.DESTROY_LAUNCHER_PROMOTION", "walkme.sdk.BUS_KEY_CONFIGURATION_CHANGED" );

        if (v == null ){
            return null;
        }

        // Translation Z 0, below the 1 that WalkthroughView gives its layout.
        ViewCompat.setTranslationZ(v, 0);

        return v;
    }
}
