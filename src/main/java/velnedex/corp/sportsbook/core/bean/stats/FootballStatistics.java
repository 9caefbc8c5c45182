/*
 * Football match counters per side, each kept as a two-slot int array where index 0 is read by the
 * H/h getters and index 1 by the A/a getters. The public constructor fills every array from a
 * Jackson tree, and any missing or non-array key keeps the pair at zero. defaultInstance has all
 * zero counts, Sports.Unknown and version 0.
 */
package velnedex.corp.sportsbook.core.bean.stats;

import com.fasterxml.jackson.databind.JsonNode;

import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.data.Sports;

public class FootballStatistics implements Event.IStatistics {
    /**
     * Every array starts as {0, 0}; the public constructor replaces each with the result of
     * parseIntArray.
     */
    private int[] yellowCards = new int[]{0, 0};
    private int[] redCards = new int[]{0, 0};
    private int[] shotsOffTarget = new int[]{0, 0};
    private int[] shotsOnTarget = new int[]{0, 0};
    private int[] corners = new int[]{0, 0};

    private int[] attacks = new int[]{0, 0};
    private int[] dangerousAttacks = new int[]{0, 0};
    private int[] penalties = new int[]{0, 0};
    private int[] substitutions = new int[]{0, 0};

    /**
     * Built by the private constructor, so its arrays keep the zero initializers and it reports
     * Sports.Unknown and version 0.
     */
    public static FootballStatistics defaultInstance = new FootballStatistics();

    private final Sports mSports;
    private final long mVersion;

    private FootballStatistics() {
        mSports = Sports.Unknown;
        mVersion = 0;
    }

    /**
     * The sport and version are stored as given and are what the Event.IStatistics getters return.
     */
    public FootballStatistics(Sports sports, long version, JsonNode stats) throws Exception {
        mSports = sports;
        mVersion = version;
        yellowCards = parseIntArray(stats, "yellowCards");
        redCards = parseIntArray(stats, "redCards");
        shotsOffTarget = parseIntArray(stats,"shotsOffTarget");
        shotsOnTarget = parseIntArray(stats,"shotsOnTarget");
        corners = parseIntArray(stats,"corners");
        attacks = parseIntArray(stats,"attacks");
        dangerousAttacks = parseIntArray(stats,"dangerousAttacks");
        penalties = parseIntArray(stats,"penalties");
        substitutions = parseIntArray(stats,"substitutions");
    }

    public int getHRCards() {
        return redCards[0];
    }

    public int getARCards() {
        return redCards[1];
    }

    public int getHYCards() {
        return yellowCards[0];
    }

    public int getAYCards() {
        return yellowCards[1];
    }

    public int getHCorners() {
        return corners[0];
    }

    public int getACorners() {
        return corners[1];
    }

    public int gethShotsOnTarget() {
        return shotsOnTarget[0];
    }

    public int getaShotsOnTarget() {
        return shotsOnTarget[1];
    }

    public int gethShotsOffTarget() {
        return shotsOffTarget[0];
    }

    public int getaShotsOffTarget() {
        return shotsOffTarget[1];
    }

    public int gethDangerousAttacks() {
        return dangerousAttacks[0];
    }

    public int getaDangerousAttacks() {
        return dangerousAttacks[1];
    }

    public int gethAttacks() {
        return attacks[0];
    }

    public int getaAttacks() {
        return attacks[1];
    }

    /**
     * findValue searches the node and its descendants and returns the first field with that name,
     * so a matching key nested deeper is also picked up. Only an array value is read, and only its
     * first two elements; extra elements are ignored. For [2, 1] the result is {2, 1}, while a
     * number or object value leaves {0, 0}. An array with fewer than two elements makes get return
     * null, and calling asInt on that throws NullPointerException. Text elements go through asInt,
     * so "3" gives 3 and non-numeric text gives 0.
     */
    private int[] parseIntArray(JsonNode stats, String name) {
        int[] ret = new int[]{0, 0};
        JsonNode node = stats.findValue(name);
        if (node != null) {
            if (node.isArray()) {
                ret[0] = node.get(0).asInt();
                ret[1] = node.get(1).asInt();
            }
        }

        return ret;
    }

    @Override
    public Sports getSports() {
        return mSports;
    }

    @Override
    public long getVersion() {
        return mVersion;
    }
}
