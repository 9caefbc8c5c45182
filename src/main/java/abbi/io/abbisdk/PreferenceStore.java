package abbi.io.abbisdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Small string values kept in the SDK's shared preferences, e.g. the power-mode login payload.
 */
public class PreferenceStore {
    private static final String PREFS_NAME = "abbi_sdk_prefs";
    private static PreferenceStore instance;

    public static synchronized PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return ABBI.getApp().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return prefs().getString(key, null);
    }

    /**
     * The stored value parsed as JSON; an empty object when missing or unreadable.
     */
    public JSONObject getJson(String key) {
        String value = getString(key);
        if (value != null) {
            try {
                return new JSONObject(value);
            } catch (Exception e) {
                Logger2.error("PreferenceStore: %s is not JSON", key);
            }
        }
        return new JSONObject();
    }

    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
