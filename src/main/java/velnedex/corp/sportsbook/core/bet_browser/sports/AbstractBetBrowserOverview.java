/*
 * Holds one parsed bet-browser page: leagues data, a count per time filter and a counter per
 * header tab, plus a validity flag and a browser type derived from the page's data description.
 * The nested OverviewParser builds it from a gateway JSON object. It reads interval counters and
 * tab counters itself and hands the data node and any extra nodes to subclass hooks before
 * createOverview assembles the result. When parsing finishes, the response version is pushed into
 * the leagues data. Once invalidate is called the overview stays invalid, since only the
 * constructor sets the flag.
 */
package velnedex.corp.sportsbook.core.bet_browser.sports;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import velnedex.corp.sportsbook.core.HeaderTab;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.GatewayData;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserOverview;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserType;
import velnedex.corp.sportsbook.core.bet_browser.data.LeaguesData;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.data.parser.GatewayCommonParser;
import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

abstract class AbstractBetBrowserOverview<T extends HeaderTab, I extends TabInfo>
        implements BetBrowserOverview<T> {

    private final LeaguesData mData;
    /**
     * Count of events per time filter; getAvailableFilters offers only filters whose count is
     * above zero.
     */
    private final Map<TimeFilter, Integer> mFilters;
    final Map<T, I> mTabCounters;
    private boolean mValidData;
    private BetBrowserModel.DataDescription mDescription;
    private BetBrowserType mType;

    AbstractBetBrowserOverview(BetBrowserModel.DataDescription description, LeaguesData data, Map<TimeFilter, Integer> filters, Map<T, I> tabCounters) {
        mDescription = description;
        mType = obtainType(description);
        mData = data;
        mFilters = filters;
        mTabCounters = tabCounters;

        // The overview counts as valid if any of its three parts has content; an empty data list
        // with empty filter and tab maps yields an invalid overview from the start.
        mValidData = !data.getData().isEmpty() || !mFilters.isEmpty() || !mTabCounters.isEmpty();
    }

    /**
     * Outright selections split on whether the sport is animal racing, all three MEV types
     * collapse to one browser type, and any type not listed falls back to the sport overview.
     */
    BetBrowserType obtainType(BetBrowserModel.DataDescription description) {
        switch (description.type) {
            case COUPON_EVENTS:
                return BetBrowserType.COUPON_OVERVIEW;
            case OUTRIGHT_SELECTIONS:
                if (description.sport.isAnimalRacing)
                    return BetBrowserType.HORSE_RACING_OUTRIGHT_SELECTIONS;
                else
                    return BetBrowserType.OUTRIGHT_SELECTIONS;
            case SPECIALS_SELECTIONS:
                return BetBrowserType.SPECIALS_SELECTIONS;
            case MEV_MATCHES:
            case MEV_OUTRIGHTS:
            case MEV_SPECIALS:
                return BetBrowserType.MEV;
            case AZ_SPORTS:
            case AZ_COUPONS:
                // we can get either
                return BetBrowserType.AZ_SPORTS;
            default:
                return BetBrowserType.SPORT_OVERVIEW;
        }
    }

    @Override
    public BetBrowserModel.DataDescription getDescription() {
        return mDescription;
    }

    @Override
    public void setDescription(BetBrowserModel.DataDescription description) {
        // A description is accepted only if it has the same id and type as the current one;
        // otherwise the call is ignored, so an overview can't be relabelled as a different page.
        if (mDescription.mId.equals(description.mId) &&
                mDescription.type == description.type) {
            mDescription = description;
        }
    }

    @Override
    public List<TimeFilter> getAvailableFilters() {
        List<TimeFilter> filters = new ArrayList<>();
        // Keeps the map's iteration order, which for the EnumMap built by the parser is enum
        // declaration order; a map holding ALL=1 and one other filter at 0 gives just [ALL].
        for (Map.Entry<TimeFilter, Integer> entry : mFilters.entrySet()) {
            if (entry.getValue() > 0)
                filters.add(entry.getKey());
        }
        return filters;
    }

    @Override
    public LeaguesData getEvents() {
        return mData;
    }

    @Override
    public void clearState() {
        if (mData != null)
            mData.clearState();
    }

    @Override
    public long countByTab(T tab) {
        I counters = mTabCounters.get(tab);
        // Tabs missing from the map count as zero, which getAvailableTabs in the presenter uses to
        // leave those tabs out.
        return counters == null ? 0 : counters.getCount();
    }

    @Override
    public BetBrowserType getType() {
        return mType;
    }

    @Override
    public boolean isValid() {
        return mValidData;
    }

    @Override
    public void invalidate() {
        mValidData = false;
    }

    /**
     * Called from the parser's onParsingFinished with the gateway response version.
     */
    protected void updateEventsResponseVersion(long version) {
        mData.updateEventsResponseVersion(version);
    }

    /**
     * Streams one gateway JSON object into an overview of type O; subclasses name the data node,
     * create the tab map, parse the leagues and map tab names onto tab keys.
     */
    public static abstract class OverviewParser<O extends AbstractBetBrowserOverview, T extends HeaderTab, I extends TabInfo> extends GatewayCommonParser<O> {

        final BetBrowserModel.DataDescription description;
        final IClientContext clientContext;

        OverviewParser(IClientContext clientContext, BetBrowserModel.DataDescription description, JacksonParser.ParseListener listener) {
            super(clientContext, listener);
            this.clientContext = clientContext;
            this.description = description;
        }

        @Override
        protected O parseData(JsonParser parser) throws IOException {
            // Defaults used when a node is absent: empty leagues, ALL with a count of one so it
            // stays selectable, and every other filter at zero.
            LeaguesData data = new LeaguesData(Collections.emptyList());
            Map<TimeFilter, Integer> filters = new EnumMap<>(TimeFilter.class);
            for (TimeFilter timeFilter : TimeFilter.values())
                filters.put(timeFilter, timeFilter == TimeFilter.ALL ? 1 : 0);

            Map<T, I> counters = createTabsMap();

            // Each pass reads a field name, steps onto its value, handles it, then steps to the
            // next field; the loop ends at the object's closing brace or at end of input.
            JsonToken token = parser.nextToken();
            while (token != JsonToken.END_OBJECT && token != null) {
                String fieldName = parser.getCurrentName();
                parser.nextToken();
                if (fieldName != null) {
                    if ("intervalCounters".equals(fieldName)) {
                        // intervalCounters is an array of objects such as {"interval": "24",
                        // "count": 5}; "ALL" maps to TimeFilter.ALL and any other interval is
                        // parsed as a whole number of hours, so a non-numeric value throws
                        // NumberFormatException.
                        while (parser.nextToken() != JsonToken.END_ARRAY) {
                            TimeFilter timeFilter = null;
                            int count = 0;

                            while (parser.nextToken() != JsonToken.END_OBJECT) {
                                String filterField = parser.getCurrentName();
                                parser.nextToken();

                                if ("interval".equalsIgnoreCase(filterField)) {
                                    String filterString = parser.getValueAsString();
                                    if ("ALL".equalsIgnoreCase(filterString)) {
                                        timeFilter = TimeFilter.ALL;
                                    } else {
                                        timeFilter = TimeFilter.from(Integer.parseInt(filterString), TimeUnit.HOURS);
                                    }
                                } else if ("count".equalsIgnoreCase(filterField)) {
                                    count = parser.getValueAsInt(0);
                                } else {
                                    parser.skipChildren();
                                }
                            }

                            // An entry without an interval is dropped; a repeated interval
                            // overwrites the earlier count.
                            if (timeFilter != null) {
                                filters.put(timeFilter, count);
                            }
                        }
                    } else if (getTabsDataNodeName().equals(fieldName)) {
                        fillCountersMap(parser, counters);
                    } else if (getDataNodeName().equals(fieldName)) {
                        data = parseLeaguesData(parser);
                    } else if (!parseNode(fieldName, parser)){
                        parser.skipChildren();
                    }
                }
                token = parser.nextToken();
            }

            return createOverview(data, filters, counters);
        }

        abstract O createOverview(LeaguesData data, Map<TimeFilter, Integer> filters, Map<T, I> counters);

        /**
         * Name of the field holding the tab counters; subclasses can override it.
         */
        public String getTabsDataNodeName() {
            return "viewsCounters";
        }

        abstract String getDataNodeName();

        abstract Map<T, I> createTabsMap();

        abstract LeaguesData parseLeaguesData(JsonParser parser) throws IOException;

        /**
         * On entry the parser sits on the array's opening bracket. The first nextToken both
         * detects an empty array and consumes the first element's opening brace. The inner loop
         * does not skip values, so it visits field names and values alike; getCurrentName returns
         * the field name on both, and the value token, read last, sets tabName or count.
         */
        void fillCountersMap(JsonParser parser, Map<T, I> counters) throws IOException {
            if (parser.nextToken() == JsonToken.END_ARRAY)
                return;
            while (parser.nextToken() != JsonToken.END_ARRAY) {
                String tabName = null;
                long count = 0;
                while (parser.nextToken() != JsonToken.END_OBJECT) {
                    String filterField = parser.getCurrentName();
                    if ("name".equalsIgnoreCase(filterField)) {
                        tabName = parser.getValueAsString();
                    } else if ("count".equalsIgnoreCase(filterField)) {
                        count = parser.getValueAsLong();
                    } else {
                        parser.skipChildren();
                    }
                }

                // Entries without a name are dropped; the count stays zero when absent.
                if (tabName != null) {
                    fillCountersMap(tabName, count, counters);
                }
            }
        }

        /**
         * The default hook claims no extra nodes; returning true tells parseData that the subclass
         * consumed the value.
         */
        boolean parseNode(String nodeName, JsonParser parser) throws IOException {
            return false;
        }

        abstract void fillCountersMap(@Nonnull String tabName, long count, Map<T, I> counters);

        @Override
        protected void onParsingFinished(GatewayData<O> gatewayData) {
            super.onParsingFinished(gatewayData);
            // Stamps the leagues data with the response version only when parsing produced an
            // overview.
            if (gatewayData.data != null) {
                gatewayData.data.updateEventsResponseVersion(gatewayData.version);
            }
        }
    }
}
