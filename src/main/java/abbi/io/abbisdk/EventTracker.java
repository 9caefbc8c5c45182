/*
 * Collects analytics events and posts them in batches to the stats endpoint. The instance keeps
 * one queue: queueEvent adds an event and posts the whole queue once it reaches MAX_QUEUED, while
 * sendEvent adds its event and posts everything queued right away. Before an event is queued,
 * stamp adds the common payload fields, the type and the current screen. The static helpers build
 * step, slide and promotion events and add the promotion's id, trigger, linking and sequence data.
 * sendEventRecord posts promotion clicks at once and queues the rest, the private static sendEvent
 * always posts at once, and promotion clicks also update counts in UserSettings.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventTracker {
    /**
     * Queued events are sent together once this many wait, or with the next immediate event.
     */
    private static final int MAX_QUEUED = 10;
    private static EventTracker instance;

    /**
     * Shared by sendEvent and queueEvent and only touched under the instance lock. Batches are
     * copied out before posting, so the network call runs outside the lock.
     */
    private final List<JSONObject> queue = new ArrayList<>();
    /**
     * Ids, as strings, of walkthroughs that have had at least one step impression queued; nothing
     * here ever clears it.
     */
    private final Set<String> trackedWalkthroughs = new HashSet<>();
    private String currentScreen;

    /**
     * The kinds of analytics events, sent as their "type".
     */
    public enum EventType {
        PROMO_IMP("promo_imp"),
        PROMO_CLK("promo_clk"),
        STEP_IMP("step_imp"),
        STEP_CLK("step_clk");

        private final String value;

        EventType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    public ConfigStore getConfig() {
        return ConfigStore.getInstance();
    }

    /**
     * Records the screen now shown: the activity's canonical class name.
     */
    public synchronized void track(Activity activity) {
        if (activity != null) {
            // getCanonicalName gives null for anonymous or local activity classes, so the screen
            // can become null.
            currentScreen = activity.getClass().getCanonicalName();
        }
    }

    public synchronized String getCurrentScreen() {
        return currentScreen;
    }

    /**
     * What is known about where the user is: {"screen":..,"session_id":..,"user_id":..,"ts":..}.
     */
    public JSONObject getData() {
        // Starts from SdkState's event payload and sets its screen field. If the put fails, the
        // error is logged and the payload is returned without the screen.
        JSONObject data = SdkState.getInstance().createEventPayload();
        try {
            data.put("screen", getCurrentScreen());
        } catch (Exception e) {
            Logger2.error(e);
        }
        return data;
    }

    /**
     * A popup step may show while a popup window (a dialog) is open over the screen its id names,
     * or over any screen for the id "*".
     */
    public boolean isPopupAllowed(String popupId) {
        // More than one view root counts as a dialog open over the activity. popupId must be
        // non-null, since only the "*" comparison is null-safe.
        return ActivityTracker2.getInstance().getViewRootCount() > 1
                && ("*".equals(popupId) || popupId.equals(getCurrentScreen()));
    }

    /**
     * The id of the walkthrough last started, or null.
     */
    public String currentWalkthroughId() {
        WMPromotionObject last = PromotionManager.getInstance().getLastPromotion();
        // Also null when the last promotion is not a walkthrough.
        return last != null && last.isWalkthrough() ? String.valueOf(last.getPromotionId()) : null;
    }

    /**
     * True once a step impression of the walkthrough was recorded.
     */
    public synchronized boolean isTracked(String walkthroughId) {
        return walkthroughId != null && trackedWalkthroughs.contains(walkthroughId);
    }

    /**
     * Sends the event now, together with any queued ones.
     */
    public void sendEvent(EventType type, JSONObject event) {
        // The new event goes last in the batch, after any older queued ones; with 3 events queued,
        // the post carries 4.
        List<JSONObject> batch;
        synchronized (this) {
            queue.add(stamp(type, event));
            batch = new ArrayList<>(queue);
            queue.clear();
        }
        post(batch);
    }

    /**
     * Queues the event; the queue is sent when full or with the next sent event.
     */
    public void queueEvent(EventType type, JSONObject event) {
        List<JSONObject> batch = null;
        synchronized (this) {
            // Only step impressions mark their walkthrough as tracked. The id comes from the
            // event's promotion_id, and a missing value becomes "0" through optLong.
            if (type == EventType.STEP_IMP) {
                trackedWalkthroughs.add(String.valueOf(event.optLong("promotion_id")));
            }
            queue.add(stamp(type, event));
            // With MAX_QUEUED at 10, the tenth queued event triggers a post of all ten and empties
            // the queue.
            if (queue.size() >= MAX_QUEUED) {
                batch = new ArrayList<>(queue);
                queue.clear();
            }
        }
        if (batch != null) {
            post(batch);
        }
    }

    /**
     * Changes the given event in place and returns it. Common payload fields are copied only where
     * the event has no value of its own, while type and screen always overwrite. If a put fails
     * partway, the error is logged and the event goes on with whatever fields it has by then.
     */
    private JSONObject stamp(EventType type, JSONObject event) {
        try {
            JSONObject common = SdkState.getInstance().createEventPayload();
            Iterator<String> keys = common.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!event.has(key)) {
                    event.put(key, common.get(key));
                }
            }
            event.put("type", type.getValue());
            event.put("screen", getCurrentScreen());
        } catch (Exception e) {
            Logger2.error(e);
        }
        return event;
    }

    /**
     * POST <stats>events with {"events":[...]}.
     */
    private void post(List<JSONObject> batch) {
        // Wraps the batch as an events array and posts it to the stats URL plus "events". The
        // callbacks only log, and the batch is never put back in the queue.
        try {
            JSONObject payload = new JSONObject();
            payload.put("events", new JSONArray(batch));
            ApiClient client = new ApiClient();
            client.post(payload, client.getStatsUrl() + "events", new ResponseCallback() {
                @Override
                public void onResponse(JSONObject result) {
                    Logger2.debug("Sending %s events failed", batch.size());
                }

                @Override
                public void onResponse(JSONObject result, Map<String, List<String>> headers) {
                    Logger2.debug("Sent %s events", batch.size());
                }
            });
        } catch (Exception e) {
            Logger2.error(e);
        }
    }
    /**
     * Maps a step's numeric content type to the name sent in events; unknown codes give an empty
     * string.
     */
    private static String contentTypeName(int contentType) {
        switch (contentType) {
            case 0:
                return "Spotlight";
            case 1:
                return "Balloon";
            case 2:
                return "popup-step";
            case 3:
                return "wait";
            case 4:
                return "wm-data";
            default:
                return "";
        }
    }

    /**
     * Indices are positions in the config's step list. A prevStep that is null or not in the list
     * gives -1 through indexOf, as on the first step.
     */
    static void sendStepImpression(PromotionConfig currentConfig, ProgressStep step, ProgressStep prevStep) {
        try {
            JSONObject event = new JSONObject();
            event.put("step_idx", currentConfig.getSteps().indexOf(step));
            event.put("prev_step_idx", currentConfig.getSteps().indexOf(prevStep));
            event.put("content_type", contentTypeName(step.getContentType()));
            event.put("play_reason", step.getPromotionEventsData().getPlayReason());
            event.put("play_count", step.getPromotionEventsData().getPlayCount());

            sendEventRecord(currentConfig, event, EventTracker.EventType.STEP_IMP);
        } catch (Exception e) {
            Logger2.error(e);
        }
    }

    /**
     * clickReason is passed through as clk_reason. If the step has no CTA, the resulting exception
     * is logged and no event is sent.
     */
    static void sendStepClick(PromotionConfig currentConfig, ProgressStep step, ProgressStep prevStep, int clickReason) {
        try {
            JSONObject event = new JSONObject();
            event.put("clk_type", step.getCta().getClickType());
            event.put("cta_id", step.getCta().getCtaId());
            event.put("step_idx", currentConfig.getSteps().indexOf(step));
            event.put("prev_step_idx", currentConfig.getSteps().indexOf(prevStep));
            event.put("clk_reason", clickReason);
            event.put("content_type", contentTypeName(step.getContentType()));
            event.put("play_reason", step.getPromotionEventsData().getPlayReason());
            event.put("play_count", step.getPromotionEventsData().getPlayCount());

            sendEventRecord(currentConfig, event, EventTracker.EventType.STEP_CLK);
        } catch (Exception e) {
            Logger2.error(e);
        }
    }

    static void sendPromoClick(PromotionConfig currentPromotion, String clickType) {
        try {
            JSONObject event = new JSONObject();
            Map<String, Object> attributes = SdkState.getInstance().getAttributes().toMap();
            event.put("clk_type", clickType);
            event.put("content_type", currentPromotion.getCls().getName());
            event.put("play_count", currentPromotion.getPromotionCount());
            event.put("__attributes__", new JSONObject(attributes));

            // Posted at once, because sendEventRecord never queues PROMO_CLK; the count update
            // runs only after the event is handed off.
            sendEventRecord(currentPromotion, event, EventTracker.EventType.PROMO_CLK);
            updateEventCounts((WMPromotionObject)currentPromotion, clickType);
        } catch (Exception e) {
            Logger2.error(e);
        }
    }

    static void sendPromoImpression(WMPromotionObject promotion) {
        try {
            JSONObject event = new JSONObject();

            // Impressions go through the private sendEvent, so they post at once and carry only
            // the promotion fields it adds.
            sendEvent(promotion, event, EventTracker.EventType.PROMO_IMP);
        } catch (Exception e) {
            Logger2.error(e);
        }
    }

    static void sendPromoClickWithCta(WMPromotionObject currentPromotion, long ctaId, String ctaClickType) {
        try {
            JSONObject event = new JSONObject();
            event.put("clk_type", ctaClickType);
            event.put("cta_id", ctaId);

            sendEvent(currentPromotion, event, EventTracker.EventType.PROMO_CLK);
            updateEventCounts(currentPromotion, ctaClickType);
        } catch (Exception e) {
            Logger2.error(e);
        }
    }

    /**
     * Step indices are added only for walkthroughs, with -1 standing for a null index. The
     * impression is queued as STEP_IMP.
     */
    static void sendSlideImpression(WMPromotionObject wmPromotionObject, Integer newIndex, Integer oldIndex, int subSequenceId, int previousSubSequenceId, int playCount) {
        try {
            JSONObject event = new JSONObject();
            if (wmPromotionObject.isWalkthrough()) {
                int newIndexInt = newIndex != null ? newIndex : -1;
                int oldIndexInt = oldIndex != null ? oldIndex : -1;
                event.put("step_idx", newIndexInt);
                event.put("prev_step_idx", oldIndexInt);
            }

            event.put("sub_sequence_id", subSequenceId);
            event.put("prev_sub_sequence_id", previousSubSequenceId);
            event.put("content_type", "slide");
            event.put("play_count", playCount);
            sendEventRecord(wmPromotionObject, event, EventTracker.EventType.STEP_IMP);
        } catch (Exception ex) {
            Logger2.error(ex);
        }
    }

    /**
     * Counts change only for promotions that are neither linked, from safe start, nor launchers.
     * For those, the display count rises except on the maybe action, the idle timer records the
     * trigger, and the campaign is marked displayed. Recording the action is also skipped in
     * bubble mode. So a plain promotion clicked with maybe keeps its display count but still gets
     * the trigger, the displayed mark and the action recorded.
     */
    private static void updateEventCounts(WMPromotionObject currentPromotion, String ctaClickType) {
        try {
            if (!currentPromotion.getPromotionEventsData().isLinked()
                    && !currentPromotion.getPromotionEventsData().isFromSafeStart()
                    && !currentPromotion.isLauncher()) {
                // Increment Promotion view count if not linked
                final long promotionId = currentPromotion.getPromotionId();
                Logger2.debug("sendPromotionImp: increment display count for promotion id = %s", promotionId);
                if (!ctaClickType.equals("abbi://maybe")) {
                    UserSettings.getInstance().incrementDisplayCount(promotionId);
                }
                IdleTimer.getInstance().recordTrigger(promotionId, currentPromotion.getTrigger());
                CampaignManager.getInstance().markDisplayed(promotionId);
            }
            if (currentPromotion.isLauncher()
                || SdkController.getInstance().isInBubbleMode()
                || currentPromotion.getPromotionEventsData().isLinked()
                || currentPromotion.getPromotionEventsData().isFromSafeStart()) {
                Logger2.debug("Don't updateEventPromotions (maybe,ok...)");
                return;
            }
            // record action
            long promoId = currentPromotion.getPromotionId();
            UserSettings.getInstance().recordAction(promoId, ctaClickType);
        } catch (Exception ex) {
            Logger2.error("Click type Event update FAILED , err %s", ex.getLocalizedMessage());
        }
    }

    /**
     * Unlike sendEventRecord, this also adds content_type, play_count and the attributes, and it
     * always posts at once rather than queuing.
     */
    private static void sendEvent(WMPromotionObject currentPromotion,
                                  JSONObject event, EventTracker.EventType eventType) {
        try {
            Map<String, Object> attributes = SdkState.getInstance().getAttributes().toMap();
            event.put("promotion_id", currentPromotion.getPromotionId());
            event.put("trigger", currentPromotion.getPromotionEventsData().getTrigger());
            // For linked or safe-start promotions, the triggering id is the trigger API id when
            // the trigger type is TRIGGER_API, and the triggering campaign id as text otherwise.
            if (currentPromotion.getPromotionEventsData().isLinked()
                    || currentPromotion.getPromotionEventsData().isFromSafeStart()) {
                event.put("triggering_campaign_id",
                        currentPromotion.getPromotionEventsData().getTriggerType() == PromotionEventsData.PromotionEventsHolder.TRIGGER_API
                                ? currentPromotion.getPromotionEventsData().getTriggerApiId()
                                : Long.toString(currentPromotion.getPromotionEventsData().getTriggeringCampaignId())
                );
                event.put("triggering_campaign_type", currentPromotion.getPromotionEventsData().getTriggeringCampaignType());
            }
            event.put("content_type", currentPromotion.getCls().getName());
            event.put("play_count", currentPromotion.getPromotionCount());
            event.put("promotion_revision_id", currentPromotion.getPromotionRevisionId());
            event.put("sequence_id", currentPromotion.getPromotionEventsData().getSequenceId());
            event.put("__attributes__", new JSONObject(attributes));

            EventTracker.getInstance().sendEvent(eventType, event);
        } catch (Exception e) {
            Logger2.error(e);
        }
    }

    /**
     * Carries the same fields as sendSlideImpression plus a fixed slide-changed click type, and is
     * queued as STEP_CLK.
     */
    static void sendSlideClick(WMPromotionObject wmPromotionObject, Integer newIndex, Integer oldIndex, int subSequenceId, int previousSubSequenceId, int playCount) {
        try {
            JSONObject event = new JSONObject();
            if (wmPromotionObject.isWalkthrough()) {
                int newIndexInt = newIndex != null ? newIndex : -1;
                int oldIndexInt = oldIndex != null ? oldIndex : -1;
                event.put("step_idx", newIndexInt);
                event.put("prev_step_idx", oldIndexInt);
            }

            event.put("sub_sequence_id", subSequenceId);
            event.put("prev_sub_sequence_id", previousSubSequenceId);
            event.put("clk_type", "abbi://SlideChanged");
            event.put("content_type", "slide");
            event.put("play_count", playCount);
            sendEventRecord(wmPromotionObject, event, EventTracker.EventType.STEP_CLK);
        } catch (Exception ex) {
            Logger2.error(ex);
        }
    }

    /**
     * Adds the promotion id, trigger, linking, revision and sequence fields. PROMO_CLK events are
     * then posted at once and every other type is queued.
     */
    private static void sendEventRecord(WMPromotionObject currentPromotion,
                                        JSONObject event, EventTracker.EventType eventType) {
        try {
            event.put("promotion_id", currentPromotion.getPromotionId());
            event.put("trigger", currentPromotion.getPromotionEventsData().getTrigger());
            if (currentPromotion.getPromotionEventsData().isLinked()
                    || currentPromotion.getPromotionEventsData().isFromSafeStart()) {
                event.put("triggering_campaign_id",
                        currentPromotion.getPromotionEventsData().getTriggerType() == PromotionEventsData.PromotionEventsHolder.TRIGGER_API
                                ? currentPromotion.getPromotionEventsData().getTriggerApiId()
                                : Long.toString(currentPromotion.getPromotionEventsData().getTriggeringCampaignId())
                );
                event.put("triggering_campaign_type", currentPromotion.getPromotionEventsData().getTriggeringCampaignType());
            }
            event.put("promotion_revision_id", currentPromotion.getPromotionRevisionId());
            event.put("sequence_id", currentPromotion.getPromotionEventsData().getSequenceId());

            if (eventType == EventTracker.EventType.PROMO_CLK) {
                EventTracker.getInstance().sendEvent(eventType, event);
            } else {
                EventTracker.getInstance().queueEvent(eventType, event);
            }
        } catch (Exception e) {
            Logger2.error(e);
        }
    }
}
