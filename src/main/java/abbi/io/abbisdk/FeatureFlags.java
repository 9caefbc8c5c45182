package abbi.io.abbisdk;

/**
 * Features the server turns on or off for the app, read from the settings
 * ({"features":{"overlay_tap":true}}).
 */
public class FeatureFlags {

    /**
     * Whether a tap on a step's overlay runs the step's click action.
     */
    public static boolean isOverlayTapEnabled() {
        org.json.JSONObject features = ConfigStore.getInstance().get("features");
        return features != null && features.optBoolean("overlay_tap", false);
    }
}
