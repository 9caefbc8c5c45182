package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;

/**
 * The layer of promotions shown over the app: hides or removes what is shown and queues the
 * next promotion to show, which the next decide cycle of {@link PromotionManager} starts.
 */
public class OverlayManager {
    private static OverlayManager instance;

    public static synchronized OverlayManager getInstance() {
        if (instance == null) {
            instance = new OverlayManager();
        }
        return instance;
    }

    /**
     * Removes the shown promotion and stops its walkthrough.
     */
    public static void clearOverlay() {
        PromotionManager.getInstance().clearPromotion();
    }

    /**
     * Removes the shown promotion and forgets any queued one.
     */
    public static void reset() {
        clearOverlay();
        getInstance().clearPending();
    }

    /**
     * Takes the shown widget off the screen.
     */
    public void hide() {
        PromotionManager.getInstance().dismissWidget(true);
    }

    public void dismissCurrent() {
        PromotionManager.getInstance().dismissWidget(true);
    }

    public void removeAll() {
        CampaignManager.getInstance().dismissAll();
    }

    public void clearPending() {
        PromotionManager.getInstance().clearDeferred();
    }

    /**
     * Queues the promotion to start with the given trigger.
     */
    public void show(WMPromotionObject promotion, PromotionEventsData.PromotionEventsHolder trigger) {
        PromotionManager.getInstance().startPending(promotion.getPromotionId(), trigger, 0L, null, null);
        IdleTimer.getInstance().scheduleDecide();
    }

    /**
     * Queues the promotion with the id to start at the step, as started from the campaign
     * sourceId of the class source.
     */
    public void showPromotion(long promotionId, PromotionEventsData.PromotionEventsHolder trigger, long sourceId, String source, int stepId) {
        WMPromotionObject promotion = CampaignManager.getInstance().findById(promotionId);
        if (promotion != null) {
            promotion.getPromotionEventsData().setTriggeringCampaignId(sourceId);
            promotion.getPromotionEventsData().setTriggerSource(source);
        }
        PromotionManager.getInstance().startPending(promotionId, trigger, sourceId, null, stepId);
        IdleTimer.getInstance().scheduleDecide();
    }
}
