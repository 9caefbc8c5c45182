/*
 * Shows a walkthrough step as a widget view, raised above the launcher layer. addLayer posts the
 * build to the main thread. When overlay taps are enabled, a touch on the view triggers the step's
 * click action and dismisses the view. If the view pauses during an active walkthrough step with
 * view reporting on, the step is marked viewed and reported.
 */
package abbi.io.abbisdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

public class WalkthroughView extends BaseWidgetView {

    @Override
    protected SpotlightDrawable createBackground(WidgetConfig config) {
        return new SpotlightDrawable(((PromotionConfig)promotion).getBackgroundStyle());
    }

    @Override
    void addLayer(final RelativeLayout layout, final WidgetConfig config) {
        // Posted to the main looper since showPromotion changes views; errors are logged, not
        // thrown.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    showPromotion(layout, config);
                } catch (Exception e) {
                    Logger2.error(e.toString());
                }
            }
        };
        mainHandler.post(myRunnable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        if (v == null ){
            return null;
        }


        // Z 1 lifts the promotion layout above the launcher, which uses 0.
        ViewCompat.setTranslationZ(promotionLayout, 1);

        if (FeatureFlags.isOverlayTapEnabled()) {
            String clickAction = null;

            // A progress step carries its own click action; other promotions use the action of
            // their current step.
            if (promotion instanceof ProgressStep) {
                clickAction = ((ProgressStep) promotion).getClickAction();
            } else {
                clickAction = ((PromotionConfig) promotion).getCurrentStep().getClickAction();
            }

            final String cta = TextUtils.isEmpty(clickAction) ? "abbi://none" : clickAction;

            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Acts on ACTION_DOWN only and always returns true, so every touch is consumed
                    // and none reaches views below, even when there is no action.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (! cta.equals("abbi://none") ) {

                            if (listener != null) {
                                // The listener gets the action with id -1 before the view is
                                // dismissed.
                                listener.onPromotionAction(WalkthroughView.this, promotion, cta, -1);
                            }
                            dismiss(false);
                        }
                    }

                    return true;
                }
            });
        }

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (this.promotion.isWalkthrough()){
            if (((PromotionConfig) this.promotion).getCurrentStep().isWalkthroughActive()) {
                if (((PromotionConfig) this.promotion).getCurrentStep().getSettings().isStepViewReportEnabled()) {
                    ((PromotionConfig) this.promotion).getCurrentStep().getPromotionEventsData().setStepViewed(true);
                    dispatchCallback(0, "abbi://wt/step");
                }
            }
        }
    }
}
