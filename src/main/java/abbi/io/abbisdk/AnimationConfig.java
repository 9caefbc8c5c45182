package abbi.io.abbisdk;

import org.json.JSONObject;

/**
 * How a promotion animates in and out: {"type":"fade"|"slide"|"scale","duration":300}. A null
 * type and a 0 duration leave the defaults.
 */
public class AnimationConfig {
    private final String type;
    private final long duration;

    public AnimationConfig(JSONObject json) {
        type = json.optString("type", null);
        duration = json.optLong("duration", 0);
    }

    public String getType() {
        return type;
    }

    public long getDuration() {
        return duration;
    }
}
