/*
 * Holds the eligible markets and combined odds of a bet for one event. parse fills a new instance
 * from a JSON object through JacksonParser.parseObject, with readers for eligibleMarkets, trueOdds
 * and displayOdds. It then combines the two odds parts into an Odds object, returning null when
 * either part is missing. Callers afterwards read the odds and market map, may clear the markets
 * in place and mark the bet failed.
 */
package velnedex.corp.sportsbook.core.bean;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.data.Constants;
import velnedex.corp.sportsbook.core.data.Odds;
import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Model holding the event id, the eligible markets with their selection ids,
 * and the display and true odds.
 */
public class YourBet {

    /**
     * Null until parse sets it; getOdds falls back to an invalid-odds placeholder.
     */
    private Odds odds;
    /**
     * Maps each market id to its eligible selection ids; null until parsed or cleared.
     */
    private Map<String, Set<String>> eligibleMarkets;
    private @Nullable final String mEventId;
    private Selection.DisplayOdds displayOdds;
    private BigDecimal trueOdds;
    private boolean isFailed;

    public YourBet(@Nullable String eventId) {
        mEventId = eventId;
    }

    public @Nullable String getEventId() {
        return mEventId;
    }

    /**
     * Never returns null: the first call on an unparsed bet stores Odds built from
     * Constants.INVALID_ODDS, and later calls reuse it.
     */
    public @Nonnull Odds getOdds() {
        if (odds == null)
            odds = new Odds(Constants.INVALID_ODDS);

        return odds;
    }

    public @Nullable Map<String, Set<String>> getEligibleMarkets() {
        return eligibleMarkets;
    }


    /**
     * A null map becomes an empty map; an existing map is emptied in place, so any reference
     * obtained earlier from getEligibleMarkets is emptied too.
     */
    public void clearEligibleMarkets() {
        if (eligibleMarkets == null)
            eligibleMarkets = Collections.emptyMap();
        else
            eligibleMarkets.clear();
    }

    public static YourBet parse(String eventId, JsonParser parser) throws IOException {
        YourBet yourBet = new YourBet(eventId);
        JacksonParser.parseObject(parser,
                new JacksonParser.ValueReader("eligibleMarkets") {
                    @Override
                    public void parseValue(JsonParser parser) throws IOException {
                        // LinkedHashMap keeps markets in the order received; a repeated market id
                        // keeps its first position but takes the later selection set.
                        Map<String, Set<String>> eligibleMarkets = new LinkedHashMap<>();
                        // Steps from the array start to the first market object or END_ARRAY, so
                        // an empty array leaves the map empty. Example:
                        // [{"id":"m1","selectionIds":["s1","s2","s1"]}] yields m1 mapped to {s1,
                        // s2}, since the HashSet drops the repeat.
                        JsonToken innerToken = parser.nextToken();
                        while (innerToken != JsonToken.END_ARRAY) {
                            JsonToken selectionIdToken = parser.nextToken();
                            String marketId = null;
                            Set<String> selectionIds = new HashSet<>();
                            while (selectionIdToken != JsonToken.END_OBJECT && selectionIdToken != null) {
                                String fieldNam = parser.getCurrentName();
                                selectionIdToken = parser.nextToken();
                                switch (fieldNam) {
                                    case "id":
                                        marketId = parser.getValueAsString();
                                        break;
                                    case "selectionIds":
                                        JsonToken selectionIdsToken = parser.nextToken();
                                        while (selectionIdsToken != JsonToken.END_ARRAY) {
                                            selectionIds.add(parser.getText());
                                            selectionIdsToken = parser.nextToken();
                                        }
                                        break;
                                    default:
                                        parser.skipChildren();
                                        break;
                                }
                                selectionIdToken = parser.nextToken();
                            }
                            // A market object without "id" is dropped along with its selection
                            // ids.
                            if (marketId != null) {
                                eligibleMarkets.put(marketId, selectionIds);
                            }
                            innerToken = parser.nextToken();
                        }

                        yourBet.eligibleMarkets = eligibleMarkets;
                    }
                },
                new JacksonParser.ValueReader("trueOdds") {
                    @Override
                    public void parseValue(JsonParser parser) throws IOException {
                        yourBet.trueOdds = new BigDecimal(parser.getValueAsString());
                    }
                },
                new JacksonParser.ValueReader("displayOdds") {
                    @Override
                    public void parseValue(JsonParser parser) throws IOException {
                        yourBet.displayOdds = Selection.DisplayOdds.parse(parser);
                    }
                }
        );

        // Both odds parts are required; an object lacking either gives null instead of a YourBet.
        if(yourBet.trueOdds == null || yourBet.displayOdds == null)
            return null;

        yourBet.odds = new Odds(yourBet.trueOdds, yourBet.displayOdds);
        return yourBet;
    }

    @Override
    public boolean equals(final Object obj) {
        if (super.equals(obj)) {
            return true;
        } else {
            if (obj instanceof YourBet) {
                final YourBet yourBet = (YourBet) obj;
                // Equal only when both event ids are non-empty and equal, both market maps are
                // non-null and equal, and the odds match. Two bets with no event id or unparsed
                // markets therefore differ unless they are the same instance.
                return  !(Strings.isNullOrEmpty(mEventId)
                        || Strings.isNullOrEmpty(yourBet.mEventId)
                        || !mEventId.equals(yourBet.mEventId)
                        || eligibleMarkets == null
                        || yourBet.eligibleMarkets == null
                        || !eligibleMarkets.equals(yourBet.eligibleMarkets)
                        || !Objects.equals(odds, yourBet.odds));
            }
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Uses the event id alone, which stays consistent with equals, since equal bets must have
        // equal event ids.
        return Objects.hashCode(mEventId);
    }

    public void setFailed(boolean failed) {
        isFailed = failed;
    }

    public boolean isFailed() {
        return isFailed;
    }
}
