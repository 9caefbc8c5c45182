/*
 * Builds the sports home page from one gateway reply with two arrays: widgets and inPlayCounts.
 * Each widget object is read field by field into its id, name, type and default coupon; coupons,
 * items and events are parsed according to the type. A widget is then turned into a typed widget
 * data object on a shared HomeSportsData.Builder. inPlayCounts maps time intervals to live-event
 * counts, and the builder gets the count for the user's default in-play time filter. When parsing
 * ends, the built data is stamped with the reply's version.
 */
package velnedex.corp.sportsbook.core.data.parser;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.Coupon;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.GatewayData;
import velnedex.corp.sportsbook.core.bean.HomeSportsRibbonLink;
import velnedex.corp.sportsbook.core.bet_browser.data.LeaguesData;
import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;
import velnedex.corp.sportsbook.core.lobby.sports.HomeSportsData;
import velnedex.corp.sportsbook.core.lobby.sports.widget.BannersWidgetData;
import velnedex.corp.sportsbook.core.lobby.sports.widget.CouponWidgetData;
import velnedex.corp.sportsbook.core.lobby.sports.widget.DatePickerWidgetData;
import velnedex.corp.sportsbook.core.lobby.sports.widget.InPlayWidgetData;
import velnedex.corp.sportsbook.core.lobby.sports.widget.MarqueeWidgetData;
import velnedex.corp.sportsbook.core.lobby.sports.widget.NextOffWidgetData;
import velnedex.corp.sportsbook.core.lobby.sports.widget.PriceBoostWidgetData;
import velnedex.corp.sportsbook.core.lobby.sports.widget.TopEventsWidgetData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HomeParser extends GatewayCommonParser<HomeSportsData> {

    /**
     * Event caps passed to Coupon.getEvents for the single-coupon widgets; they are public and not
     * final, so other code can change them at runtime.
     */
    public static int IN_PLAY_EVENTS_LIMIT = 5;
    public static int MARQUEE_EVENTS_LIMIT = 3;
    public static int NEXT_OFF_EVENTS_LIMIT = 3;
    public static int PRICE_BOOST_EVENTS_LIMIT = 3;

    public HomeParser(IClientContext context, JacksonParser.ParseListener listener) {
        super(context, listener);
    }

    @Override
    protected HomeSportsData parseData(JsonParser jp) throws IOException {
        // The builder is shared by both readers below, so widgets and the in-play count end up in
        // the same built result.
        final HomeSportsData.Builder builder = new HomeSportsData.Builder(mContext);
        JacksonParser.parseObject(jp,
                new JacksonParser.ValueReader("widgets") {
                    @Override
                    public void parseValue(JsonParser p) throws IOException {
                        // Each step of the outer loop lands on the next widget's opening brace,
                        // and the inner nextToken then moves to its first field name.
                        while (p.nextToken() != JsonToken.END_ARRAY) {
                            String id = null;
                            String name = null;
                            Type type = null;
                            String defaultCouponId = null;

                            // Coupons are collected here during the field loop and turned into a
                            // widget only after the whole widget object has been read.
                            List<Coupon> coupons = new ArrayList<>();
                            JsonToken token = p.nextToken();
                            while (token != JsonToken.END_OBJECT && token != null) {
                                String fieldName = p.getCurrentName();
                                p.nextToken();
                                switch (fieldName) {
                                    case "id":
                                        id = p.getValueAsString();
                                        break;
                                    case "name":
                                        name = p.getValueAsString();
                                        break;
                                    case "type":
                                        type = Type.fromString(p.getValueAsString());
                                        break;
                                    case "defaultCouponId":
                                        defaultCouponId = p.getValueAsString();
                                        break;
                                    case "items":
                                        // Items are parsed only when "type" appeared earlier in
                                        // the same object and was SPORT_LIST2; if type comes later
                                        // or differs, the items are skipped. Null entries in the
                                        // array are passed over.
                                        if (type != null && type == Type.SPORT_LIST2) {
                                            List<HomeSportsRibbonLink> links = new ArrayList<>();
                                            while (p.nextToken() != JsonToken.END_ARRAY) {
                                                if (p.currentToken() == JsonToken.VALUE_NULL) {
                                                    continue;
                                                }
                                                links.add(HomeSportsRibbonLink.parse(p));
                                            }
                                            builder.addSportsRibbon2(id, name, links);
                                        } else {
                                            p.skipChildren();
                                        }
                                        break;
                                    case "coupons":
                                        // With no type known yet, coupons are still parsed and
                                        // kept, so a type that comes later can use them; if the
                                        // type never appears, the widget is dropped below.
                                        if (type == null) {
                                            while (p.nextToken() != JsonToken.END_ARRAY) {
                                                Coupon coupon = Coupon.parseNew(mContext, p);
                                                coupon.resetAnimalRacesMarketsVersion();
                                                coupons.add(coupon);
                                            }
                                            break;
                                        }
                                        // SPORT_LIST and TOP_EVENTS add their widget right here
                                        // and leave the coupons list empty, so the coupon switch
                                        // below adds nothing more for them.
                                        switch (type) {
                                            case SPORT_LIST:
                                                List<Category> categories = new ArrayList<>();
                                                while (p.nextToken() != JsonToken.END_ARRAY) {
                                                    categories.add(Category.parse(mContext, p));
                                                }
                                                builder.addSportsRibbon(id, name, categories);
                                                break;
                                            case TOP_EVENTS:
                                                List<Event> events = new ArrayList<>();
                                                while (p.nextToken() != JsonToken.END_ARRAY) {
                                                    // Null entries in the events array are skipped, so
                                                    // an array like [e1, null, e2] yields two events.
                                                    if (p.currentToken() == JsonToken.VALUE_NULL) {
                                                        continue;
                                                    }
                                                    events.add(Event.parse(mContext, p));
                                                }
                                                builder.addHomeWidget(new TopEventsWidgetData(id, name, events, Event.getAllEventIds(events)));
                                                break;
                                            default:
                                                while (p.nextToken() != JsonToken.END_ARRAY) {
                                                    Coupon coupon = Coupon.parseNew(mContext, p);
                                                    coupon.resetAnimalRacesMarketsVersion();
                                                    coupons.add(coupon);
                                                }
                                        }
                                        break;
                                    default:
                                        p.skipChildren();
                                }
                                token = p.nextToken();
                            }
                            // A widget with no type or an unknown type (fromString gave null) is
                            // not added at all.
                            if (type == null) {
                                continue;
                            }
                            // Banners are added from id and name alone, whatever coupons the
                            // widget had.
                            if (type == Type.BANNERS) {
                                builder.addHomeWidget(new BannersWidgetData(id, name));
                                continue;
                            }
                            // Coupon widgets are added only if at least one coupon was parsed;
                            // with no coupons, only DATE_PICKER adds a widget.
                            if (!coupons.isEmpty()) {
                                switch (type) {
                                    case COUPONS: {
                                        // LinkedHashMap keeps the coupons in reply order; coupons
                                        // that are equal under Coupon's equals would share one
                                        // entry, with the last one's LeaguesData.
                                        Map<Coupon, LeaguesData> couponLeaguesDataMap = new LinkedHashMap<>();
                                        for (Coupon coupon : coupons) {
                                            couponLeaguesDataMap.put(coupon, new LeaguesData(coupon.getEventsData()));
                                        }
                                        builder.addHomeWidget(new CouponWidgetData(id, name, couponLeaguesDataMap, defaultCouponId));
                                        break;
                                    }
                                    case IN_PLAY_NEW: {
                                        // Only the first coupon is used for the in-play, next-off,
                                        // price-boost and marquee widgets; the rest are ignored.
                                        // For example, in-play passes IN_PLAY_EVENTS_LIMIT, which
                                        // is 5.
                                        List<Event> events = coupons.get(0).getEvents(IN_PLAY_EVENTS_LIMIT);
                                        builder.addHomeWidget(new InPlayWidgetData(id, name, events, Event.getAllEventIds(events)));
                                        break;
                                    }
                                    case NEXT_OFF_NEW: {
                                        List<Event> events = coupons.get(0).getEvents(NEXT_OFF_EVENTS_LIMIT);
                                        builder.addHomeWidget(new NextOffWidgetData(id, name, events, Event.getAllEventIds(events)));
                                        break;
                                    }
                                    case PRICE_BOOSTS: {
                                        List<Event> events = coupons.get(0).getEvents(PRICE_BOOST_EVENTS_LIMIT);
                                        builder.addHomeWidget(new PriceBoostWidgetData(id, name, events, Event.getAllEventIds(events)));
                                        break;
                                    }
                                    case MARQUEE: {
                                        // The marquee also passes a filter, so only events whose
                                        // race period MarqueeWidgetData accepts are offered for
                                        // the limit of 3.
                                        List<Event> events = coupons.get(0).getEvents(MARQUEE_EVENTS_LIMIT, event -> MarqueeWidgetData.isPeriodAvailable(event.getRacePeriodId()));
                                        builder.addHomeWidget(new MarqueeWidgetData(id, name, events, Event.getAllEventIds(events)));
                                        break;
                                    }
                                }
                            } else if (type == Type.DATE_PICKER) {
                                builder.addHomeWidget(new DatePickerWidgetData(mContext, id, name));
                            }
                        }
                    }
                },
                new JacksonParser.ValueReader("inPlayCounts") {
                    @Override
                    public void parseValue(JsonParser p) throws IOException {
                        // The keys are interval values and the values are counts; a later entry
                        // with the same interval replaces an earlier one.
                        Map<Long, Integer> inPlayCounts = new HashMap<>();
                        while (p.nextToken() != JsonToken.END_ARRAY) {
                            // If an entry lacks interval or count, the map gets a null key or a
                            // null value, since HashMap accepts both.
                            Long interval = null;
                            Integer count = null;
                            JsonToken token = p.nextToken();
                            while (token != JsonToken.END_OBJECT && token != null) {
                                String fieldName = p.getCurrentName();
                                p.nextToken();
                                switch (fieldName) {
                                    case "interval": {
                                        interval = p.getValueAsLong();
                                        break;
                                    }
                                    case "count": {
                                        count = p.getValueAsInt();
                                        break;
                                    }
                                    default:
                                        p.skipChildren();
                                }
                                token = p.nextToken();
                            }
                            inPlayCounts.put(interval, count);
                        }
                        // The default filter's minutes are boxed into a Long for the lookup. For
                        // example, entries {15→4, 60→9} with a 60-minute default give a count of
                        // 9; with no matching interval the builder gets null.
                        long defaultInPlayTimeFilter = mContext.getUserDataManager().getSettings().getDefaultInPlayTimeFilter().minutes;
                        builder.setInPlayCount(inPlayCounts.get(defaultInPlayTimeFilter));
                    }
                }
        );
        return builder.build();
    }

    /**
     * The parent's handling runs first, then the built data, if any, is stamped with the version
     * from the gateway reply.
     */
    @Override
    protected void onParsingFinished(GatewayData<HomeSportsData> data) {
        super.onParsingFinished(data);
        if (data.data != null) {
            data.data.updateEventsResponseVersion(data.version);
        }
    }

    enum Type {
        COUPONS,
        NEXT_OFF_NEW,
        IN_PLAY_NEW,
        PRICE_BOOSTS,
        MARQUEE,
        SPORT_LIST,
        SPORT_LIST2,
        TOP_EVENTS,
        DATE_PICKER,
        BANNERS;

        /**
         * Matching ignores case, so "sport_list2" gives SPORT_LIST2; a null or unknown name
         * matches nothing and returns null.
         */
        public static Type fromString(String name) {
            for (Type type : Type.values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return null;
        }
    }
}
