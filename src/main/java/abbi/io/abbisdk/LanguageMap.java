/*
 * Holds translated strings keyed by translation key and resolves text fields of JSON configs
 * through them. loadTranslations fills the map, and translate looks up obj[key]["key"] in it.
 */
package abbi.io.abbisdk;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class LanguageMap {

    private static volatile LanguageMap instance = null;

    /**
     * Maps translation key to string; loading again overwrites existing keys and keeps the others.
     */
    private Map translations = new HashMap();

    public static synchronized LanguageMap getInstance(){
        if (instance == null) {
            instance = new LanguageMap();
        }

        return instance;
    }

    private String lookupTranslation(String key) {
        if (!TextUtils.isEmpty(key) && translations != null && translations.containsKey(key)) {
            return (String)translations.get(key);
        }

        return null;
    }


    /**
     * Example: obj {"title":{"key":"t1"}} with key "title" returns the string stored under "t1".
     * Returns null for a null obj, a missing or non-object field, an empty inner key or an unknown
     * one.
     */
    public String translate(JSONObject obj, String key) {
        if (obj == null) {
            return null;
        }

        String translatedString = null;
        try {
            JSONObject textObj = obj.optJSONObject(key);
            if (textObj != null) {
                translatedString = lookupTranslation(textObj.optString("key"));
            }
        } catch (Exception e) {
            Logger2.error("failed to translate" + e.getMessage());
        }
        return translatedString;
    }
    public void loadTranslations(JSONObject json) {
        try {

            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns a non-string value into its text form.
                String value = json.optString(key);
                translations.put(key, value);
            }

        } catch (Exception e) {
            Logger2.error("Failed to create Language Map" + e.getMessage());

        }
    }
}
