/*
 * Groups a bonus's bet-type conditions with its sport, league and event ID filters and its live or
 * pre-match rule, all built from one JSON node. parse reads each list only when its node is a JSON
 * array, so a missing or non-array field gives an empty list, which Bonus treats as no
 * restriction. The getters return the lists themselves.
 */
package velnedex.corp.sportsbook.core.data.user;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BonusConditions {
    private final List<BonusCondition> conditions;
    private final List<String> leagues;
    private final List<String> events;
    private final List<String> sports;
    private final BonusLiveCondition liveCondition;

    /**
     * Stores the given lists without copying them, so later changes to those lists show through
     * the getters.
     */
    public BonusConditions(List<BonusCondition> conditions, List<String> leagues, List<String> events, List<String> sports,
                           BonusLiveCondition liveCondition) {
        this.conditions = conditions;
        this.leagues = leagues;
        this.events = events;
        this.sports = sports;
        this.liveCondition = liveCondition;
    }

    public static BonusConditions parse(JsonNode source) throws IOException {

        final List<BonusCondition> conditions = new ArrayList<>();
        // Each BetTypes entry becomes one BonusCondition in array order; conditionForBetType later
        // takes the first match, so that order decides between duplicates.
        final JsonNode conditionsNode = source.get("BetTypes");
        if (conditionsNode instanceof ArrayNode) {
            final ArrayNode withdrawNodes = (ArrayNode) conditionsNode;
            for (int i = 0; i < withdrawNodes.size(); i++) {
                conditions.add(BonusCondition.parse(withdrawNodes.get(i)));
            }
        }

        final List<String> events = new ArrayList<>();
        final JsonNode allEvents = source.get("Events");
        if (allEvents instanceof ArrayNode) {
            final ArrayNode eventNodes = (ArrayNode) allEvents;
            for (int i = 0; i < eventNodes.size(); i++) {
                // Only each entry's ID is kept, read as text.
                events.add(eventNodes.get(i).get("ID").asText());
            }
        }

        final List<String> leagues = new ArrayList<>();
        final JsonNode allLeagues = source.get("Leagues");
        if (allLeagues instanceof ArrayNode) {
            final ArrayNode leaguesNode = (ArrayNode) allLeagues;
            for (int i = 0; i < leaguesNode.size(); i++) {
                leagues.add(leaguesNode.get(i).get("ID").asText());
            }
        }

        final List<String> sports = new ArrayList<>();
        // Sport filters come from the Branches field.
        final JsonNode allSports = source.get("Branches");
        if (allSports instanceof ArrayNode) {
            final ArrayNode sportsNode = (ArrayNode) allSports;
            for (int i = 0; i < sportsNode.size(); i++) {
                sports.add(sportsNode.get(i).get("ID").asText());
            }
        }

        // An unknown LiveCondition number becomes NONE, which places no live or pre-match
        // restriction.
        final BonusLiveCondition liveCondition = BonusLiveCondition.valueOf(source.get("LiveCondition").asInt());

        return new BonusConditions(conditions, leagues, events, sports, liveCondition);
    }

    public List<BonusCondition> getConditions() {
        return conditions;
    }

    public List<String> getLeagues() {
        return leagues;
    }

    public List<String> getEvents() {
        return events;
    }

    public List<String> getSports() {
        return sports;
    }

    public BonusLiveCondition getLiveCondition() {
        return liveCondition;
    }

    /**
     * True when any list has an entry; the live condition alone does not count.
     */
    public boolean hasConditions() {
        return !conditions.isEmpty() || !sports.isEmpty() || !leagues.isEmpty() || !events.isEmpty();
    }
}
