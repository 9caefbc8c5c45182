/*
 * Keeps two sets of "promotionId,ctaId" strings for clicked CTAs: one for the current session and
 * one carried over from earlier sessions, both stored through UserSettings. addTriggered adds to
 * the current set and saves it at once. persist moves the current set into the previous one and
 * saves both. Each click also adds a "promotionId,ANY" entry, so a check can ask whether any CTA
 * of a promotion was clicked.
 */
package abbi.io.abbisdk;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class CtaManager {
    private static CtaManager instance;
    public static String managerName = "CTA_MANAGER";
    private static String currentSessionKey = "CTA_TRIGGERED_CURRENT_SESSION";
    private static String previousSessionKey = "CTA_TRIGGERED_PREVIOUS_SESSION";
    private Set<String> currentSessionTriggers;
    private Set<String> previousSessionTriggers;

    /**
     * Loads both saved sets, falling back to empty ones when a stored value is missing or not a
     * HashSet. If UserSettings throws, the error is only logged; the isTriggered checks guard
     * against a set left null.
     */
    private CtaManager() {
        try {
            Object previousObject = UserSettings.getInstance().get(managerName, previousSessionKey);
            if (previousObject != null && previousObject instanceof HashSet) {
                previousSessionTriggers = (HashSet) previousObject;
            } else {
                previousSessionTriggers = new HashSet<>();
            }

            Object currentObject = UserSettings.getInstance().get(managerName, currentSessionKey);
            if (currentObject != null && currentObject instanceof HashSet) {
                currentSessionTriggers = (HashSet) currentObject;
            } else {
                currentSessionTriggers = new HashSet<>();
            }
        } catch (Exception ex) {
            Logger2.error(ex.getMessage());
        }
    }

    public static CtaManager getInstance() {
        if (instance == null) {
            instance = new CtaManager();
        }
        return instance;
    }

    /**
     * Lists the CTA ids from earlier sessions for one promotion, leaving out the ANY marker. For
     * entries "7,12", "7,ANY" and "70,3" and promotion 7 it returns ["12"]; the trailing comma in
     * the prefix keeps 70 from matching 7. Clicks from the current session are not included.
     */
    public ArrayList getCtaIds(long promotionId) {
        ArrayList<String> ctaIds = new ArrayList<>();
        for (String key : previousSessionTriggers) {
            if (key.startsWith(String.valueOf(promotionId) + ",")) {
                String[] splits = key.split(",");
                if (splits.length > 1 && !splits[1].equals("ANY")) {
                    ctaIds.add(splits[1]);
                }
            }
        }
        return ctaIds;
    }

    public void addTriggered(long promotionId, String ctaId) {
        try {
            // Locale.US keeps the id in ASCII digits whatever the device locale.
            String key = String.format(Locale.US, "%d,%s", promotionId, ctaId);
            String anyCtaKey = String.format(Locale.US, "%d,%s", promotionId, "ANY");

            currentSessionTriggers.add(key);
            currentSessionTriggers.add(anyCtaKey);

            UserSettings.getInstance().put(managerName, currentSessionKey, currentSessionTriggers);
        } catch (Exception ex) {
            Logger2.error(ex.getMessage());
        }
    }

    public boolean isTriggeredCurrentSession(String key) {
        return currentSessionTriggers != null && currentSessionTriggers.contains(key);
    }

    public void persist() {
        if (currentSessionTriggers != null) {
            // Merging before clearing moves this session's clicks into the previous set. Both sets
            // are then saved, so the emptied current set replaces the stored one.
            previousSessionTriggers.addAll(currentSessionTriggers);
            currentSessionTriggers.clear();
        }

        UserSettings.getInstance().put(managerName, currentSessionKey, currentSessionTriggers);
        UserSettings.getInstance().put(managerName, previousSessionKey, previousSessionTriggers);
    }

    public boolean isTriggeredPreviousSession(String key) {
        return previousSessionTriggers != null && previousSessionTriggers.contains(key);
    }
}
