/*
 * Holds future races for two country scopes, UK and Ireland and all countries, each as an ordered
 * map from race name to its events, plus one counter per country filter. The nested Parser reads
 * one gateway response, puts the races into whichever map its filter names, and fills the counters
 * from a separate counter object. A caller merges that result into a long-lived instance through
 * updateData and reads races back with getFutureRaces; getAvailableFilters offers a filter only
 * when its counter is above zero.
 */
package velnedex.corp.sportsbook.core.bet_browser.animal_racing;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import velnedex.corp.sportsbook.core.HeaderFilter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.EventUtils;
import velnedex.corp.sportsbook.core.bean.GatewayData;
import velnedex.corp.sportsbook.core.data.parser.GatewayCommonParser;
import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class FutureRacesData implements IRaceData<AnimalRacingCountryFilter> {

    /**
     * Key for one race group. Equality and hash use only the name, so two groups with the same
     * name but different start times are the same key, and the one stored first keeps its start
     * time.
     */
    public static class RaceName {

        private String name;
        private long startTime;

        RaceName(String name, long startTime) {
            this.name = name;
            this.startTime = startTime;
        }

        public String getName() {
            return name;
        }

        public long getStartTime() {
            return startTime;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            RaceName raceName = (RaceName) o;
            return name.equals(raceName.name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name);
        }
    }

    final private Map<RaceName, List<Event>> mFutureRacesAll = new LinkedHashMap<>();
    final private Map<RaceName, List<Event>> mFutureRacesUK = new LinkedHashMap<>();
    /**
     * Every filter value starts at zero in the constructor, so getAvailableFilters can unbox the
     * get() results without meeting null.
     */
    final private Map<AnimalRacingCountryFilter, Integer> mCounters = new EnumMap<AnimalRacingCountryFilter, Integer>(AnimalRacingCountryFilter.class);


    FutureRacesData() {
        for (AnimalRacingCountryFilter f : AnimalRacingCountryFilter.values()) {
            mCounters.put(f, 0);
        }
    }

    @Override
    public AnimalRacingTabs getType() {
        return AnimalRacingTabs.FUTURE_RACES;
    }

    @Override
    public boolean isEmpty() {
        return mFutureRacesAll.isEmpty() && mFutureRacesUK.isEmpty();
    }

    @Override
    public Map<AnimalRacingCountryFilter, Boolean> getAvailableFilters(IClientContext context) {
        Map<AnimalRacingCountryFilter, Boolean> filters = new EnumMap<>(AnimalRacingCountryFilter.class);
        filters.put(AnimalRacingCountryFilter.UK_AND_IRELAND, mCounters.get(AnimalRacingCountryFilter.UK_AND_IRELAND) > 0);
        filters.put(AnimalRacingCountryFilter.ALL_COUNTRIES, mCounters.get(AnimalRacingCountryFilter.ALL_COUNTRIES) > 0);
        return filters;
    }

    /**
     * Any filter other than UK_AND_IRELAND, including null or a filter of another type, returns
     * the all-countries map; the live field is returned, not a copy.
     */
    @Nonnull
    Map<RaceName, List<Event>> getFutureRaces(HeaderFilter filter) {
        return filter == AnimalRacingCountryFilter.UK_AND_IRELAND ? mFutureRacesUK : mFutureRacesAll;
    }

    /**
     * Only the map matching filter is cleared and refilled, so the other scope keeps what an
     * earlier call stored; counters are copied as a whole from data, zeros included.
     */
    void updateData(FutureRacesData data, AnimalRacingCountryFilter filter) {
        Map<RaceName, List<Event>> futureRaces = filter == AnimalRacingCountryFilter.UK_AND_IRELAND ? mFutureRacesUK : mFutureRacesAll;
        futureRaces.clear();
        futureRaces.putAll(data.getFutureRaces(filter));

        mCounters.putAll(data.mCounters);
    }

    public static class Parser extends GatewayCommonParser<FutureRacesData> {

        final IClientContext clientContext;
        final AnimalRacingCountryFilter filter;

        public Parser(IClientContext clientContext, AnimalRacingCountryFilter filter, JacksonParser.ParseListener listener) {
            super(clientContext, listener);
            this.clientContext = clientContext;
            this.filter = filter;
        }

        /**
         * Gathers events from the category's children and grandchildren only; events on the
         * category itself and on deeper levels are not collected. A null category yields an empty
         * list.
         */
        private static List<Event> getCategoryEvents(@Nullable final Category category) {
            List<Event> events = new ArrayList<>();
            if (category != null) {
                for (Category subcategory : category.getChildren()) {
                    events.addAll(subcategory.getEvents());
                    for (Category subsubcategory : subcategory.getChildren())
                        events.addAll(subsubcategory.getEvents());
                }
            }
            return events;
        }

        /**
         * Groups events by the name of each event's first category, then sorts each group by start
         * time and orders the groups by their earliest event. The key's start time comes from the
         * first event listed on that category, or 0 when it has none. Example: A at 1500 and B at
         * 1200 in Ascot, C at 1300 in York give Ascot [B, A] then York [C]. A list is only created
         * just before an add, so get(0) in the group sort always has an element.
         */
        private static void buildFutureRaces(Map<RaceName, List<Event>> map, List<Event> eventList) {
            for (Event event : eventList) {
                Category category = event.getCategories().get(0);
                if (category != null) {
                    List<Event> events = category.getEvents();
                    long startTime = CollectionUtils.nullOrEmpty(events) ? 0 : events.get(0).getStartTime();
                    RaceName race = new RaceName(category.getName(), startTime);

                    List<Event> list = map.get(race);
                    if (list == null) {
                        list = new ArrayList<>();

                        map.put(race, list);
                    }

                    list.add(event);
                }
            }

            for (Map.Entry<RaceName, List<Event>> entry : map.entrySet()) {
                Collections.sort(entry.getValue(), (o1, o2) -> Long.compare(o1.getStartTime(), o2.getStartTime()));
            }

            List<Map.Entry<RaceName, List<Event>>> list = new ArrayList<>(map.entrySet());
            Collections.sort(list, (o1, o2) -> Long.compare(o1.getValue().get(0).getStartTime(), o2.getValue().get(0).getStartTime()));
            Map<RaceName, List<Event>> sorted = new LinkedHashMap<>();

            for (Map.Entry<RaceName, List<Event>> e : list) {
                sorted.put(e.getKey(), e.getValue());
            }

            // The map passed in is reordered in place, which the caller needs because it passes a
            // final field of the result object.
            map.clear();
            map.putAll(sorted);
        }

        @Override
        protected FutureRacesData parseData(JsonParser parser) throws IOException {
            FutureRacesData data = new FutureRacesData();
            JsonToken jsonToken = parser.nextToken();
            // Each pass reads a field name, steps onto its value, handles or skips it, then steps
            // to the next name; a null token ends the loop at end of input.
            while (jsonToken != JsonToken.END_OBJECT && jsonToken != null) {
                String keyName = parser.getCurrentName();
                jsonToken = parser.nextToken();
                if ("futureEvents".equals(keyName)) {
                    Category category = GatewayCommonParser.parseHeaderCategory(mContext, parser);
                    // Events go into the map for this parser's filter, the same map
                    // onParsingFinished later stamps with the response version.
                    buildFutureRaces(filter == AnimalRacingCountryFilter.UK_AND_IRELAND ? data.mFutureRacesUK : data.mFutureRacesAll, getCategoryEvents(category));
                } else if ("countriesCounter".equals(keyName)) {
                    // Steps from the counter object's opening token onto its first field name; the
                    // inner loop then reads name, value and next name until the object closes. Key
                    // matching ignores case, and "ALL" maps to ALL_COUNTRIES.
                    jsonToken = parser.nextToken();
                    while (jsonToken != JsonToken.END_OBJECT) {
                        keyName = parser.getCurrentName();
                        jsonToken = parser.nextToken();
                        if ("UK_AND_IRELAND".equalsIgnoreCase(keyName)) {
                            data.mCounters.put(AnimalRacingCountryFilter.UK_AND_IRELAND, parser.getValueAsInt());

                        } else if ("ALL".equalsIgnoreCase(keyName)) {
                            data.mCounters.put(AnimalRacingCountryFilter.ALL_COUNTRIES, parser.getValueAsInt());

                        } else {
                            parser.skipChildren();
                        }

                        jsonToken = parser.nextToken();
                    }
                } else {
                    parser.skipChildren();
                }

                jsonToken = parser.nextToken();
            }

            return data;
        }

        @Override
        protected void onParsingFinished(GatewayData<FutureRacesData> result) {
            if (result.data != null) {
                for (List<Event> list : result.data.getFutureRaces(filter).values()) {
                    EventUtils.updateEventsResponseVersion(list, result.version);
                }
            }
        }
    }
}
