/*
 * Represents a coupon: a named set of events grouped into EventsData lists, with event counts,
 * display flags taken from its groups and linked category ids. Two static parsers build it from
 * JSON through JacksonParser value readers: parse appends events from an mevList field, while
 * parseNew replaces the events data from either an eventsTree or an eventListQueryResult field.
 * getEvents flattens the events data in order with an optional filter and cap. The static and
 * instance helpers push a response version to the held events or reset their market versions.
 */
package velnedex.corp.sportsbook.core.bean;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.IResourcesProvider;
import velnedex.corp.sportsbook.core.StringIds;
import velnedex.corp.sportsbook.core.bet_browser.data.EventsData;
import velnedex.corp.sportsbook.core.bet_browser.sports.CouponsOverview;
import velnedex.corp.sportsbook.core.data.parser.EventsParser;
import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.util.Tuple;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Coupon implements FavouriteIdIdentifier
{
	/**
	 * Used by getDefaultShownEvents whenever the server gives no positive defaultShownEvents.
	 */
	private static final int DEFAULT_COLLAPSED_COUPON_EVENTS_COUNT = 10;

	private List<EventsData> mEventsData = new ArrayList<>();

	private String id;
	private String name;
	private List<String> categoryIds;
	private String imageUrl;

	private int inplayEventsCount;
	private int prematchEventsCount;
	private int defaultShownEvents;

	private boolean isTrending;
	private boolean isHomeTop;
	private boolean isAZ;

	/**
	 * Used by the parsers and by createInPlayCoupon, which fill the fields directly.
	 */
	private Coupon()
	{

	}

	public Coupon(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public int getInplayEventsCount()
	{
		return inplayEventsCount;
	}

	public int getPrematchEventsCount()
	{
		return prematchEventsCount;
	}

	public int getDefaultShownEvents()
	{
		// Example: 0 or a missing field gives 10, while 4 gives 4.
		return defaultShownEvents > 0 ? defaultShownEvents : DEFAULT_COLLAPSED_COUPON_EVENTS_COUNT;
	}

	public boolean isAZ()
	{
		return isAZ;
	}

	public boolean isTrending()
	{
		return isTrending;
	}

	public boolean isHomeTop()
	{
		return isHomeTop;
	}

	public List<EventsData> getEventsData()
	{
		return mEventsData;
	}

	public String getCategoryId() {
		// Only the first category id is used. A null or empty list gives null.
		return categoryIds != null && !categoryIds.isEmpty() ? categoryIds.get(0) : null;
	}


	@Override
	public boolean equals(Object o) {
		// Identity is the id alone, which matches hashCode.
		return o instanceof Coupon && ((Coupon)o).id.equals(id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	public static Coupon createInPlayCoupon(IResourcesProvider resourcesProvider) {
		// Builds a synthetic coupon with the fixed id "-100" and a localized in-play name. It has
		// an empty events data list and zero counts.
		Coupon res = new Coupon();
		res.id = "-100";
		res.name = resourcesProvider.stringFromEnum(StringIds.INPLAY);
		return res;
	}

	@Override
	public String getFavouriteId()
	{
		return this.getId();
	}

	public void resetAnimalRacesMarketsVersion() {

		for(EventsData eventsData : mEventsData) {
			for(Event event : eventsData.getEvents()) {
				// Only the markets of events whose sport is animal racing are reset; other events
				// are left as they are.
				if (event.getSport().isAnimalRacing) {
					for (Market market : event.getMarkets())
						market.resetVersion();
				}
			}
		}

	}

	public List<Event> getEvents(int limit) {
		// Same walk with a filter that accepts every event.
		return getEvents(limit, event -> true);
	}

	/**
	 * Walks every EventsData in order and returns as soon as the limit is reached. The limit check
	 * runs only after an add, so a limit of zero or less never matches and every passing event is
	 * returned. Example: limit 3 over groups of 2 and 5 events returns the 2 events plus the first
	 * event of the next group.
	 */
	public List<Event> getEvents(int limit, CollectionUtils.Predicate<Event> predicate) {
		List<Event> result = new ArrayList<>();

		if (!CollectionUtils.nullOrEmpty(getEventsData())) {
			for (EventsData eventsData : getEventsData()) {
				for (Event event : eventsData.getEvents()) {
					if (predicate.test(event)) {
						result.add(event);
						if (result.size() == limit) {
							return result;
						}
					}
				}
			}
		}

		return result;
	}

	public static void updateEventsResponseVersion(
			Collection<Coupon> coupons,
			long eventsResponseVersion) {
		for (Coupon coupon : coupons) {
			// Delegates, coupon by coupon, to EventsData.updateEventsResponseVersion on that
			// coupon's events data list.
			EventsData.updateEventsResponseVersion(coupon.mEventsData, eventsResponseVersion);
		}
	}

	public static Coupon parse(final IClientContext context, JsonParser jp) throws IOException
	{
		// Each ValueReader is bound to one field name and writes into res. res is final because
		// the anonymous readers capture it.
		final Coupon res = new Coupon();

		JacksonParser.parseObject(jp,
				new JacksonParser.ValueReader("id") {
					@Override
					public void parseValue(JsonParser p) throws IOException {
						res.id = p.getValueAsString();
					}
				},
				new JacksonParser.ValueReader("name") {
					@Override
					public void parseValue(JsonParser p) throws IOException {
						res.name = p.getValueAsString();
					}
				},
				new JacksonParser.ValueReader("imageUrl") {
					@Override
					public void parseValue(JsonParser p) throws IOException {
						res.imageUrl = p.getValueAsString();
					}
				},
				new JacksonParser.ValueReader("inplayEventsCount") {
					@Override
					public void parseValue(JsonParser p) throws IOException {
						res.inplayEventsCount = p.getValueAsInt();
					}
				},
				new JacksonParser.ValueReader("prematchEventsCount") {
					@Override
					public void parseValue(JsonParser p) throws IOException {
						res.prematchEventsCount = p.getValueAsInt();
					}
				},
				new JacksonParser.ValueReader("defaultShownEvents") {
					@Override
					public void parseValue(JsonParser p) throws IOException {
						res.defaultShownEvents = p.getValueAsInt();
					}
				},
				new JacksonParser.ValueReader("groups") {
					@Override
					public void parseValue(JsonParser p) throws IOException {
						List<String> groups = new ArrayList<>();
						while(p.nextToken() != JsonToken.END_ARRAY)
						{
							groups.add(p.getValueAsString());
						}
						// Group names become three flags by membership; other names are kept only
						// while parsing and then discarded.
						res.isTrending = groups.contains("trending");
						res.isHomeTop = groups.contains("homepage");
						res.isAZ = groups.contains("az");
					}
				},
				new JacksonParser.ValueReader("mevList") {
					@Override
					public void parseValue(JsonParser p) throws IOException {
						// Appends into the coupon's existing list rather than replacing it.
						EventsParser.parseEventsDataDirectly(context, p, res.mEventsData);
					}
				},
				new JacksonParser.ValueReader("categoryIds") {
					@Override
					public void parseValue(JsonParser p) throws IOException {
						// A null value leaves categoryIds null, which getCategoryId treats as no
						// category.
						if(p.currentToken() != JsonToken.VALUE_NULL) {
							res.categoryIds = new ArrayList<>();
							while (p.nextToken() != JsonToken.END_ARRAY) {
								res.categoryIds.add(p.getValueAsString());
							}
						}
					}
				}
		);

		return res;
	}

	public static Coupon parseNew(final IClientContext context, JsonParser jp) throws IOException
	{
		// Reads the same fields as parse except for events, which come from eventsTree or
		// eventListQueryResult. Each of these readers replaces mEventsData, so whichever one runs
		// last decides its content.
		final Coupon res = new Coupon();

		JacksonParser.parseObject(jp,
				new JacksonParser.ValueReader("id") {
					@Override
					public void parseValue(JsonParser p) throws IOException {
						res.id = p.getValueAsString();
					}
				},
				new JacksonParser.ValueReader("name") {
					@Override
					public void parseValue(JsonParser p) throws IOException {
						res.name = p.getValueAsString();
					}
				},
				new JacksonParser.ValueReader("imageUrl") {
					@Override
					public void parseValue(JsonParser p) throws IOException {
						res.imageUrl = p.getValueAsString();
					}
				},
				new JacksonParser.ValueReader("inplayEventsCount") {
					@Override
					public void parseValue(JsonParser p) throws IOException {
						res.inplayEventsCount = p.getValueAsInt();
					}
				},
				new JacksonParser.ValueReader("prematchEventsCount") {
					@Override
					public void parseValue(JsonParser p) throws IOException {
						res.prematchEventsCount = p.getValueAsInt();
					}
				},
				new JacksonParser.ValueReader("defaultShownEvents") {
					@Override
					public void parseValue(JsonParser p) throws IOException {
						res.defaultShownEvents = p.getValueAsInt();
					}
				},
				new JacksonParser.ValueReader("groups") {
					@Override
					public void parseValue(JsonParser p) throws IOException {
						List<String> groups = new ArrayList<>();
						while(p.nextToken() != JsonToken.END_ARRAY)
						{
							groups.add(p.getValueAsString());
						}
						res.isTrending = groups.contains("trending");
						res.isHomeTop = groups.contains("homepage");
						res.isAZ = groups.contains("az");
					}
				},
				new JacksonParser.ValueReader("eventsTree") {
					@Override
					public void parseValue(JsonParser p) throws IOException {
						Tuple.AB<List<MarketFilter>, List<Category>> pair =
								CouponsOverview.Parser.parseEventsTree(p, context);

						// CouponsOverview turns the parsed market filters and categories into
						// EventsData lists; the pair itself is not kept.
						res.mEventsData = CouponsOverview.Parser.generateEventsData(pair);
					}
				},
				new JacksonParser.ValueReader("eventListQueryResult") {
					@Override
					public void parseValue(JsonParser p) throws IOException {
						ArrayList<Event> events = new ArrayList<>();
						EventsParser.parseEventsObject(context, p, events);
						EventsData eventsData = new EventsData();
						eventsData.setEvents(events);
						// All events land in one EventsData. singletonList is fixed-size, so
						// adding to or removing from the list that getEventsData() returns
						// afterwards throws UnsupportedOperationException.
						res.mEventsData = Collections.singletonList(eventsData);
					}
				});

		return res;
	}
}
