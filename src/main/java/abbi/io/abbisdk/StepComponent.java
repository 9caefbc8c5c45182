/*
 * Wraps one component's JSON, reading type and id once and keeping the object for later lookups of
 * text and style. fromJson picks the subclass by type, and listFromJson turns a components array
 * into a list, skipping entries that are not objects.
 */
package abbi.io.abbisdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One component of a step's content: {"type":"text"|"button"|"input"|"radio"|"rating"|"group",
 * "id":1,"value":"", ...}. Groups hold their own "components"; radio and rating components keep a
 * selected index; input components keep their typed value.
 */
public class StepComponent {
    protected final JSONObject json;
    private final String type;
    private final long id;

    public StepComponent(JSONObject json) {
        this.json = json;
        type = json.optString("type");
        id = json.optLong("id");
    }

    /**
     * Builds the component of the JSON's type.
     */
    public static StepComponent fromJson(JSONObject json) {
        // Any other or missing type, including text, button and input, falls back to the plain
        // component.
        switch (json.optString("type")) {
            case "group":
                return new GroupComponent(json);
            case "radio":
            case "rating":
                return new SelectableComponent(json);
            default:
                return new StepComponent(json);
        }
    }

    public static List<StepComponent> listFromJson(JSONArray array) {
        List<StepComponent> components = new ArrayList<>();
        // A null array gives an empty list rather than null.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    components.add(fromJson(item));
                }
            }
        }
        return components;
    }

    public String getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public String getText() {
        // Prefers "text"; when it is absent "value" is used, and when both are missing the result
        // is an empty string.
        return json.optString("text", json.optString("value"));
    }

    public JSONObject getStyleJson() {
        return json.optJSONObject("style");
    }

    public JSONObject getJson() {
        return json;
    }
}
