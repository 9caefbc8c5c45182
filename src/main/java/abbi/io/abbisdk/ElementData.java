package abbi.io.abbisdk;

import android.graphics.RectF;

import org.json.JSONObject;

/**
 * A web page element found by the JS bridge: its id, its selector and path in the page, a description, the
 * page URL and its on-screen rectangle. JSON: {"id":"e1","type":0,"step_id":"s1","selector":"#buy",
 * "path":"html>body>button","description":"Buy","page_url":"https://...","rect":{"left":0,"top":0,
 * "right":100,"bottom":40},"target_rect":{..},"keyboard_input":false,"spotlight":false,"status":0}.
 * Type 0 is a found element.
 */
public class ElementData {
    private final JSONObject json;
    private final String id;
    private final int type;
    private final String stepId;
    private final String selector;
    private final String path;
    private final String description;
    private final String pageUrl;
    private final RectF bounds;
    private RectF targetRect;
    private final boolean keyboardInput;
    private final boolean spotlightEnabled;
    private final int status;

    public ElementData(JSONObject json) {
        this.json = json;
        id = json.optString("id");
        type = json.optInt("type");
        stepId = json.optString("step_id");
        selector = json.optString("selector");
        path = json.optString("path");
        description = json.optString("description");
        pageUrl = json.optString("page_url");
        JSONObject rect = json.optJSONObject("rect");
        bounds = rect == null ? new RectF() : new RectF((float) rect.optDouble("left", 0), (float) rect.optDouble("top", 0),
                (float) rect.optDouble("right", 0), (float) rect.optDouble("bottom", 0));
        JSONObject target = json.optJSONObject("target_rect");
        targetRect = target == null ? new RectF(bounds) : new RectF((float) target.optDouble("left", 0), (float) target.optDouble("top", 0),
                (float) target.optDouble("right", 0), (float) target.optDouble("bottom", 0));
        keyboardInput = json.optBoolean("keyboard_input");
        spotlightEnabled = json.optBoolean("spotlight");
        status = json.optInt("status");
    }

    public JSONObject toJson() {
        return json;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getStepId() {
        return stepId;
    }

    public String getSelector() {
        return selector;
    }

    public String getPath() {
        return path;
    }

    public String getDescription() {
        return description;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    /**
     * The element's rectangle on screen, in pixels.
     */
    public RectF getBounds() {
        return bounds;
    }

    public RectF getShapeRect() {
        return bounds;
    }

    public RectF getRect() {
        return bounds;
    }

    /**
     * The area a step points at; the element's rectangle unless "target_rect" names another.
     */
    public RectF getTargetRect() {
        return targetRect;
    }

    /**
     * The page reported the element's area anew.
     */
    public void setTargetRect(RectF targetRect) {
        this.targetRect = targetRect;
    }

    /**
     * True for an input the user types into.
     */
    public boolean hasKeyboardInput() {
        return keyboardInput;
    }

    public boolean isSpotlightEnabled() {
        return spotlightEnabled;
    }

    /**
     * 0 when the page found the element shown; other values say it is missing or hidden.
     */
    public int getStatus() {
        return status;
    }
}
