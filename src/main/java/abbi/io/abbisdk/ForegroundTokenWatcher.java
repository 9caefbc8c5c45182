/*
 * Listens on the event bus for app-foreground broadcasts. When the app comes to the foreground
 * while the SDK controller is active, it checks the stored power-mode token and announces an
 * expired one with a BUS_KEY_TOKEN_EXPIRED broadcast.
 */
package abbi.io.abbisdk;

import android.os.Bundle;

public class ForegroundTokenWatcher implements EventBus.BroadcastListener {
    /**
     * Registration happens in the constructor, so each new instance registers its own listener.
     */
    public ForegroundTokenWatcher() {
        EventBus.getInstance().registerListener(this, "walkme.sdk.IS_APP_FOREGROUND");
    }

    private void checkPowerModeToken(String token) {
        new ElementsFetcher().fetchToken(new ElementsFetcher.FetchCallback() {
            @Override
            public void onTokenAlive() {
                Logger2.debug("Token is alive!");
            }

            @Override
            public void onTokenExpired() {
                EventBus.getInstance().send("BUS_KEY_TOKEN_EXPIRED", null);
            }
        }, token);
    }

    @Override
    public void onBroadcast(String type, Bundle extras) {
        if("walkme.sdk.IS_APP_FOREGROUND".equals(type)) {
            try {
                // Any failure while reading the extras or the stored JSON, such as null extras, is
                // caught and logged by its message, so the broadcast does not throw.
                if(extras.getBoolean("walkme.sdk.IS_APP_FOREGROUND") && SdkController.getInstance().isActive()) {
                    checkPowerModeToken(PreferenceStore.getInstance().getJson("POWER_MODE_TOKEN").optString("token"));
                }
            } catch (Exception e) {
                Logger2.error(e.getMessage());
            }
        }
    }
}
