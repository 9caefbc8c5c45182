/*
 * Holds one node of a category tree (sport, country, competition or other) with its events, event
 * groups, counts and market filter links, and builds it from a streaming JSON object. parse reads
 * fields recursively, so children and parent categories are themselves parsed Category objects; it
 * then fills a missing sport from the first SPORT-typed parent and attaches categories to events
 * as their parents. Market filter ids are first stored as keys with null values, and they only
 * become MarketFilter objects when linkCategoriesToMarketFilters resolves them against a full map.
 * The static helpers walk the children tree to collect, remove, count or version events.
 */
package velnedex.corp.sportsbook.core.bean;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.data.Countries;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.util.ObjectUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Category implements ICategory, FavouriteFeaturedIdentifier
{
	private List<Category> children = new ArrayList<>();
	private List<Category> parents  = new ArrayList<>();
	private List<Event>    events = new ArrayList<>();
	private List<EventGroup> eventGroups = new ArrayList<>();
	/**
	 * Keyed by filter id in insertion order. parse stores ids with null values, and
	 * linkCategoriesToMarketFilters later replaces each one with its MarketFilter or removes the
	 * key.
	 */
	private Map<String, MarketFilter> marketFilters = new LinkedHashMap<>();

	/**
	 * These counts are the values sent by the server. liveEventsCount comes from the
	 * inplayEventsCount field, while calculateLiveEventsCount recounts from the loaded events.
	 */
	private int eventsCount;
	private int liveEventsCount;
	private int outrightEventsCount;
	private int specialEventsCount;
	private boolean hasEventGroups;

	private String  id;
	private String  sportId;
	private String  sportName;
	private String  name;
	private String  type;
	private String  countryCode;
	private String  originalId;
	private Integer featuredRank;

	private Countries   country;
	/**
	 * Sport and type start as Unknown and OTHER, so a payload without sportId or type still leaves
	 * them non-null. parse may still fill sport from a SPORT-typed parent.
	 */
	private Sports      sport = Sports.Unknown;
	private Type        mType = Type.OTHER;

	@Override
	public CategoryType getCategoryType()
	{
		return CategoryType.CATEGORY;
	}

	/**
	 * Shallow copy: the lists and the filter map are the same instances as in addFrom. Adding or
	 * removing items through either object therefore changes both.
	 */
	public Category(Category addFrom)
	{
		children = addFrom.children;
		parents = addFrom.parents;
		events = addFrom.events;
		eventGroups = addFrom.eventGroups;
		marketFilters = addFrom.marketFilters;
		eventsCount = addFrom.eventsCount;
		liveEventsCount = addFrom.liveEventsCount;
		outrightEventsCount = addFrom.outrightEventsCount;
		specialEventsCount = addFrom.specialEventsCount;
		hasEventGroups = addFrom.hasEventGroups;
		id = addFrom.id;
		sportId = addFrom.sportId;
		sportName = addFrom.sportName;
		name = addFrom.name;
		type = addFrom.type;
		countryCode = addFrom.countryCode;
		originalId = addFrom.originalId;
		featuredRank = addFrom.featuredRank;
		country = addFrom.country;
		sport = addFrom.sport;
		mType = addFrom.mType;
	}

	public Category(String id)
	{
		this.id = id;
	}

	public enum Type
	{
		/**
		 * Each constant carries the label used by the JSON type field. For example, withName maps
		 * "Competition" to LEAGUE, and any label that matches none of the first three gives OTHER.
		 */
		COUNTRY("Country"), SPORT("Sport"), LEAGUE("Competition"), OTHER("");
		public final String name;

		Type(String name) { this.name = name; }

		@Nonnull
		public static Type withName(@Nullable String name) {
			for (Type t : values()) {
				if (ObjectUtils.equals(t.name, name))
					return t;
			}
			return OTHER;
		}
	}

	public List<Category> getChildren()
	{
		return children;
	}

	public void setChildren(List<Category> children)
	{
		this.children = children;
	}

	public int getEventsCount() { return eventsCount; }

	public void setEventsCount(int eventsCount) { this.eventsCount = eventsCount; }

	public int getLiveEventsCount() { return liveEventsCount; }

	public int getOutrightEventsCount() { return outrightEventsCount; }

	public int getSpecialEventsCount() { return specialEventsCount; }

	public boolean hasEventGroups() { return hasEventGroups; }
	public void setHasEventGroups(boolean hasEventGroups) { this.hasEventGroups = hasEventGroups; }

	public List<EventGroup> getEventGroups() { return eventGroups; }

	/**
	 * Recounts from this category's own events only, not its children's. The result can differ
	 * from liveEventsCount, which is the server-sent value.
	 */
	public int calculateLiveEventsCount()
	{
		int count = 0;
		for (Event event : events)
		{
			if (event.inPlayReal())
				count++;
		}

		return count;
	}

	@Override
	public boolean isFavouriteCategory()
	{
		return false;
	}

	@Override
	public boolean isFeaturedCategory()
	{
		return false;
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public Countries getCountry()
	{
		return country;
	}

	public Sports getSport()
	{
		return sport;
	}

	public String getSportId() { return sportId; }

	public String getSportName() { return sportName; }

	public Type getType()
	{
		return mType;
	}

	public String getOriginalId()
	{
		return originalId;
	}

	public String getCountryCode()
	{
		return countryCode;
	}

	@Override
	public String getFavouriteId()
	{
		return this.getId();
	}

	@Override
	public Integer getFeaturedRank()
	{
		return featuredRank;
	}

	@Override
	public boolean hasFeatureRank()
	{
		// A null rank and any rank of zero or less both count as not featured.
		return featuredRank != null && featuredRank > 0;
	}

	public List<Event> getEvents() { return events; }

	public void setEvents(List<Event> events) { this.events = events; }

	/**
	 * Both getters return new lists, so callers can change them without touching the map. Before
	 * linking, values from getMarketFilters can be null placeholders.
	 */
	public List<MarketFilter> getMarketFilters() { return new ArrayList<>(marketFilters.values()); }

	public Collection<String> getMarketFilterIds() { return new ArrayList<>(marketFilters.keySet()); }

	public void addMarketFilter(MarketFilter marketFilter) {
		// Putting a filter under an existing id overwrites the value but keeps that key's original
		// position in the LinkedHashMap.
		marketFilters.put(marketFilter.getId(), marketFilter);
	}

	public void removeMarketFilter(String marketFilterId) {
		marketFilters.remove(marketFilterId);
	}

	@Nullable
	public MarketFilter getMarketFilter(String marketFilterId) {
		return marketFilters.get(marketFilterId);
	}

	/**
	 * Checks the category's events for one that is neither outright nor specials.
	 */
	public boolean hasRegularEvent()
	{
		return CollectionUtils.doIfFoundOnce(
				events,
				event -> !event.isOutright() && !event.isSpecials(),
				event -> {});
	}

	@Override
	public boolean equals(Object o) {
		// Identity is the id alone, which matches hashCode.
		return o instanceof Category && ((Category)o).getId().equals(id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	/**
	 * Expects jp on the START_OBJECT of a category. The first nextToken moves to the first field
	 * name, and the loop stops on this object's END_OBJECT, leaving jp there for the caller.
	 */
	public static Category parse(IClientContext context, JsonParser jp) throws IOException
	{
		JsonToken currentToken = jp.nextToken();

		// The cast picks the String constructor. Without it, a null argument would be ambiguous
		// between the two constructors and would not compile.
		Category result = new Category((String) null);

		while(currentToken != JsonToken.END_OBJECT && currentToken != null)
		{
			String currentName = jp.getCurrentName();

			// Moves from the field name onto its value, so each case reads the value token. The
			// nextToken at the end of the loop then lands on the next field name.
			jp.nextToken();
			switch (currentName)
			{
				case "id":                      result.id                 = jp.getValueAsString(); break;
				// Stores the raw id and its Sports mapping in one step. The same pattern keeps the
				// raw type and the countryCode next to their mapped values.
				case "sportId":                 result.sport              = Sports.getSport(result.sportId = jp.getValueAsString()); break;
				case "sportName":               result.sportName          = jp.getValueAsString();  break;
				case "name":                    result.name               = jp.getValueAsString(); break;
				case "type":                    result.mType              = Type.withName(result.type = jp.getValueAsString()); break;
				case "childs":
				{
					if(jp.currentToken() == JsonToken.VALUE_NULL)
						break;
					// Each nextToken lands on a child's START_OBJECT, and the recursive parse
					// reads that object up to its END_OBJECT. The next call then moves on to the
					// following element or to END_ARRAY.
					while(jp.nextToken() != JsonToken.END_ARRAY)
					{
						result.children.add(Category.parse(context, jp));
					}
					break;
				}
				case "parentCategories":
				{
					if(jp.currentToken() == JsonToken.VALUE_NULL)
						break;
					while(jp.nextToken() != JsonToken.END_ARRAY)
					{
						result.parents.add(Category.parse(context, jp));
					}
					break;
				}
				case "eventsCount":             result.eventsCount        = jp.getValueAsInt(); break;
				case "inplayEventsCount":       result.liveEventsCount    = jp.getValueAsInt(); break;
				case "outrightEventsCount":     result.outrightEventsCount= jp.getValueAsInt(); break;
				case "specialEventsCount":      result.specialEventsCount = jp.getValueAsInt(); break;
				case "hasEventGroups":          result.hasEventGroups     = jp.getValueAsBoolean(); break;
				case "countryCode":             result.country            = Countries.getCountry(result.countryCode = jp.getValueAsString()); break;
				case "events":
				{
					if(jp.currentToken() == JsonToken.VALUE_NULL)
						break;
					while(jp.nextToken() != JsonToken.END_ARRAY)
					{
						// Null entries inside the array are skipped rather than passed to
						// Event.parse.
						if(jp.currentToken() == JsonToken.VALUE_NULL)
							continue;
						result.events.add(Event.parse(context, jp));
					}
					break;
				}
				case "eventGroups":
				{
					if(jp.currentToken() == JsonToken.VALUE_NULL)
						break;
					while(jp.nextToken() != JsonToken.END_ARRAY)
					{
						if(jp.currentToken() == JsonToken.VALUE_NULL)
							continue;
						result.eventGroups.add(new EventGroup(jp));
					}
					break;
				}
				case "originalId":              result.originalId         = jp.getValueAsString(); break;
				case "marketFilterIds":
				{
					if(jp.currentToken() != JsonToken.VALUE_NULL)
					{
						// Only ids are known at this point, so each one is stored with a null
						// value until it is linked later.
						while (jp.nextToken() != JsonToken.END_ARRAY)
							result.marketFilters.put(jp.getValueAsString(), null);
					}
					break;
				}
				case "featuredRank":            result.featuredRank       = jp.getValueAsInt(); break;
				// Unknown fields are skipped. skipChildren jumps over a whole object or array
				// value and does nothing for a scalar.
				default: jp.skipChildren(); break;
			}

			currentToken = jp.nextToken();
		}

		// Try to get a sport info by parents categories
		if (result.sport == Sports.Unknown && result.parents != null) {
			// Example: a category without a sportId whose parents are [Country, Sport] takes
			// sportId and originalId from the Sport parent. Only the first SPORT-typed parent is
			// used, and its originalId overwrites any value read above.
			for (int i = 0; i < result.parents.size(); i++) {
				Category c = result.parents.get(i);
				if (c.getType() == Type.SPORT) {
					result.sportId = c.sportId;
					result.originalId = c.originalId;
					result.sport = Sports.getSport(result.sportId);
					break;
				}
			}
		}
        // handle parentCategories
        handleParentCategoriesForEvent(result, null);

		return result;
	}

	/**
	 * Attaches categories to events as parents. A category with events adds the passed list pc and
	 * then itself to each event; a category without events recurses into its children, passing a
	 * list that holds only itself. Example: A without events, child B without events and
	 * grandchild C with events give C's events the parents B then C, but not A. parse calls this
	 * for every nested category as well, so the events of a nested category go through it once per
	 * enclosing parse.
	 */
	private static void handleParentCategoriesForEvent(Category res, @Nullable List<Category> pc)
	{
		if(!res.getEvents().isEmpty())
		{
			for(Event ev : res.events)
			{
				if(pc != null)
				{
					for(Category cat : pc)
						ev.addParentCategory(cat, 0);
				}

				ev.addParentCategory(res, 0);
			}
		}
		else
		{
			List<Category> parents = new ArrayList<>();
			parents.add(res);
			for(Category cat : res.getChildren())
				handleParentCategoriesForEvent(cat, parents);
		}
	}

	/**
	 * Returns the category's own events list itself when it is non-empty. Otherwise it collects
	 * from the children, descending only until it finds a level with events, so events deeper
	 * under a category that has events are not included.
	 */
	public static List<Event> findEvents(Category category)
	{
		List<Event> events = new ArrayList<>();

		if ( !category.getEvents().isEmpty() )
			return category.getEvents();
		else
		{
			for( Category cat : category.getChildren() )
				events.addAll( findEvents( cat ) );
		}

		return events;
	}

	/**
	 * Visits this category before its children, depth first, in list order.
	 */
	public void iterateCategories( CollectionUtils.Runnable<Category> runnable )
	{
		runnable.run( this );
		for( Category cat : children )
		{
			cat.iterateCategories( runnable );
		}
	}

	/**
	 * Removes matching events at every level of the subtree, not just at the first level that has
	 * events.
	 */
	public static void removeEvent( Category category, @Nonnull final String eventId )
	{
		CollectionUtils.removeIfFound(category.getEvents(), event -> eventId.equals(event.getId()));
		for( Category cat : category.getChildren() )
			removeEvent( cat, eventId );
	}

	/**
	 * Uses findEvents, so in each subtree only the events on the topmost levels that have events
	 * get the new version.
	 */
	public static void updateEventsResponseVersion(Collection<Category> categories, long version) {
		for (Category category : categories) {
			EventUtils.updateEventsResponseVersion(findEvents(category), version);
		}
	}

	/**
	 * Only categories with at least one regular event resolve their ids: a known id gets its
	 * MarketFilter and an unknown one is dropped, while categories without a regular event keep
	 * their null placeholders. The loop iterates over getMarketFilterIds, which is a copy, so the
	 * map can change during the loop. Children are processed whatever events their parent has.
	 */
	public static void linkCategoriesToMarketFilters(
			Collection<Category> categories,
			Map<String, MarketFilter> allMarketFilters) {
		CollectionUtils.iterate(categories, category -> {
			if (category.hasRegularEvent())
				CollectionUtils.iterate(category.getMarketFilterIds(), filterId -> {
					MarketFilter filter = allMarketFilters.get(filterId);
					if (filter != null) {
						category.addMarketFilter(filter);
					} else {
						category.removeMarketFilter(filterId);
					}
				});
			if (!category.getChildren().isEmpty()) {
				linkCategoriesToMarketFilters(category.getChildren(), allMarketFilters);
			}
		});
	}

	/**
	 * Unlike findEvents, this sums the alive events of every category at every depth, counting
	 * each level's own events plus those of its children.
	 */
	public static int countAliveEvents(Collection<Category> categories) {
		int result = 0;
		for (Category category : categories) {
			result += EventUtils.getAliveEvents(category.events).size();
			result += Category.countAliveEvents(category.getChildren());
		}
		return result;
	}

	public static int countAliveInPlayEvents(Collection<Category> categories) {
		int result = 0;
		for (Category category : categories) {
			// An event counts only if it is not removed and is also really in play.
			result += EventUtils.getEvents(category.events,
					e -> !e.isRemoved() && e.inPlayReal()).size();
			result += Category.countAliveInPlayEvents(category.getChildren());
		}
		return result;
	}
}
