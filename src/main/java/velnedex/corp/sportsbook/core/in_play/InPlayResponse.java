/*
 * Holds one parsed in-play feed: the top-level categories keyed by id, the section tabs keyed by
 * category id in order, the selected category id and an optional next race. The nested parser
 * reads the JSON stream once, links the categories to market filters and stamps the header version
 * onto events. It then builds the response and personalizes it right away for the requested
 * category. applyPersonalization uses the user's personal data to reorder sections and categories,
 * adds or removes the Highlights section for a returning user, and replaces both maps with new
 * ones. merge later swaps updated events from another category list into the stored categories
 * wherever the ids match.
 */
package velnedex.corp.sportsbook.core.in_play;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.ObjectMapper;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.StringIds;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.EventUtils;
import velnedex.corp.sportsbook.core.bean.MarketFilter;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;
import velnedex.corp.sportsbook.core.data.user.PersonalData;
import velnedex.corp.sportsbook.core.lobby.sports.SportsCategoryItemData;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class InPlayResponse {
    private Map<String, velnedex.corp.sportsbook.core.bean.Category> mCategories;
    private Map<String, SportsCategoryItemData> mSections;
    private Event mNextRace;
    private String mCurrentCategoryId;

    /**
     * The categories map is kept as passed in. Sections go into a LinkedHashMap by category id, so
     * the order follows the list; a repeated id replaces the earlier value but keeps its first
     * position.
     */
    protected InPlayResponse(final Map<String, velnedex.corp.sportsbook.core.bean.Category> categories,
                             final List<SportsCategoryItemData> sections,
                             final String categoryId,
                             @Nullable final Event nextRace) {
        mCategories = categories;
        mSections = new LinkedHashMap<>();
        CollectionUtils.iterate(sections, data -> mSections.put(data.getCategoryId(), data)
        );
        mCurrentCategoryId = categoryId;
        mNextRace = nextRace;
    }

    /**
     * Passes the current category as the requested one, so a response showing Highlights reloads
     * the highlight categories.
     */
    public void applyPersonalization(IClientContext context) {
        applyPersonalization(context, mCurrentCategoryId);
    }

    public void applyPersonalization(IClientContext context, @Nullable String requestedCategoryId) {
        // Works on a copy of the category map and a sorted copy of the sections, then stores both
        // at the end. The Category objects are still shared, and their children are replaced in
        // place further down.
        Map<String, velnedex.corp.sportsbook.core.bean.Category> updatedCategories = new LinkedHashMap<>(mCategories);
        PersonalData personalData = context.getUserDataManager().getPersonalData();
        List<SportsCategoryItemData> updatedSections = BetBrowserModel.sortInPlaySections(context, new ArrayList<>(mSections.values()), personalData);

        // Here "logged in" means a last user id is stored locally. It does not check that the
        // session is authorized.
        boolean isUserLoggedIn = !Strings.isNullOrEmpty(context.getLocalStorage().readLastUserId());
        if (isUserLoggedIn) {
            // Any existing Highlights section is removed first, so at most one ends up at the
            // front.
            CollectionUtils.removeIfFound(updatedSections, data -> data.mId.equals("Highlights"));
            List<velnedex.corp.sportsbook.core.bean.Category> highlightedCategories = personalData == null ? Collections.emptyList() : personalData.getInPlayHighlights();
            // Highlights goes in at index 0 when it is the current category, or when other
            // sections exist and the personal data has highlights. Its count is the number of
            // alive events across the highlighted categories.
            if (mCurrentCategoryId.equals("Highlights") || (!updatedSections.isEmpty() && !highlightedCategories.isEmpty())) {
                updatedSections.add(0, new SportsCategoryItemData("Highlights", "Highlights", context.getResourcesProvider().stringFromEnum(StringIds.IN_PLAY_HIGHLIGHTS), "0", velnedex.corp.sportsbook.core.bean.Category.countAliveEvents(highlightedCategories)));
            }
            if (mCurrentCategoryId.equals("Highlights")) {
                // When Highlights is current, the feed's categories are dropped. They are refilled
                // with the personal highlights only if personal data exists and the requested id
                // is null or Highlights; otherwise the map stays empty.
                updatedCategories.clear();
                if (personalData != null && (requestedCategoryId == null || requestedCategoryId.equals("Highlights"))) {
                    mCurrentCategoryId = "Highlights";
                    for (velnedex.corp.sportsbook.core.bean.Category category : personalData.getInPlayHighlights()) {
                        updatedCategories.put(category.getId(), category);
                    }
                }
            }
        }
        // For Streaming, the top-level categories are re-sorted and the map is rebuilt in that
        // order.
        if ("Streaming".equals(mCurrentCategoryId)) {
            List<velnedex.corp.sportsbook.core.bean.Category> categories = BetBrowserModel.sortInPlayCategories(context, new ArrayList<>(updatedCategories.values()), mCurrentCategoryId, personalData);

            updatedCategories.clear();
            for (velnedex.corp.sportsbook.core.bean.Category category : categories) {
                updatedCategories.put(category.getId(), category);
            }
        }

        // Child categories are sorted in every case except a returning user on Highlights, whose
        // highlight categories keep their given order.
        if (!isUserLoggedIn || !"Highlights".equals(mCurrentCategoryId)) {
            for (velnedex.corp.sportsbook.core.bean.Category category : updatedCategories.values()) {
                category.setChildren(BetBrowserModel.sortInPlayCategories(context, category.getChildren(), mCurrentCategoryId, personalData));
            }
        }

        Map<String, SportsCategoryItemData> sections = new LinkedHashMap<>();
        CollectionUtils.iterate(updatedSections, data -> sections.put(data.getCategoryId(), data)
        );

        mSections = sections;
        mCategories = updatedCategories;
    }

    /**
     * Creates parser for response data
     *
     * @param clientContext      Client context
     * @param requestedCategoryId id of currently selected in-play section
     * @param parseListener      for the communication with upper level
     * @return parser instance
     */
    public static JacksonParser<InPlayResponse> getParser(final IClientContext clientContext, final String requestedCategoryId, final JacksonParser.ParseListener parseListener) {
        return new InPlayParser(clientContext, requestedCategoryId, parseListener);
    }

    public Map<String, velnedex.corp.sportsbook.core.bean.Category> getCategories() {
        return mCategories;
    }

    /**
     * For each incoming category whose id matches a stored top-level category, walks every nested
     * category of the stored one. For each stored event it looks for an incoming event that is not
     * removed and has the same id, calls EventUtils.updateEvent with the incoming and the stored
     * event, and puts the incoming event in the stored slot. Incoming categories with no stored
     * match are ignored.
     */
    public void merge(@Nonnull IClientContext clientContext, @Nonnull final List<velnedex.corp.sportsbook.core.bean.Category> categories) {
        for (velnedex.corp.sportsbook.core.bean.Category origin : categories) {
            final List<Event> originEvents = velnedex.corp.sportsbook.core.bean.Category.findEvents(origin);

            velnedex.corp.sportsbook.core.bean.Category sourceCategories = mCategories.get(origin.getId());
            if (sourceCategories != null) {
                sourceCategories.iterateCategories(category -> {
                    List<Event> sourceEvents = category.getEvents();
                    for (int i = 0; i < sourceEvents.size(); i++) {
                        // Copies i because the lambdas below can only capture an effectively final
                        // variable.
                        int insideIndex = i;
                        CollectionUtils.doIfFound(originEvents,
                                event -> !event.isRemoved() && event.getId().equals(sourceEvents.get(insideIndex).getId()),
                                event -> {
                                    EventUtils.updateEvent(clientContext, event, sourceEvents.get(insideIndex));
                                    sourceEvents.set(insideIndex, event);
                                });
                    }
                });
            }
        }
    }

    public Map<String, SportsCategoryItemData> getSections() {
        return mSections;
    }

    @Nullable
    Event getNextHorseRace() {
        return mNextRace;
    }

    public String getCategoryId() {
        return mCurrentCategoryId;
    }

    /**
     * Keeps the context and the requested category id so parseJson can build categories and
     * personalize the result.
     */
    private static class InPlayParser extends JacksonParser<InPlayResponse> {
        private final IClientContext context;
        private final String requestedCategoryId;

        InPlayParser(final IClientContext clientContext, final String requestedCategoryId, final ParseListener parseListener) {
            super(parseListener);
            context = clientContext;
            this.requestedCategoryId = requestedCategoryId;
        }

        @Override
        public void onCreateFactory(final JsonFactory jsonFactory) {
            // An ObjectMapper codec lets parsers from this factory read values as objects or
            // trees, which a bare JsonFactory parser cannot do.
            jsonFactory.setCodec(new ObjectMapper());
        }

        @Override
        protected InPlayResponse parseJson(final JsonParser parser) throws IOException {
            Map<String, velnedex.corp.sportsbook.core.bean.Category> categories = new LinkedHashMap<>();
            List<SportsCategoryItemData> sections = new ArrayList<>();
            Map<String, MarketFilter> filters = new LinkedHashMap<>();
            // Stays empty if the feed has no categoryId field. The version stays 0 if there is no
            // header version.
            String curCategoryId = "";
            long versionEvent = 0;

            // The first call moves onto the root object and the second onto its first field. The
            // loop ends at the root's closing brace or at the end of input.
            parser.nextToken();
            JsonToken current = parser.nextToken();
            Event nextRace = null;
            while (current != JsonToken.END_OBJECT && current != null) {
                String fieldName = parser.getCurrentName();
                // Each pass reads the field name and then steps onto its value before dispatching.
                parser.nextToken();

                if (fieldName != null) {
                    switch (fieldName) {
                        case "categoryId":
                            curCategoryId = parser.getValueAsString();
                            break;
                        case "header":
                            // Only the header's version field is used. Its text is passed to
                            // Long.parseLong, so a non-numeric version throws
                            // NumberFormatException; other fields are skipped.
                            while (parser.nextToken() != JsonToken.END_OBJECT) {
                                String name = parser.getCurrentName();

                                if ("version".equalsIgnoreCase(name)) {
                                    parser.nextToken();
                                    versionEvent = Long.parseLong(parser.getValueAsString());
                                } else {
                                    parser.skipChildren();
                                }
                            }
                            break;
                        case "sections":
                            // Each array element is parsed with the parser placed on that
                            // element's first token.
                            while (parser.nextToken() != JsonToken.END_ARRAY) {
                                sections.add(SportsCategoryItemData.parse(parser));
                            }
                            break;
                        case "inplayEvents":
                            while (parser.nextToken() != JsonToken.END_OBJECT) {
                                String subName = parser.getCurrentName();

                                if ("categories".equalsIgnoreCase(subName)) {
                                    // Steps onto the array start. Categories with a repeated id
                                    // replace the earlier value in the map.
                                    parser.nextToken();
                                    while (parser.nextToken() != JsonToken.END_ARRAY) {
                                        final velnedex.corp.sportsbook.core.bean.Category category = velnedex.corp.sportsbook.core.bean.Category.parse(context, parser);
                                        categories.put(category.getId(), category);
                                    }
                                } else if ("marketFilters".equalsIgnoreCase(subName)) {
                                    parser.nextToken();
                                    while (parser.nextToken() != JsonToken.END_ARRAY) {
                                        final MarketFilter filter = MarketFilter.parse(parser);
                                        filters.put(filter.getId(), filter);
                                    }
                                } else {
                                    parser.skipChildren();
                                }
                            }
                            break;
                        case "nextRace":
                            // Elements are parsed until one yields an event, and the first event
                            // found becomes the next race. An element without events leaves
                            // nextRace null, so the next element is tried; after a race is found,
                            // the remaining elements are skipped.
                            while (parser.nextToken() != JsonToken.END_ARRAY) {
                                if (nextRace == null) {
                                    final velnedex.corp.sportsbook.core.bean.Category race = velnedex.corp.sportsbook.core.bean.Category.parse(context, parser);
                                    List<Event> events = velnedex.corp.sportsbook.core.bean.Category.findEvents(race);
                                    if (!events.isEmpty()) {
                                        nextRace = events.get(0);
                                    }
                                } else {
                                    parser.skipChildren();
                                }
                            }
                            break;
                        default:
                            // Unknown top-level fields are skipped together with any nested
                            // content.
                            parser.skipChildren();
                            break;
                    }
                }
                current = parser.nextToken();
            }
            // Runs after the whole stream is read, so every category is linked to filters and
            // versioned no matter where those fields appear in the feed.
            velnedex.corp.sportsbook.core.bean.Category.linkCategoriesToMarketFilters(categories.values(), filters);
            velnedex.corp.sportsbook.core.bean.Category.updateEventsResponseVersion(categories.values(), versionEvent);

            InPlayResponse response = new InPlayResponse(categories, sections, curCategoryId, nextRace);
            response.applyPersonalization(context, requestedCategoryId);
            return response;
        }
    }
}
