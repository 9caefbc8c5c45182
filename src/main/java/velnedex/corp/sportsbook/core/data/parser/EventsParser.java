/*
 * Abstract base for gateway parsers built on GatewayCommonParserOld that read event data. Its
 * factory hook gives each parser an ObjectMapper codec. Its static helpers turn a Jackson token
 * stream into Event lists or EventsData objects, and subclasses supply parseData and call these
 * helpers from it.
 */
package velnedex.corp.sportsbook.core.data.parser;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.ObjectMapper;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.MarketFilter;
import velnedex.corp.sportsbook.core.bet_browser.data.EventsData;
import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public abstract class EventsParser<T> extends GatewayCommonParserOld<T> {

    protected EventsParser(IClientContext context, @Nullable JacksonParser.ParseListener parseListener) {
        super(context, parseListener);
    }

    @Override
    public void onCreateFactory(JsonFactory f) {
        super.onCreateFactory(f);
        // Jackson needs a codec on the factory for readValueAs and readValueAsTree calls made on
        // its parsers.
        f.setCodec(new ObjectMapper());
    }

    /**
     * Parse the events array of an object, skipping null entries.
     *
     * @param jp {@link JsonParser} associated with this parser.
     * @param events list the parsed events are added to.
     * @return the given list of events.
     */
    public static List<Event> parseEventsObject(
            final IClientContext clientContext, final JsonParser jp, final List<Event> events) throws IOException {
        // Reads the value of the events key and adds each event to the caller's list, which is
        // also the list returned.
        JacksonParser.parseObject(jp, new JacksonParser.ValueReader("events") {
            @Override
            public void parseValue(JsonParser jp) throws IOException {
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    // Null entries are skipped, so an array of an event, a null and another event
                    // yields two events.
                    if (jp.currentToken() == JsonToken.VALUE_NULL) {
                        continue;
                    }
                    Event event = Event.parse(clientContext, jp);
                    events.add(event);
                }
            }
        });

        return events;
    }

    /**
     * Expects the parser to be positioned on an array start; each element is read as an event data
     * object with market layout updates turned on.
     */
    public static void parseEventsDataDirectly(
            final IClientContext clientContext, final JsonParser jp, final List<EventsData> result) throws IOException {
        while (jp.nextToken() != JsonToken.END_ARRAY) {
            result.add(parseEventData(clientContext, jp, true));
        }
    }

    /**
     * Parse event data object that contains events and their market filters.
     */
    public static EventsData parseEventData(IClientContext context, JsonParser jp, boolean updateMarketLayout) throws IOException {
        // When the events or filters key is absent, its setter is never called, so that field
        // keeps the value EventsData starts with.
        EventsData eventsData = new EventsData();

        JacksonParser.parseObject(jp, new JacksonParser.ValueReader("events") {
            @Override
            public void parseValue(JsonParser jp) throws IOException {
                List<Event> events = new ArrayList<>();
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    if (jp.currentToken() == JsonToken.VALUE_NULL) {
                        continue;
                    }
                    Event event = Event.parse(context, jp);
                    // The flag is copied onto every parsed event so that later code sees how this
                    // data was loaded.
                    event.setUpdateMarketLayout(updateMarketLayout);
                    events.add(event);
                }
                eventsData.setEvents(events);
            }
        }, new JacksonParser.ValueReader("filters") {
            @Override
            public void parseValue(JsonParser jp) throws IOException {
                List<MarketFilter> filters = new ArrayList<>();
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    // Unlike events, filter entries get no null check, so each element is passed
                    // straight to MarketFilter.parse.
                    filters.add(MarketFilter.parse(jp));
                }
                eventsData.setFilters(filters);
            }
        });

        return eventsData;
    }
}
