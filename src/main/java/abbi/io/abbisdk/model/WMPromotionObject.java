package abbi.io.abbisdk.model;

import abbi.io.abbisdk.CampaignAction;
import abbi.io.abbisdk.CampaignManager;
import abbi.io.abbisdk.LauncherConfig;
import abbi.io.abbisdk.ProgressStep;
import abbi.io.abbisdk.PromotionConfig;
import abbi.io.abbisdk.PromotionEventsData;
import abbi.io.abbisdk.PromotionManager;
import abbi.io.abbisdk.PromotionTypes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A campaign as the server sends it: {"id", "revision_id", "name", "type" (shoutout, walkthrough,
 * launcher, survey), "trigger" (static, happy_moment), "priority", "actions": [...]}. Walkthroughs
 * are {@link PromotionConfig}s, other promotions {@link ProgressStep}s with the same content
 * fields as a step; see {@link #fromJson(JSONObject)}.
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
     * steps; every other promotion is one piece of content, shown as a step is (a ProgressStep),
     * a launcher a LauncherConfig.
     */
    public static WMPromotionObject fromJson(JSONObject json) {
        PromotionTypes.Cls cls = PromotionTypes.Cls.fromName(json.optString("type"));
        if (cls == PromotionTypes.Cls.WALKTHROUGH) {
            return new PromotionConfig(json);
        }
        if (cls == PromotionTypes.Cls.LAUNCHER) {
            return new LauncherConfig(json);
        }
        return new ProgressStep(json);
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

    /**
     * Whether screen readers should move to the promotion when it shows; null leaves it to the
     * app's settings.
     */
    public Boolean getIsRequestAccessibilityFocus() {
        return json.has("accessibility_focus") ? json.optBoolean("accessibility_focus") : null;
    }

    /**
     * 0 without a post action, 1 for a SAFE_START, 2 for a CLIENT_CALLBACK (the first one wins).
     */
    public int getPostActionType() {
        for (CampaignAction action : actions) {
            if ("post_action".equals(action.getType())) {
                if ("SAFE_START".equals(action.getName())) {
                    return 1;
                }
                if ("CLIENT_CALLBACK".equals(action.getName())) {
                    return 2;
                }
            }
        }
        return 0;
    }

    /**
     * Only walkthroughs have automated steps.
     */
    public boolean isCampaignHasAutoSteps() {
        return false;
    }

    /**
     * True while this promotion is the one shown.
     */
    public boolean isActive() {
        return PromotionManager.getInstance().getLastPromotion() == this
                || CampaignManager.getInstance().getActivePromotion() == this;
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
