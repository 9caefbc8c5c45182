/*
 * Holds one campaign action read from JSON as three strings that are fixed at construction.
 */
package abbi.io.abbisdk;

import org.json.JSONObject;

/**
 * An action attached to a campaign, e.g. {"type":"post_action","name":"SAFE_START","url":"..."}.
 */
public class CampaignAction {
    private final String type;
    private final String name;
    private final String url;

    /**
     * A missing key gives an empty string here, never null, because optString is called without a
     * fallback.
     */
    public CampaignAction(JSONObject json) {
        type = json.optString("type");
        name = json.optString("name");
        url = json.optString("url");
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
