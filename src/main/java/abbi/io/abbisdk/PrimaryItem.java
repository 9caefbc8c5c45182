package abbi.io.abbisdk;

import org.json.JSONObject;

/**
 * An entry of the power-mode lists (e.g. a goal or segment): {"id":1,"name":"..."}.
 */
public class PrimaryItem {
    private final long id;
    private final String name;

    public PrimaryItem(JSONObject json) {
        id = json.optLong("id");
        name = json.optString("name");
    }
}
