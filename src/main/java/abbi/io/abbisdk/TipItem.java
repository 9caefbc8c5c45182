package abbi.io.abbisdk;

import org.json.JSONObject;

/**
 * A saved tip (a named page element of the app): {"name":"Bet button","element":{PageElement}}.
 */
public class TipItem {
    private final String name;
    private final JSONObject promotion;

    public TipItem(JSONObject json) {
        name = json.optString("name", null);
        promotion = json.optJSONObject("element");
    }

    public String getName() {
        return name;
    }

    /**
     * The tip's page element JSON.
     */
    public JSONObject getPromotion() {
        return promotion;
    }
}
