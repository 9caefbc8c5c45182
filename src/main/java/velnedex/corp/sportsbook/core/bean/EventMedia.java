/*
 * Describes one media item attached to an event: its provider, type, event id and option flags.
 * The item is read by a streaming JSON parse and is checked against fixed lists of supported
 * providers and types.
 */
package velnedex.corp.sportsbook.core.bean;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import velnedex.corp.sportsbook.core.Strings;

import java.io.IOException;
import java.util.ArrayList;

public class EventMedia {
    public static final String TYPE_MATCH_TRACKER = "MATCH_TRACKER";
    public static final String TYPE_STATS = "STATS";
    public static final String TYPE_LIVE_STREAMING = "LIVE_STREAMING";
    public static final String PROVIDER_BET_RADAR = "BET_RADAR";
    public static final String PROVIDER_BET_RADAR_STATS = "BET_RADAR_STATS";
    public static final String PROVIDER_IMG = "IMG";
    public static final String PROVIDER_QUAN = "QUAN";
    public static final String PROVIDER_BET_GENIUS = "BETGENIUS";
    public static final String HALF_SCREEN_RESTRICTION = "HALF_SCREEN_RESTRICTION";
    /**
     * These stay null when parse does not meet the matching key.
     */
    private String mProvider;
    private String mType;
    private String mId;
    private ArrayList<String> options = new ArrayList<>();

    public String getProvider() {
        return mProvider;
    }

    public String getType() {
        return mType;
    }

    public String getId() {
        return mId;
    }

    public ArrayList<String> getOptions() {
        return options;
    }

    /**
     * Precondition: the parser is on the object's START_OBJECT, so the first nextToken lands on a
     * field name or END_OBJECT. Each pass reads the field name, advances to its value, handles it,
     * then advances to the next name. The loop stops at END_OBJECT or at end of input (null).
     */
    public static EventMedia parse(JsonParser parser) throws IOException {
        EventMedia result = new EventMedia();
        JsonToken curToken = parser.nextToken();

        while (curToken != JsonToken.END_OBJECT && curToken != null) {
            String fieldName = parser.getCurrentName();
            curToken = parser.nextToken();

            switch (fieldName) {
                case "provider":
                    result.mProvider = parser.getValueAsString();
                    break;
                case "type":
                    result.mType = parser.getValueAsString();
                    break;
                case "eventId":
                    result.mId = parser.getValueAsString();
                    break;
                case "options":
                    // At this point the token is START_ARRAY; this step moves to the first
                    // element, and the loop adds each element as a string until END_ARRAY, leaving
                    // the parser there for the advance below.
                    curToken = parser.nextToken();
                    while (curToken != JsonToken.END_ARRAY && curToken != null) {
                        result.options.add(parser.getValueAsString());
                        curToken = parser.nextToken();
                    }
                    break;
                default:
                    // Skips a nested object or array up to its matching end and does nothing on a
                    // scalar, so unknown fields of any shape are passed over.
                    parser.skipChildren();
            }

            // Moves past the value to the next field name or to END_OBJECT.
            curToken = parser.nextToken();
        }

        return result;
    }

    /**
     * Exact, case-sensitive match against the option strings, unlike the case-insensitive checks
     * in isValid.
     */
    public boolean hasHalfScreenRestriction() {
        return getOptions().contains(HALF_SCREEN_RESTRICTION);
    }

    /**
     * Valid only when provider, type and id are all non-empty, the provider is one of the five
     * PROVIDER constants and the type is one of the three TYPE constants, both compared ignoring
     * case. Example: provider "img", type "stats", id "42" is valid; the same with provider
     * "other" is not.
     */
    public boolean isValid() {
        boolean isNotEmpty = !Strings.isNullOrEmpty(getProvider())
                && !Strings.isNullOrEmpty(getType())
                && !Strings.isNullOrEmpty(getId());

        boolean isAvailableProvider = PROVIDER_BET_RADAR_STATS.equalsIgnoreCase(getProvider())
                || PROVIDER_BET_RADAR.equalsIgnoreCase(getProvider())
                || PROVIDER_IMG.equalsIgnoreCase(getProvider())
                || PROVIDER_QUAN.equalsIgnoreCase(getProvider())
                || PROVIDER_BET_GENIUS.equalsIgnoreCase(getProvider());

        boolean isAvailableType = TYPE_MATCH_TRACKER.equalsIgnoreCase(getType())
                || TYPE_STATS.equalsIgnoreCase(getType())
                || TYPE_LIVE_STREAMING.equalsIgnoreCase(getType());

        return isNotEmpty && isAvailableProvider && isAvailableType;

    }
}
