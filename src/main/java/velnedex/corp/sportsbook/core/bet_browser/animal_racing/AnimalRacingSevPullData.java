/*
 * Holds an animal racing pull response made of a current event, an event list and tab counters,
 * and parses it from gateway JSON. The nested Parser walks the top-level object field by field. It
 * reads the currentEvent and events arrays into Event objects and skips every other field, so it
 * never fills tab counters. After parsing, the response version from the gateway result is stamped
 * onto the current event.
 */
package velnedex.corp.sportsbook.core.bet_browser.animal_racing;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.GatewayData;
import velnedex.corp.sportsbook.core.bet_browser.sports.VirtualSportsOverview;
import velnedex.corp.sportsbook.core.data.parser.GatewayCommonParser;
import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AnimalRacingSevPullData {

    private Event mCurrentEvent;
    /**
     * Tab counters start as an empty list and stay non-null unless replaced. mEvents stays null
     * until it is set or an events field is parsed.
     */
    private List<VirtualSportsOverview.Section> mTabCounters = new ArrayList<>();
    private List<Event> mEvents;

    public AnimalRacingSevPullData() {
    }

    public AnimalRacingSevPullData(List<Event> events) {
        mEvents = events;
    }

    public Event getCurrentEvent() {
        return mCurrentEvent;
    }

    public void setCurrentEvent(Event currentEvent) {
        mCurrentEvent = currentEvent;
    }

    public List<VirtualSportsOverview.Section> getTabCounters() {
        return mTabCounters;
    }

    public void setTabCounters(List<VirtualSportsOverview.Section> tabCounters) {
        mTabCounters = tabCounters;
    }

    public List<Event> getEvents() {
        return mEvents;
    }

    public void setEvents(List<Event> events) {
        mEvents = events;
    }

    public static class Parser extends GatewayCommonParser<AnimalRacingSevPullData> {

        public Parser(IClientContext context, JacksonParser.ParseListener listener) {
            super(context, listener);
        }

        @Override
        protected AnimalRacingSevPullData parseData(JsonParser jp) throws IOException {
            AnimalRacingSevPullData result = new AnimalRacingSevPullData();
            // Each pass takes the field name and then advances onto its value. The loop ends at
            // the object's closing brace or at end of input.
            for (JsonToken t = jp.nextToken(); t != JsonToken.END_OBJECT && t != null; t = jp.nextToken()) {
                String fieldName = jp.getCurrentName();
                jp.nextToken();
                switch (fieldName) {
                    case "currentEvent":
                        // Assumes currentEvent holds an array. Null entries are skipped and only
                        // the first non-null entry is parsed. Later entries are skipped whole with
                        // skipChildren so the parser stays on the next array element.
                        while (jp.nextToken() != JsonToken.END_ARRAY) {
                            if (jp.currentToken() == JsonToken.VALUE_NULL) {
                                continue;
                            }
                            if (result.mCurrentEvent == null) {
                                result.mCurrentEvent = Event.parse(mContext, jp);
                            } else {
                                jp.skipChildren();
                            }
                        }
                        break;
                    case "events":
                        // A present events field always yields a non-null list, and an empty array
                        // gives an empty list. Null entries are left out, so an array of two
                        // events and one null yields two events.
                        result.mEvents = new ArrayList<>();
                        while (jp.nextToken() != JsonToken.END_ARRAY) {
                            if (jp.currentToken() == JsonToken.VALUE_NULL) {
                                continue;
                            }
                            result.mEvents.add(Event.parse(mContext, jp));
                        }
                        break;
                    default:
                        // For an object or array value, skipChildren moves past the whole value;
                        // for a scalar it does nothing, since the value is already consumed.
                        jp.skipChildren();
                }
            }
            return result;
        }

        @Override
        protected void onParsingFinished(GatewayData<AnimalRacingSevPullData> result) {
            super.onParsingFinished(result);
            // The version is applied after the base handling and only when both data and a current
            // event exist. Entries in the events list do not receive it.
            if (result.data != null && result.data.getCurrentEvent() != null) {
                result.data.getCurrentEvent().setResponseVersion(result.version);
            }
        }
    }
}
