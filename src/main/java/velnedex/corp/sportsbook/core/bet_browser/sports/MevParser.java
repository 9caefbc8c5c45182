/*
 * Parses a gateway response into EventsData by passing the body to EventsParser with the false
 * flag. The context and the optional parse listener go to the common gateway parser base.
 */
package velnedex.corp.sportsbook.core.bet_browser.sports;

import com.fasterxml.jackson.core.JsonParser;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bet_browser.data.EventsData;
import velnedex.corp.sportsbook.core.data.parser.EventsParser;
import velnedex.corp.sportsbook.core.data.parser.GatewayCommonParser;
import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;

import java.io.IOException;

import javax.annotation.Nullable;

public class MevParser extends GatewayCommonParser<EventsData> {

    public MevParser(IClientContext context, @Nullable JacksonParser.ParseListener listener) {
        super(context, listener);
    }

    @Override
    protected EventsData parseData(JsonParser pJacksonParser) throws IOException {
            return EventsParser.parseEventData(mContext, pJacksonParser, false);
    }
}
