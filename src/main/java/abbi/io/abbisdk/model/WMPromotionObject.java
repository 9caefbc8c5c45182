package abbi.io.abbisdk.model;

import abbi.io.abbisdk.CampaignAction;
import abbi.io.abbisdk.PromotionConfig;
import abbi.io.abbisdk.PromotionEventsData;
import abbi.io.abbisdk.PromotionTypes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A campaign as the server sends it: {"id", "revision_id", "name", "type" (shoutout, walkthrough,
 * launcher, survey), "trigger" (static, happy_moment), "priority", "actions": [...]}. Walkthroughs
 * are {@link PromotionConfig}s; see {@link #fromJson(JSONObject)}.
 */
public class WMPromotionObject {
    protected final JSONObject json;
    private final long promotionId;
    private final long promotionRevisionId;
    private final String name;
    private final PromotionTypes.Cls cls;
    private final PromotionTypes.Trigger trigger;
    private final int priority;
    private final List<CampaignAction> actions = new ArrayList<>();
    private final PromotionEventsData promotionEventsData;
    private String lastCta;
    private long lastCtaId;
    private boolean impressionSent;

    public WMPromotionObject(JSONObject json) {
        this.json = json;
        promotionId = json.optLong("id");
        promotionRevisionId = json.optLong("revision_id");
        name = json.optString("name");
        cls = PromotionTypes.Cls.fromName(json.optString("type"));
        trigger = PromotionTypes.Trigger.fromName(json.optString("trigger"));
        priority = json.optInt("priority");
        promotionEventsData = new PromotionEventsData(json.optBoolean("skippable", true));
        JSONArray actionsJson = json.optJSONArray("actions");
        if (actionsJson != null) {
            for (int i = 0; i < actionsJson.length(); i++) {
                JSONObject action = actionsJson.optJSONObject(i);
                if (action != null) {
                    actions.add(new CampaignAction(action));
                }
            }
        }
    }

    /**
     * Builds the promotion of the JSON's type: a walkthrough becomes a PromotionConfig with its
     * steps.
     */
    public static WMPromotionObject fromJson(JSONObject json) {
        if (PromotionTypes.Cls.fromName(json.optString("type")) == PromotionTypes.Cls.WALKTHROUGH) {
            return new PromotionConfig(json);
        }
        return new WMPromotionObject(json);
    }

    public JSONObject getJson() {
        return json;
    }

    public long getPromotionId() {
        return promotionId;
    }

    public long getPromotionRevisionId() {
        return promotionRevisionId;
    }

    public String getName() {
        return name;
    }

    public PromotionTypes.Cls getCls() {
        return cls;
    }

    public PromotionTypes.Trigger getTrigger() {
        return trigger;
    }

    public int getPriority() {
        return priority;
    }

    public List<CampaignAction> getActions() {
        return actions;
    }

    public PromotionEventsData getPromotionEventsData() {
        return promotionEventsData;
    }

    public int getPromotionCount() {
        return promotionEventsData.getPlayCount();
    }

    public boolean isWalkthrough() {
        return cls == PromotionTypes.Cls.WALKTHROUGH;
    }

    public boolean isLauncher() {
        return cls == PromotionTypes.Cls.LAUNCHER;
    }

    public boolean isShoutout() {
        return cls == PromotionTypes.Cls.SHOUTOUT;
    }

    public boolean isNativeSurvey() {
        return cls == PromotionTypes.Cls.SURVEY;
    }

    /**
     * True for a walkthrough that is on one of its steps.
     */
    public boolean isCurrentStepWT() {
        return false;
    }

    public String getLastCta() {
        return lastCta;
    }

    public void setLastCta(String lastCta) {
        this.lastCta = lastCta;
    }

    public long getLastCtaId() {
        return lastCtaId;
    }

    public void setLastCtaId(long lastCtaId) {
        this.lastCtaId = lastCtaId;
    }

    public boolean wasImpressionSent() {
        return impressionSent;
    }

    public void setImpressionSent() {
        impressionSent = true;
    }

    @Override
    public String toString() {
        return cls.getName() + " " + promotionId + " (" + name + ")";
    }
}
