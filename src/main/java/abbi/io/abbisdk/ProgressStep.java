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
 * "components":[...],"groups":[{"components":[...]}],"layers":[{StepData}...],"animation":{..},
 * "style":{WidgetConfig},"widget":{WidgetConfig},"tooltip_mode":false,"click_action":"abbi://next",
 * "dismiss_on_target":false,"wait_for_timeout":false,"change_type":0,"grouped":false,
 * "marker":"highlight"|"grey"|"arrow","highlighted":true}.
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
    private final List<StepData> stepDataList = new ArrayList<>();
    private final AnimationConfig animationConfig;
    private final JSONObject styleJson;
    private final JSONObject widgetJson;
    private final boolean tooltipMode;
    private final String clickAction;
    private final boolean dismissed;
    private final boolean waitForTimeout;
    private final int changeType;
    private final boolean grouped;
    private final String marker;
    private final boolean highlighted;
    private boolean autoPause;
    private boolean editable = true;
    private int mode;
    private WalkthroughElement element;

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
        JSONArray layers = json.optJSONArray("layers");
        if (layers != null) {
            for (int i = 0; i < layers.length(); i++) {
                JSONObject layer = layers.optJSONObject(i);
                if (layer != null) {
                    stepDataList.add(new StepData(layer));
                }
            }
        }
        JSONObject animation = json.optJSONObject("animation");
        animationConfig = animation == null ? null : new AnimationConfig(animation);
        styleJson = json.optJSONObject("style");
        widgetJson = json.optJSONObject("widget");
        tooltipMode = json.optBoolean("tooltip_mode");
        clickAction = emptyToNull(json.optString("click_action"));
        dismissed = json.optBoolean("dismiss_on_target");
        waitForTimeout = json.optBoolean("wait_for_timeout");
        changeType = json.optInt("change_type");
        grouped = json.optBoolean("grouped");
        marker = json.optString("marker");
        highlighted = json.optBoolean("highlighted", true);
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

    /**
     * A step made in power mode from a captured element: the template step's content, pointed at
     * the captured element and named by its label, inserted with the given method (1 replace,
     * 2 add before, 3 add after).
     */
    public ProgressStep(ProgressStep template, WalkthroughElement captured, String label, int insertMethod) {
        this(withTarget(template.getJson(), captured, label));
        this.element = captured;
        this.mode = insertMethod;
    }

    private static JSONObject withTarget(JSONObject template, WalkthroughElement captured, String label) {
        try {
            JSONObject json = new JSONObject(template.toString());
            json.put("name", label);
            JSONObject settings = json.optJSONObject("settings");
            if (settings == null) {
                settings = new JSONObject();
                json.put("settings", settings);
            }
            JSONObject target = new JSONObject();
            target.put("name", label);
            if (captured != null && captured.getElement() != null) {
                target.put("element", captured.getElement().toJson());
            }
            settings.put("element", target);
            return json;
        } catch (Exception e) {
            Logger2.error(e);
            return template;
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

    /**
     * The step's layers in drawing order (mask, tooltip, promotion), from "layers".
     */
    public List<StepData> getStepDataList() {
        return stepDataList;
    }

    /**
     * Null when the step has no animation of its own.
     */
    public AnimationConfig getAnimationConfig() {
        return animationConfig;
    }

    public JSONObject getStyleJson() {
        return styleJson;
    }

    public JSONObject getWidgetJson() {
        return widgetJson;
    }

    /**
     * Shown as a tooltip next to its target rather than as a bubble.
     */
    public boolean isTooltipMode() {
        return tooltipMode;
    }

    /**
     * The CTA run by a tap on the step's overlay, or null.
     */
    public String getClickAction() {
        return clickAction;
    }

    /**
     * A step dismissed by a tap on its target: that tap shows the tooltip instead of reaching the
     * app.
     */
    public boolean isDismissed() {
        return dismissed;
    }

    // Preview and edit (power mode) state.

    /**
     * A wait step that moves on after its delay rather than on an element.
     */
    public boolean isWaitForTimeout() {
        return waitForTimeout;
    }

    /**
     * What an edit changed in the step: 0 nothing, 1 text, 2 target, 3 position.
     */
    public int getChangeType() {
        return changeType;
    }

    /**
     * Grouped steps are drawn joined in the progress tracker.
     */
    public boolean isGrouped() {
        return grouped;
    }

    public boolean hasHighlightDot() {
        return "highlight".equals(marker);
    }

    public boolean hasGreyDot() {
        return "grey".equals(marker);
    }

    public boolean hasArrowMarker() {
        return "arrow".equals(marker);
    }

    /**
     * The progress tracker's cell state: 2 viewed, 1 shown now, 0 not yet.
     */
    public int getState() {
        if (getPromotionEventsData().isStepViewed()) {
            return 2;
        }
        return isWalkthroughActive() ? 1 : 0;
    }

    /**
     * Whether the step highlights its target.
     */
    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean hasTarget() {
        return settings.getPageElement().isDefined();
    }

    /**
     * True once the step's element was found on screen.
     */
    public boolean isTargetFound() {
        ViewFinder finder = settings.getClickedElement().getViewFinder();
        return finder != null && finder.getViewState() == 0;
    }

    /**
     * True when the step was left as skippable.
     */
    public boolean isSkipped() {
        return getPromotionEventsData().getSkipState() == SdkConsts.SkipState.SKIPPABLE;
    }

    /**
     * In a preview, an automated step waits for the user instead of running.
     */
    public void setAutoPause(boolean autoPause) {
        this.autoPause = autoPause;
    }

    public boolean isAutoPause() {
        return autoPause;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * How a captured step is inserted into the walkthrough; 0 while unedited.
     */
    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * The captured element a power-mode step was made from; null for steps from the server.
     */
    public WalkthroughElement getElement() {
        return element;
    }

    /**
     * True while this step is the current step of the walkthrough being played.
     */
    public boolean isWalkthroughActive() {
        WMPromotionObject last = PromotionManager.getInstance().getLastPromotion();
        return last instanceof PromotionConfig && ((PromotionConfig) last).getCurrentStep() == this;
    }
}
