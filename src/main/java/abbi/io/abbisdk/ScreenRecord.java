/*
 * Parses one captured screen from its JSON and exposes its name and activity class name.
 */
package abbi.io.abbisdk;

import org.json.JSONObject;

/**
 * A captured screen of the app: {"id":"s1","name":"Home","activity":"x.MainActivity"}.
 */
public class ScreenRecord {
    private final String id;
    private final String name;
    private final String activityName;

    public ScreenRecord(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        // An absent "activity" gives null here, while a missing id or name gives an empty string.
        activityName = json.optString("activity", null);
    }

    public String getName() {
        return name;
    }

    public String getActivityName() {
        return activityName;
    }
}
