package abbi.io.abbisdk;

import java.util.List;

import org.json.JSONObject;

/**
 * A group of a step's components shown together, e.g. one tooltip: {"components":[...]}.
 */
public class ComponentGroup {
    private final List<StepComponent> components;

    public ComponentGroup(JSONObject json) {
        components = StepComponent.listFromJson(json.optJSONArray("components"));
    }

    public List<StepComponent> getComponents() {
        return components;
    }
}
