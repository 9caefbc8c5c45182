/*
 * Reads the two option colors from JSON once and keeps them unchanged.
 */
package abbi.io.abbisdk;

import org.json.JSONObject;

/**
 * Colors of rating and choice options: {"primary_color":"#338FFC","secondary_color":"#CCCCCC"}.
 */
public class ChoiceStyle {
    private final String primaryColor;
    private final String secondaryColor;

    /**
     * The null fallback makes a missing color come back as null rather than an empty string, so
     * callers must check for it.
     */
    public ChoiceStyle(JSONObject json) {
        primaryColor = json.optString("primary_color", null);
        secondaryColor = json.optString("secondary_color", null);
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public String getSecondaryColor() {
        return secondaryColor;
    }
}
