package abbi.io.abbisdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * State of the running SDK: the app key, the user id (kept across launches), the session id (new
 * on each start), the session's start time and the user and campaign attributes.
 */
public class SdkState {
    private static SdkState instance;

    private String appKey;
    private String userId;
    private String sessionId;
    private long startTime;
    private boolean active;
    private final Attributes attributes = new Attributes();

    /**
     * User attributes (set by the app, by surveys and by data steps) and campaign attributes.
     */
    public static class Attributes {
        private final Map<String, Object> userAttributes = new HashMap<>();
        private final Map<String, Object> campaignAttributes = new HashMap<>();

        public synchronized void set(String key, Object value) {
            userAttributes.put(key, value);
        }

        public synchronized void setAll(Map<String, ?> values) {
            userAttributes.putAll(values);
        }

        public synchronized Map<String, Object> getUserAttributes() {
            return userAttributes;
        }

        public synchronized Map<String, Object> getCampaignAttributes() {
            return campaignAttributes;
        }

        /**
         * {"user": {...}, "campaign": {...}}
         */
        public synchronized Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("user", new JSONObject(userAttributes));
            map.put("campaign", new JSONObject(campaignAttributes));
            return map;
        }
    }

    public static synchronized SdkState getInstance() {
        if (instance == null) {
            instance = new SdkState();
        }
        return instance;
    }

    /**
     * Starts a new session for the app key. The user id is made once and kept in preferences.
     */
    public synchronized void startSession(Context context, String appKey) {
        this.appKey = appKey;
        SharedPreferences prefs = context.getSharedPreferences("abbi_sdk_state", Context.MODE_PRIVATE);
        userId = prefs.getString("user_id", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString("user_id", userId).apply();
        }
        sessionId = UUID.randomUUID().toString();
        startTime = System.currentTimeMillis();
        active = true;
    }

    public synchronized boolean isActive() {
        return active;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getUserId() {
        return userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Seconds since the session started.
     */
    public long getTimeInApp() {
        return startTime == 0 ? 0 : (System.currentTimeMillis() - startTime) / 1000;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public String getAccessibilityFocusMode() {
        return ConfigStore.getInstance().isAccessibilityFocusEnabled() ? "enabled" : "disabled";
    }

    /**
     * Cached data is kept apart per app key.
     */
    public String getCacheKeySuffix() {
        return appKey == null ? "" : "." + Integer.toHexString(appKey.hashCode());
    }

    /**
     * The fields every event carries.
     */
    public JSONObject createEventPayload() {
        JSONObject payload = new JSONObject();
        try {
            payload.put("app_key", appKey);
            payload.put("user_id", userId);
            payload.put("session_id", sessionId);
            payload.put("ts", System.currentTimeMillis());
            payload.put("os", "android");
        } catch (Exception e) {
            Logger2.error(e);
        }
        return payload;
    }
}
