package abbi.io.abbisdk;

import org.json.JSONObject;

/**
 * A place the power-mode bubble offers (a campaign to preview): {"id":1,"name":"..."}.
 */
public class BubbleItem {
    private final long id;
    private final String name;

    public BubbleItem(JSONObject json) {
        id = json.optLong("id");
        name = json.optString("name");
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
