/*
 * Wraps one component group's JSON. The component list is parsed once, at construction, while the
 * style is looked up again on each call.
 */
package abbi.io.abbisdk;

import java.util.List;

import org.json.JSONObject;

/**
 * A group of a step's components shown together, e.g. one tooltip:
 * {"components":[...],"style":{WidgetConfig}}.
 */
public class ComponentGroup {
    private final JSONObject json;
    private final List<StepComponent> components;

    public ComponentGroup(JSONObject json) {
        this.json = json;
        components = StepComponent.listFromJson(json.optJSONArray("components"));
    }

    public JSONObject getJson() {
        return json;
    }

    /**
     * Returns null when "style" is absent or is not a JSON object, since optJSONObject reads it
     * from the kept JSON.
     */
    public JSONObject getStyleJson() {
        return json.optJSONObject("style");
    }

    public List<StepComponent> getComponents() {
        return components;
    }
}
