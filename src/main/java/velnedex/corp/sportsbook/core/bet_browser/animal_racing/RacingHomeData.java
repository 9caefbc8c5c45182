/*
 * Holds the racing home tab: the next races for UK and Ireland and for all countries, and a
 * MeetingsData for today, tomorrow and after tomorrow, all read from one gateway response. The
 * Parser hands the nextRaces object to parseNextRaces and each meetings key to
 * MeetingsData.parseMeetingEvents, writing into the embedded instance. onParsingFinished then
 * stamps the response version on the next-race events and recomputes the meeting filters.
 */
package velnedex.corp.sportsbook.core.bet_browser.animal_racing;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.EventUtils;
import velnedex.corp.sportsbook.core.bean.GatewayData;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.data.parser.GatewayCommonParser;
import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class RacingHomeData implements IRaceData<AnimalRacingCountryFilter> {

    private List<Event> homeEventsUK = new ArrayList<>();
    private List<Event> homeEventsAll = new ArrayList<>();
    private MeetingsData meetingsData = new MeetingsData();

    @Override
    public AnimalRacingTabs getType() {
        return AnimalRacingTabs.RACING_HOME;
    }

    /**
     * Only next races count; meetings in the embedded MeetingsData do not make this data
     * non-empty.
     */
    @Override
    public boolean isEmpty() {
        return homeEventsUK.isEmpty() && homeEventsAll.isEmpty();
    }

    @Override
    public Map<AnimalRacingCountryFilter, Boolean> getAvailableFilters(IClientContext clientContext) {
        Map<AnimalRacingCountryFilter, Boolean> filters = new EnumMap<>(AnimalRacingCountryFilter.class);
        filters.put(AnimalRacingCountryFilter.UK_AND_IRELAND, !homeEventsUK.isEmpty());
        filters.put(AnimalRacingCountryFilter.ALL_COUNTRIES, !homeEventsAll.isEmpty());
        return filters;
    }

    MeetingsData getMeetingsData() {
        return meetingsData;
    }

    /**
     * Stamps the version on both lists; it is private and called only from onParsingFinished.
     */
    private void updateEventsResponseVersion(long version) {
        EventUtils.updateEventsResponseVersion(homeEventsAll, version);
        EventUtils.updateEventsResponseVersion(homeEventsUK, version);
    }

    List<Event> getHomeEventsAll() {
        return homeEventsAll;
    }

    List<Event> getHomeEventsUK() {
        return homeEventsUK;
    }

    /**
     * Returns a new list with all-countries events first, then UK ones; an event present in both
     * lists appears twice.
     */
    List<Event> getHomeEventsAllAndUk() {
        List<Event> buffer = new ArrayList<>(homeEventsAll);
        buffer.addAll(homeEventsUK);
        return buffer;
    }

    public static class Parser extends GatewayCommonParser<RacingHomeData> {

        private final Sports sport;

        public Parser(IClientContext clientContext, Sports sport, JacksonParser.ParseListener listener) {
            super(clientContext, listener);
            this.sport = sport;
        }

        @Override
        protected RacingHomeData parseData(JsonParser parser) throws IOException {
            RacingHomeData response = new RacingHomeData();
            JsonToken jsonToken = parser.nextToken();
            while (jsonToken != JsonToken.END_OBJECT && jsonToken != null) {
                String keyName = parser.getCurrentName();
                jsonToken = parser.nextToken();

                if ("nextRaces".equals(keyName)) {
                    parseNextRaces(mContext, parser, response, sport);

                } else if ("meetingsToday".equals(keyName)) {
                    MeetingsData.parseMeetingEvents(mContext, parser, response.meetingsData.getMeetings(AnimalRacingTimeFilter.TODAY));

                } else if ("meetingsTomorrow".equals(keyName)) {
                    MeetingsData.parseMeetingEvents(mContext, parser, response.meetingsData.getMeetings(AnimalRacingTimeFilter.TOMORROW));

                } else if ("meetingsAfterTomorrow".equals(keyName)) {
                    // MONDAY is only a key here: getMeetings maps any filter other than TODAY and
                    // TOMORROW to the after-tomorrow map.
                    MeetingsData.parseMeetingEvents(mContext, parser, response.meetingsData.getMeetings(AnimalRacingTimeFilter.MONDAY));

                } else {
                    parser.skipChildren();
                }

                jsonToken = parser.nextToken();
            }

            return response;
        }

        /**
         * Reads the nextRaces object, replacing a list only when its key is present; a missing key
         * leaves the empty list made at construction.
         */
        private static void parseNextRaces(IClientContext clientContext, JsonParser parser, RacingHomeData response, Sports sport) throws IOException {
            JsonToken jsonToken = parser.nextToken();
            while (jsonToken != JsonToken.END_OBJECT && jsonToken != null) {
                String keyName = parser.getCurrentName();
                jsonToken = parser.nextToken();
                if ("ALL".equals(keyName) && sport != Sports.Greyhounds) {            // ALL events are not taken into next races for greyhounds
                    response.homeEventsAll = parseEvents(clientContext, parser);

                } else if ("UK_AND_IRELAND".equals(keyName)) {
                    response.homeEventsUK = parseEvents(clientContext, parser);

                } else {
                    // Also reached for ALL when the sport is greyhounds, so that array is skipped
                    // and homeEventsAll stays empty.
                    parser.skipChildren();
                }

                jsonToken = parser.nextToken();
            }
        }

        /**
         * Expects the parser on an array's opening token; the first nextToken moves onto the first
         * element, and each Event.parse call is followed by a step to the next element or the
         * closing bracket. An empty array yields an empty list.
         */
        private static List<Event> parseEvents(IClientContext clientContext, JsonParser parser) throws IOException {
            List<Event> events = new ArrayList<>();

            JsonToken jsonToken = parser.nextToken();
            while (jsonToken != JsonToken.END_ARRAY) {
                events.add(Event.parse(clientContext, parser, true));
                jsonToken = parser.nextToken();
            }

            return events;
        }

        @Override
        protected void onParsingFinished(GatewayData<RacingHomeData> result) {
            super.onParsingFinished(result);
            if (result.data != null) {
                // Both lists are stamped with the response version, then the embedded meeting
                // filters are computed, since parseData never calls updateFilters.
                result.data.updateEventsResponseVersion(result.version);
                result.data.meetingsData.updateFilters(mContext);
            }
        }
    }
}
