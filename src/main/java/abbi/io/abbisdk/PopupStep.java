/*
 * Step handler that lets a popup step proceed when its popup id is non-empty and EventTracker
 * allows it, or when its settings always allow it. Otherwise it fails, and the runner retries up
 * to 40 attempts 500 ms apart.
 */
package abbi.io.abbisdk;

import android.text.TextUtils;

public class PopupStep implements StepHandler {

    @Override
    public int getPriority() {
        return 40;
    }

    @Override
    public int getTimeout() {
        return 500;
    }

    @Override
    public void execute(ProgressStep popupStep, DelayedStepRunner.StepCallback callback) {
        try {
            if((!TextUtils.isEmpty(popupStep.getPopupId()) && EventTracker.getInstance().isPopupAllowed(popupStep.getPopupId()))
                    || popupStep.getSettings().isAlwaysAllowed()) {
                callback.onResult(null);
            } else {
                callback.onFailed();
            }

        } catch (Exception e) {
            Logger2.log("PopupAction exception: " + e.getMessage());

            if (callback != null) {
                callback.onFailed();
            }
        }
    }
}
