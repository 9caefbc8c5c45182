/*
 * Collects categories from a gateway response whose header GatewayCommonParser has already read.
 * parseData scans the remaining fields for an events object and appends every category in its
 * categories array. After a successful parse, the header version is stamped onto the events of the
 * first category.
 */
package velnedex.corp.sportsbook.core.data.parser;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.GatewayData;
import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EventGroupsParser extends GatewayCommonParser<List<Category>> {

    /**
     * Holds the same context as the base class, and is passed into every Category.parse call.
     */
    final IClientContext clientContext;

    public EventGroupsParser(final IClientContext clientContext, final JacksonParser.ParseListener parseListener) {
        super(clientContext, parseListener);
        this.clientContext = clientContext;
    }

    @Override
    protected List<Category> parseData(JsonParser jp) throws IOException {
        final List<Category> categories = new ArrayList<>();
        JsonToken token;
        // Stops at the end of the response object, or at a null token, which Jackson returns when
        // input runs out.
        while ((token = jp.nextToken()) != JsonToken.END_OBJECT) {
            if (token == null) break;
            final String name = jp.getCurrentName();
            // Moves from the field name to its value so that the branches below start on the value
            // token.
            jp.nextToken();
            if (name == null) continue;
            switch (name) {
                case "events": {
                    // Inside events, only the categories array is parsed, and every other member
                    // is skipped whole.
                    while (jp.nextToken() != JsonToken.END_OBJECT) {
                        final String objectName = jp.getCurrentName();
                        jp.nextToken();
                        if ("categories".equalsIgnoreCase(objectName)) {
                            while (jp.nextToken() != JsonToken.END_ARRAY) {
                                categories.add(Category.parse(clientContext, jp));
                            }
                        } else {
                            jp.skipChildren();
                        }
                    }
                    break;
                }
                default:
                    // skipChildren passes over a nested object or array, and does nothing for a
                    // scalar value.
                    jp.skipChildren();
            }
        }
        return categories;
    }

    @Override
    protected void onParsingFinished(final GatewayData<List<Category>> result) {
        super.onParsingFinished(result);
        // Only the first category's events receive the version; an empty or null list leaves every
        // event unchanged.
        if (result.data != null && !result.data.isEmpty()) {
            for (final Event event : result.data.get(0).getEvents()) {
                event.setResponseVersion(result.version);
            }
        }
    }
}
