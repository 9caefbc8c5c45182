/*
 * Holds the SDK settings object in one lazily created, process-wide instance. load replaces the
 * whole object at once, and each getter reads a single key from whichever object is current at
 * that moment. When a key is absent, or can't be read as the wanted type, the getter returns a
 * fixed default.
 */
package abbi.io.abbisdk;

import org.json.JSONObject;

/**
 * The SDK configuration the server sends with the campaigns (the "settings" object):
 * {"max_session_static_imps":3, "text_only":false, "accessibility":true,
 * "accessibility_focus":false, "promotions_enabled":true, "multi_language":false,
 * "language":"en", "published_edit_restricted":false, "TRANSLATION_DATA":{...}}.
 */
public class ConfigStore {
    /**
     * Created on the first getInstance call and never replaced after that.
     */
    private static ConfigStore instance;
    private JSONObject json = new JSONObject();

    public static synchronized ConfigStore getInstance() {
        if (instance == null) {
            instance = new ConfigStore();
        }
        return instance;
    }

    public synchronized void load(JSONObject settings) {
        // A null argument becomes an empty object, so every getter keeps working and returns its
        // default.
        json = settings != null ? settings : new JSONObject();
    }

    public synchronized JSONObject getJson() {
        return json;
    }

    /**
     * A settings value that is itself an object, or null.
     */
    public JSONObject get(String key) {
        // Only returns an object value; a key holding a string, number or array also gives null.
        return getJson().optJSONObject(key);
    }

    public boolean isTextOnly() {
        return getJson().optBoolean("text_only", false);
    }

    public boolean isAccessibilityEnabled() {
        // Defaults to true when absent, as promotions_enabled does; the other flags default to
        // false.
        return getJson().optBoolean("accessibility", true);
    }

    public boolean isAccessibilityFocusEnabled() {
        return getJson().optBoolean("accessibility_focus", false);
    }

    public boolean isPromotionEnabled() {
        return getJson().optBoolean("promotions_enabled", true);
    }

    public boolean isMultiLanguageEnabled() {
        return getJson().optBoolean("multi_language", false);
    }

    public String getLanguage() {
        return getJson().optString("language", "en");
    }

    public boolean isPublishedEditRestricted() {
        return getJson().optBoolean("published_edit_restricted", false);
    }

    public String getAssetsUrl() {
        // Taken from ApiClient, not from the settings object, so load has no effect on it.
        return ApiClient.getAssetsUrl();
    }
}
