/*
 * Builds a group step component, reading the shared step fields in the base constructor and its
 * children from the JSON "components" array.
 */
package abbi.io.abbisdk;

import java.util.List;

import org.json.JSONObject;

/**
 * A "group" component, holding other components.
 */
public class GroupComponent extends StepComponent {
    private final List<StepComponent> components;

    public GroupComponent(JSONObject json) {
        super(json);
        components = StepComponent.listFromJson(json.optJSONArray("components"));
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<StepComponent> getComponents() {
        return components;
    }
}
