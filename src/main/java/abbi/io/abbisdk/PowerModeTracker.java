/*
 * Sends a power-mode event to the stats endpoint. The event is built from the shared event payload
 * plus login time, session length, bubble position, an optional stored username and caller extras.
 * It is skipped when the current session already lists the name as sent.
 */
package abbi.io.abbisdk;

import android.graphics.Point;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PowerModeTracker {

    private static PowerModeTracker instance = null;

    private PowerModeTracker() {

    }

    public static PowerModeTracker getInstance() {
        if (instance == null) {
            instance = new PowerModeTracker();
        }

        return instance;
    }

    /**
     * eventName will be added to 'type' metadata
     */
    public void sendPowerModeEvent(String eventName, SdkComponents components, JSONObject extra) {

        //dont send same event twice per session
        if (ActivityTracker2.getInstance().getSession() != null && ActivityTracker2.getInstance().getSentPowerModeEvents().contains(eventName)) {
            // The check applies only while a session exists; without one, every call sends. This
            // method does not add the name to that set.
            return;
        }

        ApiClient client = new ApiClient();

        JSONObject payload = SdkState.getInstance().createEventPayload();

        try {

            // The username is added only when the stored preference is non-empty.
            if (!TextUtils.isEmpty(UserSettings.getInstance().readPreference("WalkMeUser", "POWER_MODE_USERNAME"))) {
                payload.put("username", UserSettings.getInstance().readPreference("WalkMeUser", "POWER_MODE_USERNAME"));
            }
            payload.put("pm_login_ts", components.getDataStore().getLoginTime());
            payload.put("pm_session_duration", components.getDataStore().getElapsedSinceLogin());
            Point ballPosition = components.getOverlay().getBubblePosition();

            if (ballPosition != null) {
                payload.put("pm_bbl_pos_x", ballPosition.x);
                payload.put("pm_bbl_pos_y", ballPosition.y);
            }

            // Type is set before the extras are copied, so an extra with key "type", or any other
            // key already set, replaces the earlier value.
            payload.put("type", eventName);

            if (extra != null) {
                Iterator<String> iterator = extra.keys();

                while (iterator.hasNext()) {
                    String key = iterator.next();
                    payload.put(key, extra.opt(key));
                }
            }

        } catch (Exception e) {
            // An error midway is logged, and the partial payload is still posted.
            Logger2.error(e.toString());
        }

        // Posted to the stats URL with "pm_events" appended. The one-argument callback is logged
        // as a failure and the one with headers as a success.
        client.post(payload, client.getStatsUrl() + "pm_events", new ResponseCallback() {
            @Override
            public void onResponse(JSONObject data) {
                Logger2.error("sendPowerModeEvent FAILED");
            }

            @Override
            public void onResponse(JSONObject data, Map<String, List<String>> headers) {
                Logger2.debug("PowerMode event sent successfully");
            }
        });
    }
}
