/*
 * A single shared store keeps named sections of key-value maps. Each section is read from its own
 * serialized file in the app's files folder on first access and then cached in memory. put writes
 * a section back at once, while remove changes only memory until save writes every loaded section.
 * Display counts and trigger records each sit as one map under a fixed key in their own section,
 * are updated in place and are then persisted.
 */
package abbi.io.abbisdk;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's persistent per-user store. Values live in named sections (a manager name or cache
 * name), each kept in memory and saved as one serialized file in the app's files folder. It also
 * keeps, per promotion, how many times it was displayed and the last CTA clicked with its time.
 */
public class UserSettings {
    /**
     * Prefix of the two built-in section names.
     */
    public static final String cachePrefix = "abbi_sdk";
    private static final String COUNTS_SECTION = cachePrefix + ".display.counts";
    private static final String TRIGGERS_SECTION = cachePrefix + ".triggers";

    private static UserSettings instance;
    /**
     * Maps a section name to its loaded map. section() returns that same map object, so edits made
     * through it are what persist writes.
     */
    private final Map<String, HashMap<String, Object>> sections = new HashMap<>();

    /**
     * The last CTA clicked on a promotion and when that answer expires, in epoch millis (see
     * PeriodUtils.computeExpiry).
     */
    public static class TriggerRecord implements Serializable {
        /**
         * TriggerRecord must be Serializable because it is written inside the triggers map by an
         * ObjectOutputStream.
         */
        private final String action;
        private final Long expiry;

        public TriggerRecord(String action, Long expiry) {
            this.action = action;
            this.expiry = expiry;
        }

        public String getAction() {
            return action;
        }

        public Long getExpiry() {
            return expiry;
        }
    }

    public static synchronized UserSettings getInstance() {
        if (instance == null) {
            instance = new UserSettings();
        }
        return instance;
    }

    private Context context() {
        // Used to locate the files folder each time a section file is opened.
        return ABBI.getApp();
    }

    private File sectionFile(String section) {
        // Every character other than letters, digits, dot, underscore or hyphen becomes an
        // underscore, so "my cache/v1" is stored as "my_cache_v1". Names that differ only in such
        // characters share one file.
        return new File(context().getFilesDir(), section.replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    /**
     * Returns the cached map, or reads the file on first use. A missing file gives an empty map. A
     * read or cast failure is logged and also gives an empty map, which the next persist writes
     * over the bad file.
     */
    @SuppressWarnings("unchecked")
    private synchronized HashMap<String, Object> section(String name) {
        HashMap<String, Object> values = sections.get(name);
        if (values == null) {
            values = new HashMap<>();
            try {
                File file = sectionFile(name);
                if (file.exists()) {
                    try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                        // An unchecked cast: a file holding anything other than a HashMap throws
                        // ClassCastException, which the catch below handles.
                        values = (HashMap<String, Object>) in.readObject();
                    }
                }
            } catch (Exception e) {
                Logger2.error("UserSettings: failed to read %s: %s", name, e.getMessage());
            }
            // The map is cached even when empty or unreadable, so the file is not read again in
            // this process.
            sections.put(name, values);
        }
        return values;
    }

    private synchronized void persist(String name) {
        // FileOutputStream truncates the file, so each save replaces the whole section.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(sectionFile(name)))) {
            out.writeObject(section(name));
        } catch (Exception e) {
            Logger2.error("UserSettings: failed to save %s: %s", name, e.getMessage());
        }
    }

    public Object get(String section, String key) {
        return section(section).get(key);
    }

    /**
     * Stores the value and saves its section at once.
     */
    public void put(String section, String key, Object value) {
        section(section).put(key, value);
        persist(section);
    }

    /**
     * Removes in memory only; save() writes the change.
     */
    public void remove(String section, String key) {
        section(section).remove(key);
    }

    public synchronized void save() {
        // persist calls section(name) only for names already present here, so the keySet is not
        // modified while it is being iterated.
        for (String name : sections.keySet()) {
            persist(name);
        }
    }

    public String readPreference(String section, String key) {
        Object value = get(section, key);
        // Values that are not strings come back through toString, e.g. Integer 3 gives "3".
        return value == null ? null : value.toString();
    }

    public String readString(String section, String key) {
        return readPreference(section, key);
    }

    public Object readObject(String section, String key) {
        return get(section, key);
    }

    public void writeString(String section, String key, String value) {
        put(section, key, value);
    }

    /**
     * Display counts by promotion id.
     */
    @SuppressWarnings("unchecked")
    public synchronized Map<Long, Integer> getCountMap() {
        Object counts = get(COUNTS_SECTION, "counts");
        // If the key is absent or holds a value of another type, a fresh map is placed in memory
        // only. It is saved at the next persist of this section.
        if (!(counts instanceof HashMap)) {
            counts = new HashMap<Long, Integer>();
            section(COUNTS_SECTION).put("counts", counts);
        }
        // Returns the live map, so a caller's edits are stored only when something persists this
        // section.
        return (Map<Long, Integer>) counts;
    }

    public synchronized void incrementDisplayCount(long promotionId) {
        Map<Long, Integer> counts = getCountMap();
        Integer count = counts.get(promotionId);
        // The first display records 1, and each later one adds 1.
        counts.put(promotionId, count == null ? 1 : count + 1);
        persist(COUNTS_SECTION);
    }

    /**
     * Last clicked CTA by promotion id.
     */
    @SuppressWarnings("unchecked")
    public synchronized Map<Long, TriggerRecord> getTriggerMap() {
        Object triggers = get(TRIGGERS_SECTION, "triggers");
        if (!(triggers instanceof HashMap)) {
            triggers = new HashMap<Long, TriggerRecord>();
            section(TRIGGERS_SECTION).put("triggers", triggers);
        }
        return (Map<Long, TriggerRecord>) triggers;
    }

    public synchronized void recordAction(long promotionId, String clickType) {
        // Replaces any earlier record for the promotion, so only the latest click and its expiry
        // are kept.
        getTriggerMap().put(promotionId, new TriggerRecord(clickType, PeriodUtils.computeExpiry()));
        persist(TRIGGERS_SECTION);
    }
}
