package abbi.io.abbisdk;

import org.json.JSONObject;

/**
 * A launcher: a promotion of type "launcher", content (as a step's) kept on screen at a position
 * given in percent of the screen, {"position":{"x":90,"y":80},"orientation":"horizontal"|"vertical"}.
 */
public class LauncherConfig extends ProgressStep {
    private final Double positionX;
    private final Double positionY;
    private final String orientation;

    public LauncherConfig(JSONObject json) {
        super(json);
        JSONObject position = json.optJSONObject("position");
        positionX = position != null && position.has("x") ? position.optDouble("x") : null;
        positionY = position != null && position.has("y") ? position.optDouble("y") : null;
        orientation = json.optString("orientation", null);
    }

    /**
     * Null when the launcher has no position.
     */
    public Double getPositionX() {
        return positionX;
    }

    public Double getPositionY() {
        return positionY;
    }

    public String getOrientation() {
        return orientation;
    }
}
