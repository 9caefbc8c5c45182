/*
 * Holds racing meetings for three days, each as meeting to race subcategory to event list, in
 * response order. The Parser fills one map per day key, and parseMeetingEvents is shared with
 * RacingHomeData, which embeds an instance of this class. After parsing, onParsingFinished stamps
 * the response version on every event and calls updateFilters, so getAvailableFilters reflects the
 * data only from then on.
 */
package velnedex.corp.sportsbook.core.bet_browser.animal_racing;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import velnedex.corp.sportsbook.core.HeaderFilter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.CategoryDescription;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.GatewayData;
import velnedex.corp.sportsbook.core.data.parser.GatewayCommonParser;
import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class MeetingsData implements IRaceData<AnimalRacingTimeFilter> {
    final private Map<CategoryDescription, Map<CategoryDescription, List<Event>>> meetingEventsToday = new LinkedHashMap<>();
    final private Map<CategoryDescription, Map<CategoryDescription, List<Event>>> meetingEventsTomorrow = new LinkedHashMap<>();
    final private Map<CategoryDescription, Map<CategoryDescription, List<Event>>> meetingEventsAfterTomorrow = new LinkedHashMap<>();
    final private Map<AnimalRacingTimeFilter, Boolean> meetingsFilters = new EnumMap<AnimalRacingTimeFilter, Boolean>(AnimalRacingTimeFilter.class);

    MeetingsData() {
    }

    /**
     * Reads one category tree and adds a group per meeting that has child categories;
     * subcategories without events are left out, so a meeting whose subcategories are all empty
     * still appears with an empty group. Subcategory descriptions take the meeting's country code,
     * and each list from getEvents is stored as returned. A null parsed category adds nothing.
     */
    static void parseMeetingEvents(IClientContext clientContext, JsonParser parser, @Nonnull Map<CategoryDescription, Map<CategoryDescription, List<Event>>> meetingEventMap) throws IOException {
        Category category = GatewayCommonParser.parseHeaderCategory(clientContext, parser);
        if (category == null) {
            return;
        }

        for (Category meeting : category.getChildren()) {
            if (meeting.getChildren().isEmpty()) {
                continue;
            }

            CategoryDescription categoryDescription = new CategoryDescription(meeting.getId(), meeting.getName(), meeting.getCountryCode());

            Map<CategoryDescription, List<Event>> group = new LinkedHashMap<>();
            meetingEventMap.put(categoryDescription, group);
            for (Category subcategory : meeting.getChildren()) {
                List<Event> events = subcategory.getEvents();
                if (!events.isEmpty())
                    group.put(new CategoryDescription(subcategory.getId(), subcategory.getName(), meeting.getCountryCode()), events);
            }
        }
    }

    @Override
    public AnimalRacingTabs getType() {
        return AnimalRacingTabs.MEETINGS;
    }

    @Override
    public boolean isEmpty() {
        return meetingEventsToday.isEmpty() && meetingEventsTomorrow.isEmpty() && meetingEventsAfterTomorrow.isEmpty();
    }

    @Override
    public Map<AnimalRacingTimeFilter, Boolean> getAvailableFilters(IClientContext clientContext) {
        // Returns the field itself, so later updateFilters calls change the map a holder already
        // has.
        return meetingsFilters;
    }

    /**
     * TODAY and TOMORROW select their own maps and any other filter, null included, selects the
     * after-tomorrow map; RacingHomeData relies on this by passing MONDAY.
     */
    Map<CategoryDescription, Map<CategoryDescription, List<Event>>> getMeetings(HeaderFilter filter) {
        return filter == AnimalRacingTimeFilter.TODAY ? meetingEventsToday : (filter == AnimalRacingTimeFilter.TOMORROW ? meetingEventsTomorrow : meetingEventsAfterTomorrow);
    }

    void updateFilters(IClientContext clientContext) {
        // Cleared first so that a day key written by an earlier call, for another date, does not
        // remain.
        meetingsFilters.clear();
        meetingsFilters.put(AnimalRacingTimeFilter.TODAY, !meetingEventsToday.isEmpty());
        meetingsFilters.put(AnimalRacingTimeFilter.TOMORROW, !meetingEventsTomorrow.isEmpty());
        // The third key is a weekday rather than a fixed value: network time plus two days, read
        // as a Calendar day of week and converted by fromCalendarDay. For a network time on a
        // Friday the date becomes Sunday, so the key is whatever fromCalendarDay returns for
        // Calendar.SUNDAY.
        Calendar now = Calendar.getInstance();
        now.setTime(clientContext.getNetworkTime());
        now.add(Calendar.DAY_OF_YEAR, 2);
        AnimalRacingTimeFilter filter = AnimalRacingTimeFilter.fromCalendarDay(now.get(Calendar.DAY_OF_WEEK));
        meetingsFilters.put(filter, !meetingEventsAfterTomorrow.isEmpty());
    }

    public static class Parser extends GatewayCommonParser<MeetingsData> {

        final IClientContext clientContext;

        public Parser(IClientContext clientContext, JacksonParser.ParseListener listener) {
            super(clientContext, listener);
            this.clientContext = clientContext;
        }

        @Override
        protected MeetingsData parseData(JsonParser parser) throws IOException {
            MeetingsData data = new MeetingsData();

            JsonToken jsonToken = parser.nextToken();
            // Each pass reads a field name, steps onto its value and parses or skips it, then
            // steps to the next name; the loop stops at the closing brace or at a null token at
            // end of input.
            while (jsonToken != JsonToken.END_OBJECT && jsonToken != null) {
                String key = parser.getCurrentName();
                jsonToken = parser.nextToken();

                if ("meetingsToday".equals(key)) {
                    parseMeetingEvents(clientContext, parser, data.meetingEventsToday);

                } else if ("meetingsTomorrow".equals(key)) {
                    parseMeetingEvents(clientContext, parser, data.meetingEventsTomorrow);

                } else if ("meetingsAfterTomorrow".equals(key)) {
                    parseMeetingEvents(clientContext, parser, data.meetingEventsAfterTomorrow);

                } else {
                    // skipChildren passes over a whole nested object or array; for a scalar value
                    // it leaves the parser where it is.
                    parser.skipChildren();
                }

                jsonToken = parser.nextToken();
            }

            return data;
        }

        @Override
        protected void onParsingFinished(GatewayData<MeetingsData> result) {
            super.onParsingFinished(result);
            // The version is stamped on every event in all three day maps before filters are
            // recomputed from the parser's context.
            if (result.data != null) {
                CollectionUtils.iterate(result.data.meetingEventsToday.values(), map -> CollectionUtils.iterate(map.values(), list -> CollectionUtils.iterate(list, event -> event.setResponseVersion(result.version))));
                CollectionUtils.iterate(result.data.meetingEventsTomorrow.values(), map -> CollectionUtils.iterate(map.values(), list -> CollectionUtils.iterate(list, event -> event.setResponseVersion(result.version))));
                CollectionUtils.iterate(result.data.meetingEventsAfterTomorrow.values(), map -> CollectionUtils.iterate(map.values(), list -> CollectionUtils.iterate(list, event -> event.setResponseVersion(result.version))));

                result.data.updateFilters(mContext);
            }
        }
    }
}
