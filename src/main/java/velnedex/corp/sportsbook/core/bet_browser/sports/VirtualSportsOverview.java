/*
 * Models the virtual-sports overview: a set of section tabs, where only the tab whose id matches
 * the parsed category data carries categories and a current event. The nested Parser reads a
 * gateway JSON object with a sections array and optional h2hData, greyhoundsData and horsesData
 * blocks. All of these blocks fill one shared SportsData, and the Parser yields an overview only
 * when at least one section was read. onParsingFinished then fills in a missing category id from
 * the current section and stamps the response version on the parsed events. Getters such as
 * getCategories and getCurrentEvent find the section flagged isCurrent and read its data, falling
 * back to an empty list or null.
 */
package velnedex.corp.sportsbook.core.bet_browser.sports;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import velnedex.corp.sportsbook.core.HeaderTab;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.GatewayData;
import velnedex.corp.sportsbook.core.bean.MarketFilter;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserOverview;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserType;
import velnedex.corp.sportsbook.core.bet_browser.data.LeaguesData;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.data.parser.GatewayCommonParser;
import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Implements the bet-browser overview contract with Section as the tab type, so tab counts and tab
 * lists are keyed by Section objects.
 */
public class VirtualSportsOverview implements BetBrowserOverview<VirtualSportsOverview.Section> {
    public static final String SUB_SPORT_ID_FOOTBALL = "VIRTUAL_FOOTBALL";
    public static final String SUB_SPORT_ID_BASKETBALL = "VIRTUAL_BASKETBALL";

    /**
     * Category id given by the caller, which may be null; for parsed results onParsingFinished
     * replaces a null with the current section's id, or with an empty string when no section is
     * current.
     */
    private String mCategoryId;
    /**
     * Keeps sections in insertion order, which is the order of the JSON sections array. Keys
     * compare by id only, so a repeated id keeps the first Section object but takes the later
     * value.
     */
    private final Map<Section, SportsData> mSections;
    /**
     * False only for the category-id constructor; the parsing constructor sets it to true.
     */
    private boolean isValid;

    private BetBrowserModel.DataDescription mDescription;

    /**
     * Builds an invalid overview with no sections, so getCategories returns an empty list,
     * getCurrentEvent returns null and getSections returns an empty list.
     */
    public VirtualSportsOverview(String categoryId) {
        this.mSections = new LinkedHashMap<>();
        this.mCategoryId = categoryId;
        this.isValid = false;
    }

    /**
     * The id match ignores case, and data.getId() is the id of the first parsed category. For
     * example, with sections A and B and a first category id of b, A maps to null and B maps to
     * the data. A section with a null id never matches.
     */
    public VirtualSportsOverview(String categoryId, List<Section> sections, SportsData data) {
        this.mCategoryId = categoryId;
        this.mSections = new LinkedHashMap<>();
        // only the section whose id matches the parsed data gets it, the others map to null
        CollectionUtils.iterate(sections, section -> mSections.put(section, !data.getId().equalsIgnoreCase(section.id) ? null : data));
        this.isValid = true;
    }

    @Nullable
    @Override
    public BetBrowserModel.DataDescription getDescription() {
        return mDescription;
    }

    /**
     * Runs the action on each section key in insertion order, including sections whose value is
     * null.
     */
    public void iterateSections(CollectionUtils.Runnable<Section> action) {
        CollectionUtils.iterate(mSections.keySet(), action);
    }

    @Override
    public void setDescription(BetBrowserModel.DataDescription description) {
        this.mDescription = description;
    }

    @Override
    public BetBrowserType getType() {
        return BetBrowserType.VIRTUAL_SPORT_OVERVIEW;
    }

    @Override
    public boolean isValid() {
        return this.isValid;
    }

    @Override
    public List<Category> getCategories() {
        // A current section with no data, or a lookup that finds no data at all, gives an empty
        // list rather than null.
        Section section = CollectionUtils.findItem(mSections.keySet(), it -> it.isCurrent);
        SportsData sportsData = mSections.get(section);
        return sportsData != null ? sportsData.categories : Collections.emptyList();
    }

    @Override
    public long countByTab(Section id) {
        // Reports the event count of the first category in this tab's data, or 0 when the tab has
        // no categories; later categories are not counted.
        List<Category> categories = mSections.get(id).categories;
        return categories.isEmpty() ? 0 : categories.get(0).getEventsCount();
    }

    @Override
    public void clearState() {
    }

    /**
     * Returns a new list of the keys in insertion order, so callers can change it without touching
     * the map.
     */
    public List<Section> getSections() {
        return new ArrayList<>(mSections.keySet());
    }

    @Nullable
    public Event getCurrentEvent() {
        // Uses the same lookup as getCategories: the current section's data supplies the event,
        // and missing data gives null.
        Section section = CollectionUtils.findItem(mSections.keySet(), it -> it.isCurrent);
        SportsData sportsData = mSections.get(section);
        return sportsData != null ? sportsData.currentEvent : null;
    }

    @Nullable
    public String getCurrentCategoryId() {
        return mCategoryId;
    }

    @Nullable
    @Override
    public List<TimeFilter> getAvailableFilters() {
        return null;
    }

    @Override
    public LeaguesData getEvents() {
        return null;
    }

    /**
     * One tab of the overview, read from one element of the sections array. Fields absent from the
     * JSON keep their defaults, such as the OTHER type and the UNKNOWN provider.
     */
    public static class Section implements Serializable, HeaderTab {
        private String id;
        private String name;

        /**
         * Defaults to OTHER; the type reader replaces it only on a case-insensitive match with a
         * constant's string.
         */
        private Type type = Type.OTHER;

        /**
         * Each constant is paired with the string that the JSON type field carries for it.
         */
        public enum Type {
            H2H("HEAD2HEAD"),
            HORSE_RACING("HORSES"),
            GREYHOUNDS("GREYHOUNDS"),
            OTHER("");

            public final String type;

            Type(String type) {
                this.type = type;
            }
        }

        private Provider provider = Provider.UNKNOWN;
        private String startTime;
        /**
         * Filled from the startTimeUt key and stays 0 when that key is absent.
         */
        private long startTimeUtc;
        private boolean isCurrent;
        private String subSportId;

        /**
         * Expects the parser positioned at the start of one section object; each ValueReader
         * stores the value of one key into the matching field.
         */
        public Section(JsonParser parser) throws IOException {
            JacksonParser.parseObject(parser,
                    new JacksonParser.ValueReader("id") {
                        @Override
                        public void parseValue(JsonParser parser) throws IOException {
                            id = parser.getValueAsString();
                        }
                    },
                    new JacksonParser.ValueReader("name") {
                        @Override
                        public void parseValue(JsonParser parser) throws IOException {
                            name = parser.getValueAsString();
                        }
                    },
                    new JacksonParser.ValueReader("startTime") {
                        @Override
                        public void parseValue(JsonParser parser) throws IOException {
                            startTime = parser.getValueAsString();
                        }
                    },
                    new JacksonParser.ValueReader("startTimeUt") {
                        @Override
                        public void parseValue(JsonParser parser) throws IOException {
                            startTimeUtc = parser.getValueAsLong();
                        }
                    },
                    new JacksonParser.ValueReader("isCurrent") {
                        @Override
                        public void parseValue(JsonParser parser) throws IOException {
                            isCurrent = parser.getValueAsBoolean();
                        }
                    },
                    new JacksonParser.ValueReader("type") {
                        @Override
                        public void parseValue(JsonParser parser) throws IOException {
                            String val = parser.getValueAsString();
                            // Scans the constants case-insensitively and takes the first match. A
                            // null or unknown value leaves the previous type in place; for
                            // example, head2head selects H2H.
                            for (Type type : Type.values()) {
                                if (type.type.equalsIgnoreCase(val)) {
                                    Section.this.type = type;
                                    break;
                                }
                            }
                        }
                    },
                    new JacksonParser.ValueReader("provider") {
                        @Override
                        public void parseValue(JsonParser parser) throws IOException {
                            String val = parser.getValueAsString();
                            // Uses the same matching as type, so an unknown or null provider
                            // string keeps UNKNOWN.
                            for (Provider provider : Provider.values()) {
                                if (provider.type.equalsIgnoreCase(val)) {
                                    Section.this.provider = provider;
                                    break;
                                }
                            }
                        }
                    },
                    new JacksonParser.ValueReader("subSportId") {
                        @Override
                        public void parseValue(JsonParser parser) throws IOException {
                            subSportId = parser.getValueAsString();
                        }
                    }
            );
        }

        /**
         * Builds a section with only an id, which can serve as a map key because equals and
         * hashCode compare ids alone; the other fields keep their defaults.
         */
        public Section(String id) {
            this.id = id;
        }

        @Override
        public HeaderTab.Type getType() {
            return HeaderTab.Type.VIRTUAL;
        }

        public Type getSectionType() {
            return type;
        }

        public boolean isCurrent() {
            return isCurrent;
        }

        public String getName() {
            return name;
        }

        public long getStartTimeUtc() {
            return startTimeUtc;
        }

        public Provider getProvider() {
            return provider;
        }

        public String getSubSportId() {
            return subSportId;
        }

        public String getId() {
            return id;
        }

        /**
         * Equality ignores every field except id, so two sections with the same id but different
         * names or flags are the same map key.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Section section = (Section) o;
            return Objects.equals(id, section.id);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id);
        }
    }

    /**
     * Provider names as they appear in the JSON provider field, each paired with a maxCount value
     * that this file never reads.
     */
    public enum Provider {
        BET_RADAR ("BET_RADAR", 8),
        INSPIRED ("INSPIRED",10),
        UNKNOWN ("", 0);

        public final String type;
        public final int maxCount;

        Provider(String type, int maxCount) {
            this.type = type;
            this.maxCount = maxCount;
        }
    }

    /**
     * Holds the result of parsing one response. A single instance is shared by every data block,
     * so h2h, greyhound and horse data all land in the same categories list.
     */
    private static class SportsData {
        private List<Category> categories = new ArrayList<>();
        /**
         * Set by a currentEvent reader; stays null when that key is absent or its value is JSON
         * null.
         */
        @Nullable
        private Event currentEvent;

        /**
         * Identifies the data by the id of its first category, or by an empty string when there
         * are no categories; the overview constructor compares this id with section ids.
         */
        String getId() {
            return categories.isEmpty() ? "" : categories.get(0).getId();
        }
    }

    public static class Parser extends GatewayCommonParser<VirtualSportsOverview> {
        /**
         * May be null. It is used as a fallback category id for race events and as the overview's
         * category id.
         */
        private String categoryId;

        public Parser(IClientContext context, String categoryId, JacksonParser.ParseListener listener) {
            super(context, listener);
            this.categoryId = categoryId;
        }

        @Nullable
        @Override
        protected VirtualSportsOverview parseData(JsonParser parser) throws IOException {
            final List<Section> sections = new ArrayList<>();
            final SportsData data = new SportsData();

            JacksonParser.parseObject(parser,
                    new JacksonParser.ValueReader("sections") {
                        @Override
                        public void parseValue(JsonParser parser) throws IOException {
                            // Each nextToken call moves onto the next array element, which the
                            // Section constructor consumes; the loop stops at the array's closing
                            // token.
                            while (parser.nextToken() != JsonToken.END_ARRAY) {
                                sections.add(new Section(parser));
                            }
                        }
                    },
                    new JacksonParser.ValueReader("h2hData") {
                        @Override
                        public void parseValue(JsonParser parser) throws IOException {
                            JacksonParser.parseObject(parser,
                                    new JacksonParser.ValueReader("events") {
                                        @Override
                                        public void parseValue(JsonParser parser) throws IOException {
                                            // Local to each events block. Filters are keyed by id,
                                            // so a repeated id keeps the filter parsed last.
                                            Map<String, MarketFilter> marketFilterMap = new LinkedHashMap<>();

                                            JacksonParser.parseObject(parser,
                                                    new JacksonParser.ValueReader("categories") {
                                                        @Override
                                                        public void parseValue(JsonParser parser) throws IOException {
                                                            while (parser.nextToken() != JsonToken.END_ARRAY) {
                                                                data.categories.add(Category.parse(mContext, parser));
                                                            }
                                                        }
                                                    },
                                                    new JacksonParser.ValueReader("marketFilters") {
                                                        @Override
                                                        public void parseValue(JsonParser parser) throws IOException {
                                                            while (parser.nextToken() != JsonToken.END_ARRAY) {
                                                                MarketFilter marketFilter = MarketFilter.parse(parser);
                                                                marketFilterMap.put(marketFilter.getId(), marketFilter);
                                                            }
                                                        }
                                                    }
                                            );

                                            // Runs only after the whole events object is read, so
                                            // the categories and marketFilters keys may arrive in
                                            // either order.
                                            Category.linkCategoriesToMarketFilters(data.categories, marketFilterMap);
                                        }
                                    }
                            );
                        }
                    },
                    new JacksonParser.ValueReader("greyhoundsData") {
                        @Override
                        public void parseValue(JsonParser parser) throws IOException {
                            final List<Event> events = new ArrayList<>();

                            JacksonParser.parseObject(parser,
                                    new JacksonParser.ValueReader("events") {
                                        @Override
                                        public void parseValue(JsonParser parser) throws IOException {
                                            // JSON null elements are skipped, so the list holds
                                            // only parsed events.
                                            while (parser.nextToken() != JsonToken.END_ARRAY) {
                                                if (parser.currentToken() != JsonToken.VALUE_NULL) {
                                                    events.add(Event.parse(mContext, parser));
                                                }
                                            }

                                            final Category category;
                                            // Picks where the events go: the first existing
                                            // category, otherwise a new category for the current
                                            // event's id, otherwise one for the parser's
                                            // categoryId. When none of these exist, the events are
                                            // dropped. Key order matters here, because if
                                            // currentEvent came first its category already exists
                                            // and receives the events.
                                            if (data.categories.isEmpty()) {
                                                if (data.currentEvent != null) {
                                                    category = new Category(data.currentEvent.getCategoryId());
                                                    data.categories.add(category);
                                                } else if (categoryId != null) {
                                                    category = new Category(categoryId);
                                                    data.categories.add(category);
                                                } else {
                                                    category = null;
                                                }
                                            } else {
                                                category = data.categories.get(0);
                                            }

                                            if (category != null) {
                                                category.setEvents(events);
                                            }
                                        }
                                    },
                                    new JacksonParser.ValueReader("currentEvent") {
                                        @Override
                                        public void parseValue(JsonParser parser) throws IOException {
                                            if (parser.currentToken() != JsonToken.VALUE_NULL) {
                                                data.currentEvent = Event.parse(mContext, parser);
                                                // Each non-null currentEvent appends a category for
                                                // its id. If events were read earlier, this adds a
                                                // second category after the one holding the events,
                                                // and SportsData.getId still reports the first
                                                // category.
                                                data.categories.add(new Category(data.currentEvent.getCategoryId()));
                                            }
                                        }
                                    }
                            );
                        }
                    },
                    new JacksonParser.ValueReader("horsesData") {
                        // Uses the same handling as greyhoundsData and writes into the same shared
                        // data. If both blocks are present, the later currentEvent replaces the
                        // earlier one, and the later events are passed to the first category.
                        @Override
                        public void parseValue(JsonParser parser) throws IOException {
                            final List<Event> events = new ArrayList<>();

                            JacksonParser.parseObject(parser,
                                    new JacksonParser.ValueReader("events") {
                                        @Override
                                        public void parseValue(JsonParser parser) throws IOException {
                                            while (parser.nextToken() != JsonToken.END_ARRAY) {
                                                if (parser.currentToken() != JsonToken.VALUE_NULL) {
                                                    events.add(Event.parse(mContext, parser));
                                                }
                                            }

                                            final Category category;
                                            if (data.categories.isEmpty()) {
                                                if (data.currentEvent != null) {
                                                    category = new Category(data.currentEvent.getCategoryId());
                                                    data.categories.add(category);
                                                } else if (categoryId != null) {
                                                    category = new Category(categoryId);
                                                    data.categories.add(category);
                                                } else {
                                                    category = null;
                                                }
                                            } else {
                                                category = data.categories.get(0);
                                            }

                                            if (category != null) {
                                                category.setEvents(events);
                                            }
                                        }
                                    },
                                    new JacksonParser.ValueReader("currentEvent") {
                                        @Override
                                        public void parseValue(JsonParser parser) throws IOException {
                                            if (parser.currentToken() != JsonToken.VALUE_NULL) {
                                                data.currentEvent = Event.parse(mContext, parser);
                                                data.categories.add(new Category(data.currentEvent.getCategoryId()));
                                            }
                                        }
                                    }
                            );
                        }
                    }
            );

            // With no sections there are no tabs, so the parser returns null instead of an
            // overview, even when event data was read.
            return sections.isEmpty() ? null : new VirtualSportsOverview(categoryId, sections, data);
        }

        @Override
        protected void onParsingFinished(GatewayData<VirtualSportsOverview> parseResult) {
            if (parseResult.data != null) {
                // Only a missing id is filled in: it takes the id of the section flagged
                // isCurrent, or an empty string when no section is flagged.
                if (parseResult.data.mCategoryId == null) {
                    Section section = CollectionUtils.findItem(parseResult.data.mSections.keySet(), it -> it.isCurrent);
                    parseResult.data.mCategoryId = section != null ? section.getId() : "";
                }

                // Stamps the response version. For an H2H section it is applied to the events of
                // every category, and for other types only to the current event; sections without
                // data are skipped.
                for (Map.Entry<Section, SportsData> entry : parseResult.data.mSections.entrySet()) {
                    SportsData sportsData = entry.getValue();
                    if (sportsData != null) {
                        if (entry.getKey().getSectionType() == Section.Type.H2H) {
                            Category.updateEventsResponseVersion(sportsData.categories, parseResult.version);
                        } else if (sportsData.currentEvent != null) {
                            sportsData.currentEvent.setResponseVersion(parseResult.version);
                        }
                    }
                }
            }
        }
    }
}
