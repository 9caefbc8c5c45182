/*
 * Parses a page of bets: the bets array goes into a MyBetsData keyed by betslip id, the next value
 * is stored on it, and the events array goes into an id-keyed map kept on the parser. Once the
 * whole object has been read, each selection is linked to its event by event id, so events may
 * come before or after bets in the JSON. When parsing finishes, the collected events get the
 * response version from the gateway data. The events map is instance state, cleared at the start
 * of every parseData.
 */
package velnedex.corp.sportsbook.core.my_bets.data;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.EventUtils;
import velnedex.corp.sportsbook.core.bean.GatewayData;
import velnedex.corp.sportsbook.core.data.parser.EventsParser;
import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class MyBetsParser extends EventsParser<MyBetsData> {

    final Map<String, Event> events = new HashMap<>();

    public MyBetsParser(IClientContext context, @Nullable JacksonParser.ParseListener listener) {
        super(context, listener);
    }

    @Override
    protected MyBetsData parseData(JsonParser parser) throws IOException {
        final MyBetsData data = new MyBetsData();

        // Without this, events from an earlier response on the same parser would be linked to
        // selections and versioned again.
        events.clear();

        JacksonParser.parseObject(parser,
                new JacksonParser.ValueReader("bets") {

                    @Override
                    public void parseValue(JsonParser parser) throws IOException {
                        // Reads array elements until END_ARRAY, one bet object per
                        // MyBetData.Parser call; a repeated betslip id overwrites the earlier
                        // bet's value but keeps its position.
                        while (parser.nextToken() != JsonToken.END_ARRAY) {
                            MyBetData dataItem = new MyBetData.Parser(mContext).parse(mContext, parser);
                            data.getMyBets().put(dataItem.getBetslipId(), dataItem);
                        }
                    }
                },
                new JacksonParser.ValueReader("next") {

                    @Override
                    public void parseValue(JsonParser parser) throws IOException {
                        data.setNext(parser.getValueAsString());
                    }
                },
                new JacksonParser.ValueReader("events") {

                    @Override
                    public void parseValue(JsonParser parser) throws IOException {
                        while (parser.nextToken() != JsonToken.END_ARRAY) {

                            // Null entries in the events array are skipped.
                            if (parser.currentToken() == JsonToken.VALUE_NULL)
                                continue;

                            Event event = Event.parse(mContext, parser);
                            events.put(event.getId(), event);
                        }
                    }
                }
        );

        // Linking runs after the whole object is read so key order in the JSON does not matter; a
        // selection whose event id is missing from events is left untouched.
        data.iterate(rawData -> {
            for (MyBetData.SelectionData selection : rawData.getSelections()) {
                Event event = events.get(selection.getEventId());

                if (event != null)
                    selection.setEvent(event);
            }
        });

        return data;
    }

    @Override
    protected void onParsingFinished(final GatewayData<MyBetsData> data) {
        super.onParsingFinished(data);

        // Uses the events gathered by this parser's parseData, so it relies on parseData having
        // run first on the same instance.
        EventUtils.updateEventsResponseVersion(events.values(), data.version);
    }
}
