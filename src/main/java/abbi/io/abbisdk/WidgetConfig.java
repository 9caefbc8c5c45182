package abbi.io.abbisdk;

import android.graphics.Color;

import org.json.JSONObject;

/**
 * The style of a promotion, step layer or component, from its "style" JSON:
 * {"value":"","position":"bottom","overlay":true,"text_size":14,"opacity":0.6,"text_color":"#222222",
 * "font":"Roboto","offset":0,"tooltip_offset":"10px","background_color":"#FFFFFF","background_alpha":"1",
 * "custom_background":false,"dimensions":"80%","choice_style":{..},"corner_radius":8,"color":"#338FFC",
 * "spotlight_shape":"rect","spotlight_padding":8,"overlay_color":"#000000","overlay_alpha":"0.7",
 * "touch_pass_through":false,"horizontal_padding":8,"vertical_padding":8,"highlight_color":"#338FFC",
 * "overlay_opacity":"0.7"}. Missing values read as null, 0 or false.
 */
public class WidgetConfig {
    private final JSONObject json;
    private String value;
    private String position;
    private String anchorGravity;
    private String labelGravity;

    public WidgetConfig(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
        value = optString("value");
        position = optString("position");
    }

    private String optString(String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }

    private Integer optInteger(String key) {
        return json.has(key) && !json.isNull(key) ? json.optInt(key) : null;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * "top" or "bottom" of the target.
     */
    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setAnchorGravity(String anchorGravity) {
        this.anchorGravity = anchorGravity;
    }

    public void setLabelGravity(String labelGravity) {
        this.labelGravity = labelGravity;
    }

    public boolean isOverlayEnabled() {
        return json.optBoolean("overlay", false);
    }

    /**
     * Text size in sp; 0 when not set.
     */
    public int getTextSize() {
        return json.optInt("text_size", 0);
    }

    /**
     * How much the screen behind is dimmed, 0 to 1; 0 when not set.
     */
    public double getOpacity() {
        return json.optDouble("opacity", 0);
    }

    /**
     * The parsed text color, or null.
     */
    public Integer getTextColor() {
        String color = optString("text_color");
        if (color == null || color.isEmpty()) {
            return null;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getFontName() {
        return optString("font");
    }

    /**
     * The tooltip's offset from its target, in pixels, or null.
     */
    public Integer getOffset() {
        return optInteger("offset");
    }

    /**
     * The offset as a dimension ("10px", "5%"), or null.
     */
    public String getTooltipOffset() {
        return optString("tooltip_offset");
    }

    public String getBackgroundColor() {
        return optString("background_color");
    }

    /**
     * Alpha 0 to 1 as text; "1" when not set.
     */
    public String getBackgroundAlpha() {
        String alpha = optString("background_alpha");
        return alpha == null ? "1" : alpha;
    }

    public boolean isCustomBackground() {
        return json.optBoolean("custom_background", false);
    }

    /**
     * Width as a dimension: "80%" or "300px".
     */
    public String getDimensions() {
        return optString("dimensions");
    }

    public ChoiceStyle getChoiceStyle() {
        JSONObject style = json.optJSONObject("choice_style");
        return style == null ? null : new ChoiceStyle(style);
    }

    public Integer getCornerRadius() {
        return optInteger("corner_radius");
    }

    public String getColor() {
        return optString("color");
    }

    public String getSpotlightShape() {
        return optString("spotlight_shape");
    }

    public int getSpotlightPadding() {
        return json.optInt("spotlight_padding", 0);
    }

    public String getOverlayColor() {
        return optString("overlay_color");
    }

    /**
     * Alpha 0 to 1 as text; "0.7" when not set.
     */
    public String getOverlayAlpha() {
        String alpha = optString("overlay_alpha");
        return alpha == null ? "0.7" : alpha;
    }

    public boolean isTouchPassThrough() {
        return json.optBoolean("touch_pass_through", false);
    }

    public Integer getHorizontalPadding() {
        return optInteger("horizontal_padding");
    }

    public Integer getVerticalPadding() {
        return optInteger("vertical_padding");
    }

    public String getHighlightColor() {
        return optString("highlight_color");
    }

    public String getOverlayOpacity() {
        return optString("overlay_opacity");
    }
}
