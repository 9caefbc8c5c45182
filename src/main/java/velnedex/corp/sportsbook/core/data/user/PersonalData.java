/*
 * Holds a per-user personalisation snapshot read from one gateway JSON object: group and provider
 * strings, lists of sport, in-play sport and league ids, in-play highlight categories, a widget
 * coupon and optional in-play widget data. The nested Parser walks the object field by field into
 * a fresh instance, skips unknown fields and stamps the creation time once the object ends.
 * Afterwards onParsingFinished hands the response version to the highlight categories. Callers
 * read through the getters and use isExpired to tell whether the snapshot is older than five
 * minutes.
 */
package velnedex.corp.sportsbook.core.data.user;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.Coupon;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.GatewayData;
import velnedex.corp.sportsbook.core.bean.MarketFilter;
import velnedex.corp.sportsbook.core.data.parser.GatewayCommonParser;
import velnedex.corp.sportsbook.core.data.parser.HomeParser;
import velnedex.corp.sportsbook.core.lobby.sports.widget.InPlayWidgetData;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.util.Tuple;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class PersonalData {
    /**
     * Lifetime of a parsed snapshot, measured by isExpired from mCreateTime.
     */
    private static final long VALID_TIME = TimeUnit.MINUTES.toMillis(5);
    /**
     * Stamped at the end of parseData; since the constructor is private, every instance gets its
     * time there.
     */
    private long mCreateTime;

    private String mGroup;

    private String mProvider;

    private Coupon mWidgetCoupon;

    /**
     * Copy-on-write lists give readers a stable snapshot while iterating, with no
     * ConcurrentModificationException.
     */
    private List<String> mSports = new CopyOnWriteArrayList<>();

    private List<String> mInPlaySports = new CopyOnWriteArrayList<>();

    private List<String> mLeagues = new CopyOnWriteArrayList<>();

    /**
     * Starts empty, but the parser may replace it with the list returned by parseEventsTree, so
     * its list type afterwards depends on that method.
     */
    private List<Category> mInPlayHighlights = new CopyOnWriteArrayList<>();

    /**
     * Stays null unless "widgetInplay" yields an id, a name and at least one coupon.
     */
    private InPlayWidgetData mInPlayWidgetData = null;

    /**
     * Private so that instances come only from the nested Parser.
     */
    private PersonalData() {

    }

    public static class Parser extends GatewayCommonParser<PersonalData> {

        public Parser(IClientContext context) {
            super(context, null);
        }

        /**
         * The first nextToken is expected to land on a field name, so the parser should sit on the
         * object's opening brace. Each pass reads a name, steps onto its value, consumes it, then
         * steps to the next name. The loop ends at the closing brace or at end of input.
         */
        @Override
        protected PersonalData parseData(JsonParser parser) throws IOException {
            PersonalData result = new PersonalData();
            JsonToken nextToken = parser.nextToken();
            while (nextToken != JsonToken.END_OBJECT && nextToken != null) {
                String name = parser.getCurrentName();
                // Moves onto the value so each case below reads or skips the value rather than the
                // name.
                parser.nextToken();
                switch (name) {
                    case "group":
                        result.mGroup = parser.getValueAsString();
                        break;
                    case "provider":
                        result.mProvider = parser.getValueAsString();
                        break;
                    case "sports":
                        parseStringArray(parser, result.mSports);
                        break;
                    case "inplaySports":
                        parseStringArray(parser, result.mInPlaySports);
                        break;
                    case "leagues":
                        parseStringArray(parser, result.mLeagues);
                        break;
                    case "inplayHighlights": {
                        // The tuple carries the market filters in a and the categories in b.
                        Tuple.AB<List<MarketFilter>, List<Category>> unpackedTree = GatewayCommonParser.parseEventsTree(parser, mContext);

                        // If either half is missing, the highlights keep their empty default.
                        if (unpackedTree.a != null && unpackedTree.b != null) {
                            Map<String, MarketFilter> marketFilterMap = new HashMap<>();

                            // Indexes filters by id; with duplicate ids the later filter wins, per
                            // HashMap.put.
                            CollectionUtils.iterate((Collection<MarketFilter>) unpackedTree.a, marketFilter -> marketFilterMap.put(marketFilter.getId(), marketFilter));

                            Category.linkCategoriesToMarketFilters(unpackedTree.b, marketFilterMap);

                            result.mInPlayHighlights = unpackedTree.b;
                        }
                    }
                    break;
                    case "widgetCoupon":
                        result.mWidgetCoupon = Coupon.parseNew(mContext, parser);

                        break;
                    case "widgetInplay":
                        List<Coupon> coupons = new ArrayList<>();
                        String id = null;
                        String name2 = null;
                        // Walks the fields of the "widgetInplay" object with the same
                        // name-then-value stepping as the outer loop.
                        while (parser.nextToken() != JsonToken.END_OBJECT) {
                            String tokenName =  parser.getCurrentName();
                            parser.nextToken();
                            switch (tokenName) {
                                case "id":
                                    id = parser.getValueAsString();
                                    break;
                                case "name":
                                    name2 = parser.getValueAsString();
                                    break;
                                case "coupons" :
                                    // Each array element is parsed into a coupon until the closing
                                    // bracket.
                                    while (parser.nextToken() != JsonToken.END_ARRAY) {
                                        coupons.add(Coupon.parseNew(mContext, parser));
                                    }
                                    break;
                                default:
                                    parser.skipChildren();
                                    break;
                            }
                        }
                        // Only the first coupon's events are used, capped at
                        // HomeParser.IN_PLAY_EVENTS_LIMIT.
                        if (!coupons.isEmpty() && id != null && name2 != null) {
                            List<Event> events = coupons.get(0).getEvents(HomeParser.IN_PLAY_EVENTS_LIMIT);
                            result.mInPlayWidgetData = new InPlayWidgetData(id, name2, events, Event.getAllEventIds(events));
                        }
                        break;
                    default:
                        // Skips a nested object or array whole; for a scalar value this leaves the
                        // parser in place.
                        parser.skipChildren();
                        break;
                }
                nextToken = parser.nextToken();
            }
            // Expiry counts from the end of parsing, not from when the request was sent.
            result.mCreateTime = System.currentTimeMillis();
            return result;
        }

        /**
         * Appends to the given list without clearing it and keeps duplicates. A value that is not
         * an array is skipped, and the list is left unchanged.
         */
        private void parseStringArray(JsonParser parser, List<String> list) throws IOException {
            if (parser.getCurrentToken() != JsonToken.START_ARRAY) {
                parser.skipChildren();
                return;
            }
            JsonToken token;
            while ((token = parser.nextToken()) != JsonToken.END_ARRAY && token != null) {
                String value = parser.getValueAsString();
                list.add(value);
            }
        }

        /**
         * Runs after the base class handling; when data was parsed, the gateway response version
         * is stamped onto the highlight categories.
         */
        @Override
        protected void onParsingFinished(GatewayData<PersonalData> result) {
            super.onParsingFinished(result);

            if (result.data != null) {
                Category.updateEventsResponseVersion(result.data.mInPlayHighlights, result.version);
            }
        }
    }

    public String getGroup() {
        return mGroup;
    }

    public String getProvider() {
        return mProvider;
    }

    public List<String> getSports() {
        return mSports;
    }

    public List<String> getLeagues() {
        return mLeagues;
    }

    public List<String>  getInPlaySports() {
        return mInPlaySports;
    }

    public List<Category>  getInPlayHighlights() {
        return mInPlayHighlights;
    }

    public InPlayWidgetData getInPlayWidgetData() {
        return mInPlayWidgetData;
    }

    public Coupon getWidgetCoupon() {
        return mWidgetCoupon;
    }

    /**
     * Exact, case-sensitive match by a linear scan of the parsed league list.
     */
    public boolean isPersonalizedLeague(String league) {
        return mLeagues.contains(league);
    }

    public boolean isPersonalizedSport(String sportId) {
        return mSports.contains(sportId);
    }

    /**
     * Strict comparison: a snapshot created at t is still valid at t + 300000 ms and expired at t
     * + 300001 ms.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() - mCreateTime > VALID_TIME;
    }
}
