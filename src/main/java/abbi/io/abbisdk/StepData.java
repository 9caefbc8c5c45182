package abbi.io.abbisdk;

import org.json.JSONObject;

/**
 * What a step shows and does: its component type, its CTA, where it is displayed and the element
 * action it waits for. JSON: {"type":"tooltip","index":0,"cta":"abbi://wt/step","cta_id":1,
 * "screen":"MainActivity","display":{"overlay":false},"action":{"target":{PageElement}}}.
 */
public class StepData {

    public enum ComponentType {
        COMPONENT_TYPE_TOOLTIP,
        COMPONENT_TYPE_PROMOTION,
        COMPONENT_TYPE_MASK;

        static ComponentType fromName(String name) {
            // Any name other than "promotion" or "mask", including the empty string optString
            // gives for a missing field, maps to the tooltip type.
            switch (name) {
                case "promotion":
                    return COMPONENT_TYPE_PROMOTION;
                case "mask":
                    return COMPONENT_TYPE_MASK;
                default:
                    return COMPONENT_TYPE_TOOLTIP;
            }
        }
    }

    private final ComponentType type;
    private final int index;
    private final String cta;
    private final long ctaId;
    private final String screen;
    private final DisplaySettings displaySettings;
    private final Action action;

    public StepData(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        type = ComponentType.fromName(json.optString("type"));
        index = json.optInt("index");
        cta = json.optString("cta", "abbi://wt/step");
        ctaId = json.optLong("cta_id");
        // With a null fallback, a missing "screen" stays null, which isScreenMatched treats as no
        // match.
        screen = json.optString("screen", null);
        // The display holder is built even when "display" is absent, so getDisplaySettings is
        // never null; in that case it reports no overlay.
        displaySettings = new DisplaySettings(json.optJSONObject("display"));
        JSONObject actionJson = json.optJSONObject("action");
        // Without an "action" object getAction returns null, and an action without a "target" has
        // a null target.
        action = actionJson == null ? null : new Action(actionJson);
    }

    public ComponentType getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    public String getCta() {
        return cta;
    }

    public long getCtaId() {
        return ctaId;
    }

    public String getScreen() {
        return screen;
    }

    public DisplaySettings getDisplaySettings() {
        return displaySettings;
    }

    public Action getAction() {
        return action;
    }

    /**
     * True when the step names a screen and it is the one now shown.
     */
    public boolean isScreenMatched() {
        // Calling equals on the stored screen keeps a null current screen from throwing.
        return screen != null && screen.equals(EventTracker.getInstance().getCurrentScreen());
    }

    public static class DisplaySettings {
        private final boolean overlay;

        DisplaySettings(JSONObject json) {
            overlay = json != null && json.optBoolean("overlay");
        }

        /**
         * Overlay steps are drawn in the SDK's own window (Spotlight); others in the activity.
         */
        public boolean isOverlay() {
            return overlay;
        }
    }

    public static class Action {
        private final PageElement target;

        Action(JSONObject json) {
            JSONObject targetJson = json.optJSONObject("target");
            target = targetJson == null ? null : new PageElement(targetJson);
        }

        public PageElement getTarget() {
            return target;
        }
    }
}
