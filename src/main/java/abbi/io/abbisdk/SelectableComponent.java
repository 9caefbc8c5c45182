/*
 * Reads a choice component's option list and its starting selection from the JSON, on top of what
 * StepComponent reads. A missing "options" array becomes an empty one, so getOptions never returns
 * null.
 */
package abbi.io.abbisdk;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A component with options to choose from (radio, rating): {"type":"radio","options":["a","b"]}.
 */
public class SelectableComponent extends StepComponent {
    private final JSONArray options;
    private int selectedIndex;

    public SelectableComponent(JSONObject json) {
        super(json);
        JSONArray opts = json.optJSONArray("options");
        options = opts == null ? new JSONArray() : opts;
        selectedIndex = json.optInt("selected", 0);
    }

    public JSONArray getOptions() {
        return options;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
