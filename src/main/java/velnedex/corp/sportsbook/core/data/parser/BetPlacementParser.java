/*
 * Parses a bet placement gateway response into a map keyed by reference id. It reads only the
 * betSlips array from the data object handed over by GatewayCommonParserOld.
 */
package velnedex.corp.sportsbook.core.data.parser;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.BetPlacementRequest;
import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BetPlacementParser extends GatewayCommonParserOld<Map<String, BetPlacementRequest.Response>> {

    public BetPlacementParser(IClientContext clientContext) {
        // No parse listener is registered for bet placement parsing.
        super(clientContext, null);
    }

    @Override
    protected Map<String, BetPlacementRequest.Response> parseData(JsonParser jp) throws IOException {
        // A HashMap keeps no order, so callers cannot rely on the server's bet slip order.
        final Map<String, BetPlacementRequest.Response> responses = new HashMap<>();
        JacksonParser.parseObject(jp, new JacksonParser.ValueReader("betSlips") {
            @Override
            public void parseValue(JsonParser jp) throws IOException {
                // Each array element is parsed in turn; null responses are dropped, and a repeated
                // reference id keeps only the last response because put overwrites.
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    final BetPlacementRequest.Response response = BetPlacementRequest.Response.parse(jp);
                    if (response != null) {
                        responses.put(response.getReferenceId(), response);
                    }
                }
            }
        });
        return responses;
    }
}
