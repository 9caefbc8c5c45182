package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One step of a walkthrough. JSON: {"id":11,"name":"Bet button","type":0,"content_type":1,
 * "display_type":1,"delay":0,"location_type":0,"automate":false,"disabled":false,"wave":false,
 * "skippable":true,"condition":"","window_type":"","popup_id":"","tour_id":"",
 * "data_actions":[...],"cta":{CtaEvent},"settings":{StepSettings},"data":{StepData},
 * "components":[...],"groups":[{"components":[...]}]}.
 * type picks the handler that plays it: 0 and 1 wait for their element, 2 for a popup, 3 for a
 * pause, 4 runs data actions.
 */
public class ProgressStep extends WMPromotionObject {
    private final int type;
    private final int contentType;
    private final int displayType;
    private final long delay;
    private final int locationType;
    private final boolean automate;
    private final boolean disabled;
    private final boolean wave;
    private final boolean skippable;
    private final String condition;
    private final String windowType;
    private final String popupId;
    private final String tourId;
    private final JSONArray dataActions;
    private final CtaEvent cta;
    private final StepSettings settings;
    private final StepData stepData;
    private final List<StepComponent> components;
    private final List<ComponentGroup> componentGroups = new ArrayList<>();

    public ProgressStep(JSONObject json) {
        super(json);
        type = json.optInt("type");
        contentType = json.optInt("content_type", type);
        displayType = json.optInt("display_type", 1);
        delay = json.optLong("delay");
        locationType = json.optInt("location_type");
        automate = json.optBoolean("automate");
        disabled = json.optBoolean("disabled");
        wave = json.optBoolean("wave");
        skippable = json.optBoolean("skippable", true);
        condition = emptyToNull(json.optString("condition"));
        windowType = emptyToNull(json.optString("window_type"));
        popupId = json.optString("popup_id");
        tourId = json.optString("tour_id");
        JSONArray actions = json.optJSONArray("data_actions");
        dataActions = actions == null ? new JSONArray() : actions;
        CtaEvent parsedCta = CtaEvent.fromJson(json.optJSONObject("cta"));
        cta = parsedCta != null ? parsedCta : new CtaEvent(0, "abbi://next");
        settings = new StepSettings(json.optJSONObject("settings"));
        stepData = new StepData(json.optJSONObject("data"));
        components = StepComponent.listFromJson(json.optJSONArray("components"));
        JSONArray groups = json.optJSONArray("groups");
        if (groups != null) {
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.optJSONObject(i);
                if (group != null) {
                    componentGroups.add(new ComponentGroup(group));
                }
            }
        }
    }

    private static String emptyToNull(String value) {
        return value == null || value.isEmpty() ? null : value;
    }

    public int getType() {
        return type;
    }

    public int getContentType() {
        return contentType;
    }

    /**
     * 0 shows the step as a Spotlight, 1 as a walkthrough bubble, 2 as a full view.
     */
    public int getDisplayType() {
        return displayType;
    }

    public long getDelay() {
        return delay;
    }

    public int getLocationType() {
        return locationType;
    }

    public boolean isAutomate() {
        return automate;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean hasWave() {
        return wave;
    }

    public boolean isSkippable() {
        return skippable;
    }

    public String getCondition() {
        return condition;
    }

    public boolean hasScreenCondition() {
        return stepData.getScreen() != null;
    }

    public boolean hasWindowType() {
        return windowType != null;
    }

    public String getPopupId() {
        return popupId;
    }

    public String getTourId() {
        return tourId;
    }

    public JSONArray getDataActions() {
        return dataActions;
    }

    public CtaEvent getCta() {
        return cta;
    }

    public StepSettings getSettings() {
        return settings;
    }

    public StepData getStepData() {
        return stepData;
    }

    public List<StepComponent> getComponents() {
        return components;
    }

    public List<ComponentGroup> getComponentGroups() {
        return componentGroups;
    }
}
