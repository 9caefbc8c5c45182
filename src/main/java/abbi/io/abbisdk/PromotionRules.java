package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;

import org.json.JSONObject;

/**
 * Whether a promotion may be presented now: the SDK runs and is not locked, the promotion is
 * loaded, was not presented this session and is not filtered out by a preview, the user did not answer "never", a "maybe later"
 * answer has expired, and its frequency ({"frequency":{"interval":2,"period":"days"}}) allows it.
 */
public class PromotionRules {
    private static PromotionRules instance;

    public static synchronized PromotionRules getInstance() {
        if (instance == null) {
            instance = new PromotionRules();
        }
        return instance;
    }

    public boolean canPresent(long promotionId) {
        if (!SdkController.getInstance().isActive() || CampaignManager.getInstance().isLocked()) {
            return false;
        }
        CampaignManager.CampaignStore store = CampaignManager.getInstance().getCampaignStore();
        WMPromotionObject promotion = store == null ? null : store.findById(promotionId);
        if (promotion == null || store.wasPresented(promotionId)
                || CampaignManager.getInstance().getFilterHandler().isPromotionFiltered(promotionId)) {
            return false;
        }

        UserSettings.TriggerRecord last = UserSettings.getInstance().getTriggerMap().get(promotionId);
        if (last != null) {
            if ("abbi://never".equals(last.getAction())) {
                return false;
            }
            if ("abbi://maybe".equals(last.getAction()) && !PeriodUtils.isMaybeExpired(promotionId)) {
                return false;
            }
            JSONObject frequency = promotion.getJson().optJSONObject("frequency");
            if (frequency != null && !PeriodUtils.isPeriodPassed(promotionId, frequency.optInt("interval"), frequency.optString("period"))) {
                return false;
            }
        }
        return true;
    }
}
