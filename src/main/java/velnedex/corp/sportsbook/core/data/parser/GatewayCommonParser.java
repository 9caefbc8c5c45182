package velnedex.corp.sportsbook.core.data.parser;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.ObjectMapper;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.GatewayData;
import velnedex.corp.sportsbook.core.bean.MarketFilter;
import velnedex.corp.sportsbook.core.bet_browser.data.EventsData;
import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;
import velnedex.corp.sportsbook.core.data.parser.common.ResponseError;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.util.Tuple;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Parser base which has a logic to process top level gateway response format.
 * Parsing of GW responses which requires special treatment of header
 * or result objects can use this class as a base.
 *
 * @param <T> the type of the entity the parser has to parse.
 */
public abstract class GatewayCommonParser<T> extends JacksonParser<T> {

    static final String VERSION = "version";

    static final String HEADER = "header";

    protected final IClientContext mContext;

    protected GatewayCommonParser(IClientContext context, @Nullable JacksonParser.ParseListener parseListener) {
        super(parseListener);
        this.mContext = context;
    }

    @Override
    public void onCreateFactory(JsonFactory f) {
        super.onCreateFactory(f);
        f.setCodec(new ObjectMapper());
    }

    @Nullable
    @Override
    protected final T parseJson(JsonParser jp) throws IOException, ResponseError {
        // Moves onto the response object's opening brace; parseGatewayObject then reads its first
        // field.
        jp.nextToken();
        GatewayData<T> result = parseGatewayObject(jp, this::parseData);
        // Only resultCode 0 is success. Anything else becomes a ResponseError, and
        // onParsingFinished is not called.
        if (result.resultCode == 0) {
            onParsingFinished(result);
            return result.data;
        }
        else {
            throw new ResponseError(result.resultCode, result.resultMessage);
        }
    }

    /**
     * Only the first field is checked for header. When it is the header, jp is left on the
     * header's closing brace and parseData continues with the following fields. Otherwise
     * parseData starts on the first field's value.
     */
    public static <P> GatewayData<P> parseGatewayObject(JsonParser jp, @Nullable Parsable<P> parsable) throws IOException {
        GatewayData.Builder<P> builder = new GatewayData.Builder<>();

        JsonToken token = jp.nextToken();
        if (token != JsonToken.END_OBJECT && token != null) {
            final String name = jp.getCurrentName();
            jp.nextToken();
            if (HEADER.equalsIgnoreCase(name)) {
                // A null token ends the loop at end of input.
                for (JsonToken headerToken = jp.nextToken(); headerToken != JsonToken.END_OBJECT && headerToken != null; headerToken = jp.nextToken()) {
                    final String headerField = jp.getCurrentName();
                    jp.nextToken();
                    // Header names are matched case-sensitively. Only version is used; every other
                    // value is skipped with its nested content.
                    switch (headerField) {
                        case VERSION: {
                            try {
                                // For example, "12" gives 12. Text that is not numeric or
                                // overflows a long is caught and leaves the version unset.
                                builder.setVersion(Long.parseLong(jp.getValueAsString()));
                            } catch (Exception e) {
                                /* A malformed version is ignored. */
                            }
                            break;
                        }
                        default:
                            jp.skipChildren();
                    }
                }
            }

            // the rest of the response object is handed to the data parser
            if (parsable != null) {
                builder.setData(parsable.parseData(jp));
            }
            else {
                jp.skipChildren();
            }
        }
        return builder.build();
    }

    /**
     * The whole array is consumed so the parser moves past it, but only the first category is
     * kept. An empty array gives null.
     */
    @Nullable
    public static Category parseHeaderCategory(IClientContext clientContext, JsonParser jp) throws IOException {
        List<Category> list = new ArrayList<>();
        while (jp.nextToken() != JsonToken.END_ARRAY) {
            Category category = Category.parse(clientContext, jp);
            list.add(category);
        }
        return list.isEmpty() ? null : list.get(0);
    }


    /**
     * Reads market filters and categories from an events tree object.
     *
     * @param jp {@link JsonParser} positioned at the events tree object.
     * @return market filters and categories; categories are null when none were found.
     */
    public static Tuple.AB<List<MarketFilter>, List<Category>> parseEventsTree(final JsonParser jp, final IClientContext clientContext) throws IOException {
        // filters is never null. categories stays null for an absent or empty array.
        List<MarketFilter> filters = new ArrayList<>();
        List<Category> categories = null;

        while (jp.nextToken() != JsonToken.END_OBJECT) {
            final String name = jp.getCurrentName();
            jp.nextToken();
            if ("categories".equalsIgnoreCase(name)) {
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    if (categories == null) {
                        categories = new ArrayList<>();
                    }
                    final Category category = Category.parse(clientContext , jp);
                    categories.add(category);
                }
            } else if ("marketFilters".equalsIgnoreCase(name)) {
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    final MarketFilter filter = MarketFilter.parse(jp);
                    filters.add(filter);
                }
            } else {
                jp.skipChildren();
            }
        }
        return Tuple.of(filters, categories);
    }

    /**
     * Builds one EventsData per second-level category. Filters are attached only when that
     * category has a regular event. For example, parent filter ids [3] and filters with ids 1 and
     * 3 attach only filter 3. Null categories give an empty list.
     */
    public static List<EventsData> generateEventsData(final Tuple.AB<List<MarketFilter>, List<Category>> eventsData) {
        final List<EventsData> result = new ArrayList<>();
        List<MarketFilter> filters = eventsData.a;
        List<Category> categories = eventsData.b;

        if (categories != null) {
            for (Category topLevel : categories) {
                for (Category category : topLevel.getChildren()) {
                    EventsData data = new EventsData();
                    data.setEvents(category.getEvents());
                    if (category.hasRegularEvent()) {
                        final List<MarketFilter> mktFilters = new ArrayList<>();
                        final CollectionUtils.Predicate<MarketFilter> collectionConsumer = filter -> topLevel.getMarketFilterIds().contains(filter.getId());
                        CollectionUtils.doIfFound(filters, collectionConsumer, mktFilters::add);
                        data.setFilters(mktFilters);
                    }
                    result.add(data);
                }
            }
        }
        return result;
    }

    /**
     * Callback which is triggered when parsing is finished successfully.
     *
     * @param result result of the parsing provided within {@link GatewayData} object.
     */
    protected void onParsingFinished(GatewayData<T> result) {
    }

    /**
     * Callback for derived parser to parse the response content following the header.
     *
     * @param jp {@link JsonParser} to process JSON object token by token.
     * @return resulting object which is got as a result of parsing.
     */
    protected abstract T parseData(final JsonParser jp) throws IOException;

    public interface Parsable<P> {
        P parseData(final JsonParser jp) throws IOException;
    }
}
