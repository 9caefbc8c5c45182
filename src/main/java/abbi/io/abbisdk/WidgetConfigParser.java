package abbi.io.abbisdk;

import org.json.JSONObject;

/**
 * Reads a style JSON into a {@link WidgetConfig}; a null JSON gives the default style.
 */
public class WidgetConfigParser {

    public static WidgetConfig parse(JSONObject json) {
        return new WidgetConfig(json);
    }
}
