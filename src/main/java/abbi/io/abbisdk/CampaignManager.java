package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the app's campaigns from the server (GET &lt;api&gt;campaigns, see {@link #reload()}) and
 * keeps them in a {@link CampaignStore} for the decide cycle of {@link PromotionManager}. Also
 * holds which promotion, launcher and campaign are active now.
 */
public class CampaignManager {
    private static CampaignManager instance;

    private volatile CampaignStore campaignStore;
    private WMPromotionObject activePromotion;
    private WMPromotionObject currentPromotion;
    private WMPromotionObject launcher;
    private WMPromotionObject bubbleWalkthrough;
    private boolean launcherDismissed;
    private boolean locked;
    private final Set<Long> displayed = Collections.synchronizedSet(new HashSet<Long>());
    private final FilterHandler filterHandler = new FilterHandler();
    private final Tracker tracker = new Tracker();

    /**
     * Filters set while a promotion is previewed: promotions on the promotion filter are not
     * chosen by the decide cycle (the previewed one is played by hand), and the goals of those on
     * the goal filter are not recorded.
     */
    public static class FilterHandler {
        private final Set<Long> excludedPromotions = Collections.synchronizedSet(new HashSet<Long>());
        private final Set<Long> excludedGoals = Collections.synchronizedSet(new HashSet<Long>());

        public void applyPromotionFilter(WMPromotionObject promotion, Set<Long> promotionIds) {
            Logger2.debug("promotion filter for %s: %s", promotion.getPromotionId(), promotionIds);
            excludedPromotions.addAll(promotionIds);
        }

        public void applyGoalFilter(WMPromotionObject promotion, Set<Long> promotionIds) {
            Logger2.debug("goal filter for %s: %s", promotion.getPromotionId(), promotionIds);
            excludedGoals.addAll(promotionIds);
        }

        public boolean isPromotionFiltered(long id) {
            return excludedPromotions.contains(id);
        }

        public boolean isGoalFiltered(long id) {
            return excludedGoals.contains(id);
        }
    }

    /**
     * Records a promotion's goals: that it was shown (its display count) and clicked (its last
     * CTA), for each given id that is not goal-filtered.
     */
    public class Tracker {
        public void recordShown(WMPromotionObject promotion, Set<Long> promotionIds) {
            for (Long id : promotionIds) {
                if (!filterHandler.isGoalFiltered(id)) {
                    UserSettings.getInstance().incrementDisplayCount(id);
                }
            }
        }

        public void recordClicked(WMPromotionObject promotion, Set<Long> promotionIds) {
            String cta = promotion.getLastCta() != null ? promotion.getLastCta() : "abbi://ok";
            for (Long id : promotionIds) {
                if (!filterHandler.isGoalFiltered(id)) {
                    UserSettings.getInstance().recordAction(id, cta);
                }
            }
        }
    }

    /**
     * The campaigns of one load: all of them by id, and the lists the decide cycle works through.
     * A promotion marked presented leaves the lists until the caches are flushed.
     */
    public static class CampaignStore {
        private final List<WMPromotionObject> all;
        private final Set<Long> presented = new HashSet<>();
        private List<WMPromotionObject> staticPromotions;
        private List<WMPromotionObject> launchers;

        public CampaignStore(List<WMPromotionObject> all) {
            this.all = all;
            rebuild();
        }

        private synchronized void rebuild() {
            staticPromotions = new ArrayList<>();
            launchers = new ArrayList<>();
            for (WMPromotionObject promotion : all) {
                if (presented.contains(promotion.getPromotionId())) {
                    continue;
                }
                if (promotion.isLauncher()) {
                    launchers.add(promotion);
                } else if (promotion.getTrigger() == PromotionTypes.Trigger.STATIC) {
                    staticPromotions.add(promotion);
                }
            }
        }

        /**
         * The static promotions not yet presented; the list itself may be changed by the caller.
         */
        public synchronized List<WMPromotionObject> getStaticPromotions() {
            return staticPromotions;
        }

        public synchronized List<WMPromotionObject> getLaunchers() {
            return launchers;
        }

        /**
         * The not yet presented happy-moment promotions, highest priority first.
         */
        public synchronized List<WMPromotionObject> getDynamicPromotions() {
            List<WMPromotionObject> dynamic = new ArrayList<>();
            for (WMPromotionObject promotion : all) {
                if (!promotion.isLauncher() && promotion.getTrigger() == PromotionTypes.Trigger.HAPPY_MOMENT
                        && !presented.contains(promotion.getPromotionId())) {
                    dynamic.add(promotion);
                }
            }
            Collections.sort(dynamic, (a, b) -> Integer.compare(b.getPriority(), a.getPriority()));
            return dynamic;
        }

        public synchronized WMPromotionObject findById(long id) {
            for (WMPromotionObject promotion : all) {
                if (promotion.getPromotionId() == id) {
                    return promotion;
                }
            }
            return null;
        }

        public synchronized void markPresented(long id) {
            presented.add(id);
            remove(id);
        }

        public synchronized boolean wasPresented(long id) {
            return presented.contains(id);
        }

        /**
         * Takes the promotion off the static and launcher lists.
         */
        public synchronized void remove(long id) {
            removeFrom(staticPromotions, id);
            removeFrom(launchers, id);
        }

        private static void removeFrom(List<WMPromotionObject> list, long id) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getPromotionId() == id) {
                    list.remove(i);
                }
            }
        }

        public synchronized void flush() {
            presented.clear();
            rebuild();
        }
    }

    public static synchronized CampaignManager getInstance() {
        if (instance == null) {
            instance = new CampaignManager();
        }
        return instance;
    }

    /**
     * Null until the first load succeeds.
     */
    public CampaignStore getCampaignStore() {
        return campaignStore;
    }

    /**
     * Asks the server for the campaigns of this app and user. The answer's "settings" go to the
     * {@link ConfigStore}, its "promotions" into a new campaign store; then "walkme.sdk.DATA_FETCHED"
     * is broadcast and a decide cycle is scheduled. A failed load keeps the previous campaigns.
     */
    public void reload() {
        try {
            JSONObject payload = new JSONObject();
            payload.put("app_key", SdkState.getInstance().getAppKey());
            payload.put("session_id", SdkState.getInstance().getSessionId());
            payload.put("user_id", SdkState.getInstance().getUserId());
            payload.put("os", "android");
            payload.put("app_version", AppContext.getInstance().getAppInfo().optString("app_version"));

            ApiClient client = new ApiClient();
            client.get(payload, client.getApiUrl() + "campaigns", false, new ResponseCallback() {
                @Override
                public void onResponse(JSONObject result) {
                    Logger2.error("Loading campaigns failed: %s", result);
                }

                @Override
                public void onResponse(JSONObject result, Map<String, List<String>> headers) {
                    onCampaignsLoaded(result);
                }
            });
        } catch (Exception e) {
            Logger2.error("Loading campaigns failed: %s", e.getMessage());
        }
    }

    /**
     * Applies a campaigns answer (see {@link #reload()}).
     */
    void onCampaignsLoaded(JSONObject result) {
        ConfigStore.getInstance().load(result.optJSONObject("settings"));
        List<WMPromotionObject> promotions = new ArrayList<>();
        JSONArray promotionsJson = result.optJSONArray("promotions");
        if (promotionsJson != null) {
            for (int i = 0; i < promotionsJson.length(); i++) {
                JSONObject promotion = promotionsJson.optJSONObject(i);
                if (promotion != null) {
                    try {
                        promotions.add(WMPromotionObject.fromJson(promotion));
                    } catch (Exception e) {
                        Logger2.error("Skipping unreadable promotion %s: %s", promotion.optLong("id"), e.getMessage());
                    }
                }
            }
        }
        campaignStore = new CampaignStore(promotions);
        PromotionStore.getInstance().setPromotions(new ArrayList<>(promotions));
        Logger2.info("Loaded %s campaigns", promotions.size());

        // The broadcast is delivered on the main thread; the decide cycle is queued after it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EventBus.getInstance().send("walkme.sdk.DATA_FETCHED", null);
                IdleTimer.getInstance().scheduleDecide();
            }
        });
    }

    public WMPromotionObject getPromotion(long id) {
        return findById(id);
    }

    public WMPromotionObject findById(long id) {
        CampaignStore store = campaignStore;
        return store == null ? null : store.findById(id);
    }

    /**
     * The happy-moment promotion with the highest priority that may be shown now.
     */
    public WMPromotionObject getTopDynamicPromotion() {
        CampaignStore store = campaignStore;
        if (store == null || locked) {
            return null;
        }
        for (WMPromotionObject promotion : store.getDynamicPromotions()) {
            if (PromotionRules.getInstance().canPresent(promotion.getPromotionId())) {
                return promotion;
            }
        }
        return null;
    }

    public void flushCaches() {
        CampaignStore store = campaignStore;
        if (store != null) {
            store.flush();
            // A refresh keeps what the user has finished.
            synchronized (displayed) {
                for (Long id : displayed) {
                    store.markPresented(id);
                }
            }
        }
    }

    public void markDisplayed(long id) {
        displayed.add(id);
    }

    public FilterHandler getFilterHandler() {
        return filterHandler;
    }

    public Tracker getTracker() {
        return tracker;
    }

    public WMPromotionObject getBubbleWalkthrough() {
        return bubbleWalkthrough;
    }

    public void setActivePromotion(WMPromotionObject promotion) {
        activePromotion = promotion;
    }

    public WMPromotionObject getActivePromotion() {
        return activePromotion;
    }

    public void setCurrentPromotion(WMPromotionObject promotion) {
        currentPromotion = promotion;
    }

    public void setLauncher(WMPromotionObject launcher) {
        this.launcher = launcher;
        launcherDismissed = false;
    }

    public void onLauncherClosed() {
        launcher = null;
        launcherDismissed = true;
    }

    public void setLauncherDismissed(boolean launcherDismissed) {
        this.launcherDismissed = launcherDismissed;
    }

    /**
     * While locked (e.g. while a linked campaign is being opened) no new campaign is chosen.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Removes every shown campaign: the current widget and walkthrough, and the active promotion.
     */
    public void dismissAll() {
        activePromotion = null;
        currentPromotion = null;
        PromotionManager.getInstance().clearPromotion();
    }
}
