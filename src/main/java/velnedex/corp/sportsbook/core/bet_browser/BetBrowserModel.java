/*
 * Orders sports, categories and markets for the sports-book screens, and marks what changed
 * between two loads of event data. Every sorting helper goes through sortObjects, which puts items
 * whose favourite id is in the user's favourites first, then items found in a default list taken
 * from personal data or feature ranks, then the rest in their original order. The change checks
 * pair each new event, market and selection with the old one of the same id and write flags and
 * previous odds onto the new objects only. PageDescription, DataDescription and
 * AnimalRacingDescription describe which browser page to open. DataDescription is immutable and
 * its cacheId string decides equality. PageDescription's copy methods and its Gson deserializer
 * all build through the main constructor, which may replace the requested tab.
 */
package velnedex.corp.sportsbook.core.bet_browser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import velnedex.corp.sportsbook.core.HeaderFilter;
import velnedex.corp.sportsbook.core.HeaderTab;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.IModel;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.FavouriteCategory;
import velnedex.corp.sportsbook.core.bean.FavouriteIdIdentifier;
import velnedex.corp.sportsbook.core.bean.FeaturedCategory;
import velnedex.corp.sportsbook.core.bean.HomeSportsRibbonLink;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingCountryFilter;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingTabs;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingTimeFilter;
import velnedex.corp.sportsbook.core.bet_browser.data.LeagueData;
import velnedex.corp.sportsbook.core.bet_browser.data.LeaguesData;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.bet_browser.sports.SportsBrowserTabs;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.data.user.PersonalData;
import velnedex.corp.sportsbook.core.lobby.sports.SportsCategoryItemData;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Exposes static helpers and nested types. The helpers take their favourites from the client
 * context's user data manager at each call and hold no state between calls.
 */
public class BetBrowserModel implements IModel {

    /**
     * Sort given list using user preferences and personalized/custom data.
     *
     * @param context        - {@link IClientContext} instance, used to get user data manager
     * @param originalList   - initial list of sports
     * @param personalData   - personalized data
     * @return - sorted list of given sports
     */
    public static List<SportsCategoryItemData> sortLobbySports(IClientContext context, List<SportsCategoryItemData> originalList, @Nullable PersonalData personalData) {
        // The three special items' positions are taken from the unsorted list before sorting. This
        // lets them be put back where they were after the favourite and default ordering has moved
        // everything else. The "-1" item is matched on mSportId; the other two are matched on mId.
        int highlightItemIndex = CollectionUtils.indexOfItem(originalList, sport -> "-100".equals(sport.mId));
        int defaultItemIndex = CollectionUtils.indexOfItem(originalList, sport -> "-1".equals(sport.mSportId));
        int streamingItemIndex = CollectionUtils.indexOfItem(originalList, sport -> "-3".equals(sport.mId));

        // With no personal data, the default priority is empty, so only favourites change the
        // order.
        List<String> defaultSportsPriority = personalData != null ? personalData.getSports() : Collections.emptyList();

        // sortObjects builds a new list, so originalList keeps its order and the indexes taken
        // above stay valid for it.
        List<SportsCategoryItemData> result = sortObjects(originalList, context.getUserDataManager().getFavourites().getFavouriteCategories(), defaultSportsPriority);

        // Each restore removes and re-inserts one item, so later moves can shift an item placed
        // earlier by one slot. For example, with the "-100" item at 0 and the "-1" item at 1
        // originally, and a sorted list of [X, D, H], the first move gives [H, X, D] and the
        // second gives [H, D, X].
        changeItemPosition(result, sport -> "-100".equals(sport.mId), highlightItemIndex);
        changeItemPosition(result, sport -> "-1".equals(sport.mSportId), defaultItemIndex);
        changeItemPosition(result, sport -> "-3".equals(sport.mId), streamingItemIndex);

        return result;
    }

    /**
     * Moves the first item matching the predicate to newIndex, shifting the items between its old
     * and new place by one. The list must be mutable.
     */
    private static <T> void changeItemPosition(List<T> sportsList, CollectionUtils.Predicate<T> itemPredicate, int newIndex) {
        // A negative index, or one past the current end, leaves the list unchanged. This covers a
        // special item that was absent from the original list.
        if (newIndex < 0 || newIndex >= sportsList.size()) {
            return;
        }
        // Only the first match is moved. The list is unchanged if nothing matches.
        T item = CollectionUtils.findItem(sportsList, itemPredicate);
        if (item != null) {
            sportsList.remove(item);
            sportsList.add(newIndex, item);
        }
    }

    /**
     * Sort given list using favourites list and personal data
     */
    public static void sortLobbySports2(IClientContext context, List<HomeSportsRibbonLink> sportsList, @Nullable PersonalData personalData) {
        // Sorts sportsList in place rather than returning a copy.
        List<String> favouritesList = context.getUserDataManager().getFavourites().getFavouriteCategories();
        List<String> defaultsList = personalData != null ? personalData.getSports() : Collections.emptyList();

        // Precedence is: the "INPLAY" link first, then favourites in favourite-list order, then
        // personal-data sports in that list's order, then the rest. Collections.sort is stable, so
        // links that compare equal keep their incoming order.
        Collections.sort(sportsList, (sport1, sport2) -> {
            if ("INPLAY".equals(sport1.getId())) {
                return -1;
            } else if ("INPLAY".equals(sport2.getId())){
                return 1;
            }

            // indexOf gives -1 for an id not in the list. For example, with favourites [tennis]
            // and defaults [football, tennis], tennis sorts before football, and football sorts
            // before any other sport.
            int favouritesIndex1 = favouritesList.indexOf(sport1.getId());
            int favouritesIndex2 = favouritesList.indexOf(sport2.getId());

            // A favourite always beats a non-favourite, whatever the defaults list says about
            // either of them.
            if (favouritesIndex1 >= 0) {
                if (favouritesIndex2 >= 0) {
                    return Integer.compare(favouritesIndex1, favouritesIndex2);
                } else {
                    return -1;
                }
            } else if (favouritesIndex2 >= 0) {
                return 1;
            }

            int defaultsIndex1 = defaultsList.indexOf(sport1.getId());
            int defaultsIndex2 = defaultsList.indexOf(sport2.getId());

            if (defaultsIndex1 >= 0) {
                if (defaultsIndex2 >= 0) {
                    return Integer.compare(defaultsIndex1, defaultsIndex2);
                } else {
                    return -1;
                }
            } else if (defaultsIndex2 >= 0) {
                return 1;
            }
            // Neither link is in either list, so 0 keeps their relative order from the incoming
            // list.
            return 0;
        });
    }

    /**
     * Sort given list using user preferences and user personalization/custom data
     * @param context        - {@link IClientContext} instance, used to get user data manager
     * @param originalList   - initial list of sports
     * @param personalData   - personalized data
     * @return - sorted list of given sports
     */
    public static List<SportsCategoryItemData> sortInPlaySections(IClientContext context, List<SportsCategoryItemData> originalList, @Nullable PersonalData personalData) {
        List<SportsCategoryItemData> highlightsList = new ArrayList<>();
        List<SportsCategoryItemData> remainingList = new ArrayList<>();
        // Splits out the items whose mId is "Highlights" or "Streaming", so they head the result
        // whatever the favourites say.
        for (SportsCategoryItemData originalItem : originalList) {
            switch (originalItem.mId) {
                case "Highlights":
                case "Streaming":
                    highlightsList.add(originalItem);
                    break;
                default:
                    remainingList.add(originalItem);
            }
        }

        // The highlight items are ordered only by ascending getSortingIndex; favourites and
        // personal data do not affect them.
        Collections.sort(highlightsList, (item1, item2) -> Integer.compare(item1.getSortingIndex(), item2.getSortingIndex()));

        // Uses the personal in-play sports list rather than the lobby sports list as the default
        // priority.
        List<String> defaultSportsPriority = personalData != null ? personalData.getInPlaySports() : Collections.emptyList();

        List<SportsCategoryItemData> sportsList = sortObjects(remainingList, context.getUserDataManager().getFavourites().getFavouriteCategories(), defaultSportsPriority);
        // The highlight items come first, then the remaining sports as ordered by sortObjects; the
        // result is the new highlightsList.
        highlightsList.addAll(sportsList);
        return highlightsList;
    }

    /**
     * Sort inPlayCategories list using user preferences and user personalization/custom list
     *
     * @param context        - {@link IClientContext} instance, used to get user data manager
     * @param categoriesList - initial list of categories
     * @param sportID        - of current sport
     * @param personalData   - personalized data
     * @return - sorted list of given categories
     */
    public static List<Category> sortInPlayCategories(IClientContext context, List<Category> categoriesList, String sportID, @Nullable PersonalData personalData) {
        // The favourite categories lead. The default list after them depends on whether sportID
        // names a global in-play view; see getInPlayFeaturedCategoryIds.
        return sortObjects(categoriesList, context.getUserDataManager().getFavourites().getFavouriteCategories(), getInPlayFeaturedCategoryIds(sportID, personalData));
    }

    /**
     * Sort categories list using user preferences and user personalized data
     * @return sorted categories
     */
    public static List<Category> sortBetBrowserCategories(IClientContext context, List<Category> categoriesList) {
        List<String> favouritesList = context.getUserDataManager().getFavourites().getFavouriteCategories();
        List<String> featuredCategoryIds = getBetBrowserFeaturedCategoryIds(context, categoriesList);
        // sortedCategoriesList is used only to pick out and order the favourite and featured
        // categories. The final tail is the unsorted categoriesList.
        List<Category> sortedCategoriesList = sortObjects(categoriesList, favouritesList, featuredCategoryIds);

        List<Category> favouriteCategoryList = new ArrayList<>();
        List<Category> featuredCategoryList = new ArrayList<>();

        // A category found in favourites is wrapped as a FavouriteCategory and not also as a
        // featured one, even if its id is in both lists.
        CollectionUtils.iterate(sortedCategoriesList, category -> {
            if (favouritesList.contains(category.getFavouriteId())) {
                favouriteCategoryList.add(new FavouriteCategory(category));
            } else if (featuredCategoryIds.contains(category.getFavouriteId())) {
                featuredCategoryList.add(new FeaturedCategory(category));
            }
        });

        List<Category> resultsList = new ArrayList<>();

        resultsList.addAll(favouriteCategoryList);
        resultsList.addAll(featuredCategoryList);
        // The full original list is appended after the wrapped groups, so each favourite or
        // featured category appears twice: once wrapped near the top, once in its original place.
        resultsList.addAll(categoriesList);
        return resultsList;
    }

    private static List<String> getBetBrowserFeaturedCategoryIds(IClientContext context, List<Category> categoriesList) {
        PersonalData personalData = context.getUserDataManager().getPersonalData();
        // The first category's type decides the whole list's type. An empty list counts as SPORT.
        Category.Type type = categoriesList.isEmpty() ? Category.Type.SPORT : categoriesList.get(0).getType();
        // Personal data wins when present: sports lists use its sports ids, and other types use
        // its league ids. Without personal data, the categories' own feature ranks supply the ids.
        return personalData != null ? (type == Category.Type.SPORT ? personalData.getSports() : personalData.getLeagues()) : findFeaturedCategoryIds(categoriesList, true);
    }

    private static List<String> getInPlayFeaturedCategoryIds(String sportID, @Nullable PersonalData personalData) {
        // For the "-1", "Highlights" and "Streaming" views the defaults are in-play sports; for
        // any other sport id they are league ids. Without personal data there is no default list
        // at all.
        boolean isGlobal = "-1".equals(sportID) || "Highlights".equals(sportID) || "Streaming".equals(sportID);
        return personalData != null ? (isGlobal ? personalData.getInPlaySports() : personalData.getLeagues()) : Collections.emptyList();
    }

    private static List<String> findFeaturedCategoryIds(List<Category> categoriesList, boolean sortByFeatureRank) {
        // Keeps only categories that report a feature rank; the others never enter the featured
        // list.
        List<Category> featuredCategoriesList = CollectionUtils.filterItems(categoriesList, new ArrayList<>(), Category::hasFeatureRank);
        if (sortByFeatureRank) {
            // Ascending rank, so rank 1 comes before rank 3 in the resulting id order.
            Collections.sort(featuredCategoriesList, (category1, category2) -> Integer.compare(category1.getFeaturedRank(), category2.getFeaturedRank()));
        }
        List<String> featuredCategoryIdsList = new ArrayList<>();
        CollectionUtils.iterate(featuredCategoriesList, category -> featuredCategoryIdsList.add(category.getFavouriteId()));

        return featuredCategoryIdsList;
    }

    public static List<Market> sortMarkets(IClientContext context, List<Market> originalList, String sportID) {
        // Markets are ordered by the favourite market ids stored for this sport only. There is no
        // default tier, so non-favourites keep their incoming order.
        return sortObjects(originalList, context.getUserDataManager().getFavourites().getFavouriteMarketIds(sportID), Collections.emptyList());
    }

    /**
     * Works in two passes of the private overload: favourites are split off first, then the
     * remainder is split by the default list. For example, items with ids [a, b, c, d], favourites
     * [c, a] and defaults [d] give [C, A] then [D] then [B], so the result is [C, A, D, B]. An
     * item in both lists appears only once, in the favourite group.
     */
    public static <T extends FavouriteIdIdentifier> List<T> sortObjects(List<T> originalList, List<String> favouriteList, List<String> defaultList) {
        List<T> result = new ArrayList<>();
        List<T> favouriteObjects = new ArrayList<>();
        List<T> regularObjects = new ArrayList<>();

        sortObjects(originalList, favouriteList, favouriteObjects, regularObjects);
        List<T> defaultObjects = new ArrayList<>();
        List<T> remainingObjects = new ArrayList<>();

        // Only the items left over from the favourite pass are matched against the default list,
        // which avoids duplicates across the two groups.
        sortObjects(regularObjects, defaultList, defaultObjects, remainingObjects);

        result.addAll(favouriteObjects);
        result.addAll(defaultObjects);
        result.addAll(remainingObjects);
        return result;
    }

    /**
     * Splits originalList into matched items, ordered by favouriteList, and unmatched items in
     * their original order. Results are appended to the two output lists passed in.
     */
    private static <T extends FavouriteIdIdentifier> void sortObjects(List<T> originalList, List<String> favouriteList, List<T> favouriteObjects, List<T> regularObjects) {
        // A null list adds nothing to either output, so the public overload returns an empty list.
        if (originalList == null) {
            return;
        }
        // With nothing to match against, every item is treated as unmatched and keeps its order.
        if (originalList.isEmpty() || favouriteList.isEmpty()) {
            regularObjects.addAll(originalList);
            return;
        }

        // The insertion-ordered set keeps the order of first match and drops repeats, so an id
        // listed twice in favouriteList does not add its object twice.
        LinkedHashSet<T> tempFavouriteObjectsSet = new LinkedHashSet<>();

        // The outer loop runs over the id list, so matched items follow the id list's order rather
        // than the input order. Several objects sharing one id are all kept, in input order.
        for (String favouriteId : favouriteList) {
            for (T objectInfo : originalList) {
                if (objectInfo.getFavouriteId().equals(favouriteId)) {
                    tempFavouriteObjectsSet.add(objectInfo);
                }
            }
        }

        favouriteObjects.addAll(tempFavouriteObjectsSet);

        // The membership test uses the element type's equals. Any object equal to a matched one is
        // left out of the unmatched group too.
        for (T objectInfo : originalList) {
            if (!favouriteObjects.contains(objectInfo)) {
                regularObjects.add(objectInfo);
            }
        }
    }

    /**
     * Collects the events of the old and new responses and checks them for changes.
     *
     * @param oldLeagues previous response
     * @param newLeagues new response
     */
    public static void checkLeaguesDataEventChanges(LeaguesData oldLeagues, LeaguesData newLeagues) {

        List<Event> oldEventList = new ArrayList<>();
        List<Event> newEventList = new ArrayList<>();

        // Events from all leagues are flattened into one list per response, so an event is paired
        // by id even if it moved to a different league key.
        for (Map.Entry<String, LeagueData> leagueDataEntry : oldLeagues.getData().entrySet()) {
            oldEventList.addAll(leagueDataEntry.getValue().getLeagueEvents());
        }

        for (Map.Entry<String, LeagueData> leagueDataEntry : newLeagues.getData().entrySet()) {
            newEventList.addAll(leagueDataEntry.getValue().getLeagueEvents());
        }

        // Only events present in both responses get flags set. Events that exist only in the new
        // response are left as they came.
        checkEventListChanges(oldEventList, newEventList);
    }

    /**
     * Checks events changes
     *
     * @param oldList List of old data
     * @param newList List of new data
     */
    public static void checkEventListChanges(List<Event> oldList, List<Event> newList) {
        // Each new event is paired with the first old event having an equal id. Comparison is
        // quadratic in the two list sizes.
        for (Event newEvent : newList) {
            for (Event oldEvent : oldList) {
                if (newEvent.getId().equals(oldEvent.getId())) {
                    checkEventChanges(oldEvent, newEvent);
                    break;
                }
            }
        }
    }

    /**
     * Checks old and new data for changes. Sets new data flags accordingly.
     *
     * @param oldEvent old event
     * @param newEvent new event
     */
    public static void checkEventChanges(Event oldEvent, Event newEvent) {
        // Markets are paired by id with no break, so every old market with a matching id is
        // compared in turn.
        for (Market newMarket : newEvent.getMarkets()) {
            for (Market oldMarket : oldEvent.getMarkets()) {
                if (oldMarket.getId().equals(newMarket.getId())) {
                    checkMarketChanges(oldMarket, newMarket);
                }
            }
        }

        // The animation flag is true only for the transition from not in-play to in-play. It is
        // written in both branches, so it reflects only this comparison.
        if (!oldEvent.inPlay() && newEvent.inPlay()) {
            newEvent.showInPlayAnimation(true);
        } else {
            newEvent.showInPlayAnimation(false);
        }
    }

    /**
     * Checks old and new market data for changes. Sets new data flags accordingly.
     *
     * @param oldMarket old market
     * @param newMarket new market
     */
    public static void checkMarketChanges(@Nonnull Market oldMarket, @Nonnull Market newMarket) {
        // A market counts as locked when it is suspended itself or when all of its selections are;
        // the flag records any change in either direction.
        boolean oldMarketLockStatus = oldMarket.isAllSelectionsSuspended() || oldMarket.isSuspended();
        boolean newMarketLockStatus = newMarket.isAllSelectionsSuspended() || newMarket.isSuspended();
        newMarket.setLockStatusChanged(oldMarketLockStatus != newMarketLockStatus);

        // Compares only the counts of selections, not their ids.
        newMarket.setSelectionNumberChanged(oldMarket.getSelections().length != newMarket.getSelections().length);

        // Relies on the equals of the group-id collection returned by getMarketGroupIds.
        newMarket.setMarketGroupsChanged(!oldMarket.getMarketGroupIds().equals(newMarket.getMarketGroupIds()));

        for (Selection newSelection : newMarket.getSelections()) {
            for (Selection oldSelection : oldMarket.getSelections()) {
                if (newSelection.getId().equals(oldSelection.getId())) {
                    // With an unchanged version, the old baseline is carried forward; otherwise
                    // the old current odds become the baseline. For example, old odds 2.0 with
                    // previous displayed 1.8: a new selection of the same version gets 1.8, while
                    // a newer version gets 2.0.
                    if (newSelection.getVersion() == oldSelection.getVersion()) {
                        newSelection.setPreviousOddsValue(oldSelection.getPreviousDisplayedOddsValue());
                    } else {
                        newSelection.setPreviousOddsValue(oldSelection.getOdds().value);
                    }
                }
            }
        }
    }

    /**
     * Describes one bet-browser page: the data to load, the tab to open and some view state. Gson
     * writes it by field name, except for transient fields; it is read back through Deserializer.
     */
    public static class PageDescription implements Serializable {

        private static final String FIELD_BACK_TO_AZ_IF_EMPTY = "back_to_az_if_empty";
        private static final String FIELD_DATA = "data";
        private static final String FIELD_REQUIRED_ID = "reqId";
        private static final String FIELD_TAB = "tab";
        private static final String FIELD_FROM_VIRTUAL_SPORT = "from_virtual";
        private static final String FIELD_FROM_AZ = "from_az";
        private static final String FIELD_SPORT_HAS_GROUPS = "sport_has_groups";
        private static final String FIELD_HORSE_DESCRIPTION = "horse_desc";
        private static final String FIELD_SELECTED_LEAGUE_OUTRIGHT = "selected_league_outright";

        @SerializedName(FIELD_DATA)
        public final DataDescription dataDescription;
        @SerializedName(FIELD_TAB)
        @Nullable
        public final HeaderTab requiredTab;
        @SerializedName(FIELD_REQUIRED_ID)
        @Nullable
        private String requiredId;
        /**
         * Transient, so it is never written out; the deserializer always restores it as 0.
         */
        private transient int scrollPosition;
        @SerializedName(FIELD_BACK_TO_AZ_IF_EMPTY)
        private boolean backToAzIfEmpty = true;
        @SerializedName(FIELD_FROM_VIRTUAL_SPORT)
        public final boolean isFromVirtualSport;
        @SerializedName(FIELD_HORSE_DESCRIPTION)
        @Nullable
        private AnimalRacingDescription animalRacingDescription;
        @SerializedName(FIELD_SPORT_HAS_GROUPS)
        private boolean sportHasGroups;
        @SerializedName(FIELD_FROM_AZ)
        private final boolean isFromAZ;
        /**
         * Not serialized, which is why Deserializer receives the context from outside and passes
         * it in.
         */
        private transient IClientContext context;
        private transient int appBarOffset;

        /**
         * Mutable set shared through getExpandedEventsIds. setFromAZ and setDataDescription copy
         * its contents into the new instance.
         */
        private final Set<String> mExpandedEventsIds;

        /**
         * Created empty by the constructor and exposed live through getSelectedOutrights. The copy
         * methods do not carry it into the new instance, and the deserializer does not read it
         * back.
         */
        @SerializedName(FIELD_SELECTED_LEAGUE_OUTRIGHT)
        private final Map<String, String> mSelectedLeagueOutright;

        public PageDescription(IClientContext clientContext, DataDescription dataDescription) {
            this(clientContext, dataDescription, null);
        }

        public PageDescription(IClientContext clientContext, DataDescription dataDescription, @Nullable HeaderTab requiredTab) {
            this(clientContext, dataDescription, requiredTab, false);
        }

        public PageDescription(IClientContext clientContext, DataDescription dataDescription, @Nullable HeaderTab requiredTab, boolean isFromAZ) {
            this(clientContext, dataDescription, requiredTab, null, 0, isFromAZ, false);
        }

        /**
         * Every other constructor, copy method and the deserializer end up here, so the tab
         * override and the animal-racing default below apply to all of them.
         */
        public PageDescription(IClientContext clientContext, DataDescription dataDescription, @Nullable HeaderTab requiredTab, @Nullable String requiredId, int scrollPosition, boolean isFromAZ, boolean isFromVirtualSport) {
            this.context = clientContext;
            this.dataDescription = dataDescription;

            // For regular sports, the sports browser tab matching the data type replaces the required tab
            if (!dataDescription.sport.isAnimalRacing && !Sports.isVirtualSport(dataDescription.sportId)) {
                // If no browser tab has a descriptionType equal to the data type, the passed-in
                // tab is kept unchanged, and it may be null.
                for (SportsBrowserTabs sportsBrowserTabs : SportsBrowserTabs.values()) {
                    if (sportsBrowserTabs.descriptionType == dataDescription.type) {
                        requiredTab = sportsBrowserTabs;
                        break;
                    }
                }
            }

            this.requiredTab = requiredTab;
            this.requiredId = requiredId;
            this.scrollPosition = scrollPosition;
            this.isFromAZ = isFromAZ;
            this.isFromVirtualSport = isFromVirtualSport;

            // Animal-racing pages always start with a fresh default description. Callers that copy
            // a page overwrite it afterwards with setAnimalRacingDescription.
            if (dataDescription.sport.isAnimalRacing) {
                setAnimalRacingDescription(new AnimalRacingDescription(clientContext, dataDescription.sport));
            }

            mExpandedEventsIds = new HashSet<>();
            mSelectedLeagueOutright = new HashMap<>();
        }

        /**
         * Copies another page with a new time filter. Only sportHasGroups is carried over on top
         * of the constructor arguments, so backToAzIfEmpty resets to true, expanded ids and
         * selected outrights start empty, and an animal-racing description is rebuilt with
         * defaults.
         */
        public PageDescription(PageDescription pageDescription, TimeFilter newTimeFilter) {
            this(pageDescription.context, pageDescription.dataDescription.setTimeFilter(newTimeFilter), pageDescription.requiredTab, pageDescription.getRequiredId(), pageDescription.scrollPosition, pageDescription.isFromAZ, pageDescription.isFromVirtualSport);
            sportHasGroups = pageDescription.sportHasGroups;
        }

        public String getRequiredId() {
            return requiredId;
        }

        public void setRequiredId(String requiredId) {
            this.requiredId = requiredId;
        }

        public int getScrollPosition() {
            return scrollPosition;
        }

        public void setScrollPosition(int scrollPosition) {
            this.scrollPosition = scrollPosition;
        }

        public boolean isBackToAzIfEmpty() {
            return backToAzIfEmpty;
        }

        public void setBackToAzIfEmpty(boolean backToAzIfEmpty) {
            this.backToAzIfEmpty = backToAzIfEmpty;
        }

        public boolean isFromAZ() {
            return isFromAZ;
        }

        public boolean sportHasGroups() {
            return sportHasGroups;
        }

        public void setSportHasGroups(boolean sportHasGroups) {
            this.sportHasGroups = sportHasGroups;
        }

        @CheckReturnValue
        public PageDescription setFromAZ(boolean fromAZ) {
            PageDescription pageDescription = new PageDescription(
                    context,
                    dataDescription,
                    requiredTab,
                    requiredId,
                    scrollPosition,
                    fromAZ,
                    isFromVirtualSport
            );
            // Runs after the constructor, so it replaces the default animal-racing description the
            // constructor may have created.
            pageDescription.setAnimalRacingDescription(animalRacingDescription);
            pageDescription.setBackToAzIfEmpty(isBackToAzIfEmpty());
            pageDescription.sportHasGroups = sportHasGroups;
            pageDescription.mExpandedEventsIds.addAll(mExpandedEventsIds);

            return pageDescription;
        }

        @CheckReturnValue
        public PageDescription setDataDescription(DataDescription dataDescription) {
            PageDescription pageDescription = new PageDescription(
                    context,
                    dataDescription,
                    requiredTab,
                    requiredId,
                    scrollPosition,
                    isFromAZ,
                    isFromVirtualSport
            );
            pageDescription.setAnimalRacingDescription(animalRacingDescription);
            pageDescription.sportHasGroups = sportHasGroups;
            pageDescription.setBackToAzIfEmpty(isBackToAzIfEmpty());
            pageDescription.mExpandedEventsIds.addAll(mExpandedEventsIds);

            return pageDescription;
        }

        @Nullable
        public AnimalRacingDescription getAnimalRacingDescription() {
            return animalRacingDescription;
        }

        public void setAnimalRacingDescription(@Nullable AnimalRacingDescription animalRacingDescription) {
            this.animalRacingDescription = animalRacingDescription;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) return true;
            if (obj == null || obj.getClass() != getClass()) return false;
            PageDescription description = (PageDescription) obj;
            return dataDescription.equals(description.dataDescription) && requiredTab == description.requiredTab;
        }

        @Override
        public int hashCode() {
            // A null tab adds nothing, which keeps equal pages at equal hashes.
            int result = dataDescription.hashCode();
            if (null != requiredTab) {
                result += requiredTab.hashCode();
            }
            return result;
        }

        public Set<String> getExpandedEventsIds() {
            // Returns the live set; callers' changes show up in this page and in later copies made
            // from it.
            return mExpandedEventsIds;
        }

        public Map<String, String> getSelectedOutrights() {
            return mSelectedLeagueOutright;
        }

        /**
         * Deserialize JSON to PageDescription instance
         */
        public static class Deserializer implements JsonDeserializer<PageDescription> {

            /**
             * Injected because the page's own context is transient and cannot come from JSON.
             */
            private final IClientContext context;

            public Deserializer(IClientContext context) {
                this.context = context;
            }

            @Override
            public PageDescription deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext parserContext) throws JsonParseException {
                if (json.isJsonObject()) {
                    JsonObject rootObject = json.getAsJsonObject();

                    // The data description goes through the default Gson path, so its sport is
                    // recomputed from sportId by its constructor.
                    DataDescription dataDescription = parserContext.deserialize(rootObject.getAsJsonObject(FIELD_DATA), DataDescription.class);
                    JsonElement jsonElement = rootObject.get(FIELD_TAB);
                    HeaderTab tab = null;

                    if (jsonElement != null) {
                        String tabName = jsonElement.getAsString();
                        if (tabName != null) {
                            try {
                                // The tab name is resolved against the racing tabs or the browser
                                // tabs, depending on the sport. An unknown name leaves the tab
                                // null, and for regular sports the constructor may replace it
                                // anyway.
                                tab = dataDescription.sport.isAnimalRacing ? AnimalRacingTabs.valueOf(tabName) : SportsBrowserTabs.valueOf(tabName);
                            } catch (IllegalArgumentException ignore) {
                            }
                        }
                    }

                    jsonElement = rootObject.get(FIELD_REQUIRED_ID);
                    String requiredId = jsonElement != null ? jsonElement.getAsString() : null;
                    jsonElement = rootObject.get(FIELD_FROM_AZ);
                    // Missing flags default to false.
                    boolean isFromAZ = jsonElement != null ? jsonElement.getAsBoolean() : false;
                    jsonElement = rootObject.get(FIELD_FROM_VIRTUAL_SPORT);
                    boolean isFromVirtualSport = jsonElement != null ? jsonElement.getAsBoolean() : false;

                    // The constructor runs before the optional fields are applied, so its tab
                    // override and default racing description come first.
                    PageDescription pageDescription = new PageDescription(context, dataDescription, tab, requiredId, 0, isFromAZ, isFromVirtualSport);
                    jsonElement = rootObject.get(FIELD_SPORT_HAS_GROUPS);
                    if (jsonElement != null) {
                        pageDescription.sportHasGroups = jsonElement.getAsBoolean();
                    }
                    // Without this object, an animal-racing page keeps the defaults the
                    // constructor built.
                    JsonObject animalRacingJson = rootObject.getAsJsonObject(FIELD_HORSE_DESCRIPTION);
                    AnimalRacingDescription animalRacingDescription = null;
                    if (animalRacingJson != null) {
                        // Starts from the same defaults as the constructor, so any tab or field
                        // missing from the JSON keeps its default value.
                        animalRacingDescription = new AnimalRacingDescription(context, dataDescription.sport);

                        JsonObject filtersJson = animalRacingJson.getAsJsonObject("currentFilters");
                        for (AnimalRacingTabs racingTab : AnimalRacingTabs.values()) {
                            jsonElement = filtersJson.get(racingTab.name());
                            if (jsonElement == null) {
                                continue;
                            }

                            try {
                                // RACING_HOME and FUTURE_RACES hold country filters, MEETINGS
                                // holds a time filter, and other tabs are skipped. A value that
                                // does not name a constant is ignored and leaves that tab's
                                // default.
                                if (racingTab == AnimalRacingTabs.RACING_HOME || racingTab == AnimalRacingTabs.FUTURE_RACES) {
                                    animalRacingDescription.currentFilterMap.put(racingTab, AnimalRacingCountryFilter.valueOf(jsonElement.getAsString()));
                                } else if (racingTab == AnimalRacingTabs.MEETINGS) {
                                    animalRacingDescription.currentFilterMap.put(racingTab, AnimalRacingTimeFilter.valueOf(jsonElement.getAsString()));
                                }
                            } catch (Exception ignore) {
                            }
                        }

                        // The key names match the @SerializedName values on
                        // AnimalRacingDescription's fields.
                        jsonElement = animalRacingJson.get("nextRaceEventId");
                        if (jsonElement != null) {
                            animalRacingDescription.selectedEventIdNextRace = jsonElement.getAsString();
                        }

                        jsonElement = animalRacingJson.get("racingHomeMeetingsFilter");
                        if (jsonElement != null) {
                            try {
                                // An unknown filter name leaves the TODAY default.
                                animalRacingDescription.racingHomeMeetingsFilter = AnimalRacingTimeFilter.valueOf(jsonElement.getAsString());
                            } catch (Exception ignore) {
                            }
                        }
                    }

                    // Only a description read from JSON replaces the constructor's default.
                    if (animalRacingDescription != null) {
                        pageDescription.setAnimalRacingDescription(animalRacingDescription);
                    }

                    return pageDescription;
                }
                // Gson receives null for non-object input, such as a JSON primitive.
                return null;
            }
        }
    }

    /**
     * Immutable description of the data to load. The "set" methods return modified copies, and
     * equality is based entirely on cacheId.
     */
    public static final class DataDescription implements Serializable {

        public final Type type;
        public final String mId;
        public final String mName;
        public final Sports sport;
        @Nullable
        public final String sportId;
        public final TimeFilter timeFilter;
        public final boolean firstAvailableTimeFilter;
        public final boolean fromDeepLink;

        public DataDescription(String id, String name, String sportId, TimeFilter timeFilter, Type type) {
            this(id, name, sportId, timeFilter, type, false);
        }

        public DataDescription(String id, String name, @Nullable String sportId, TimeFilter timeFilter, Type type, boolean firstAvailableTimeFilter) {
            this(id, name, sportId, timeFilter, type, firstAvailableTimeFilter, false);
        }

        public DataDescription(String id, String name, @Nullable String sportId, TimeFilter timeFilter, Type type, boolean firstAvailableTimeFilter, boolean fromDeepLink) {
            mId = id;
            mName = name;
            this.sportId = sportId;
            // The sport is derived from sportId once, at construction; sportId may be null.
            sport = Sports.getSport(sportId);
            this.timeFilter = timeFilter;
            this.type = type;
            this.firstAvailableTimeFilter = firstAvailableTimeFilter;
            this.fromDeepLink = fromDeepLink;
        }

        /**
         * Returns a copy, so callers must use the result; the receiver is left unchanged.
         */
        public DataDescription setTimeFilter(TimeFilter newTimeFilter) {
            return new DataDescription(mId, mName, sportId, newTimeFilter, type, firstAvailableTimeFilter, fromDeepLink);
        }

        public DataDescription setType(Type type) {
            return new DataDescription(mId, mName, sportId, timeFilter, type, firstAvailableTimeFilter, fromDeepLink);
        }

        /**
         * Builds the identity key from id, type, name and time filter only. For example, id "42",
         * type MEV_MATCHES, name "Cup" and a filter of 60 minutes give
         * "id=42_MEV_MATCHESheaderTitle=Cup_time=60". A null name or filter simply omits that
         * part.
         */
        public String cacheId() {
            StringBuilder cacheIdBuilder = new StringBuilder("id=" + mId);
            cacheIdBuilder.append("_");
            cacheIdBuilder.append(type);
            if (mName != null) {
                cacheIdBuilder.append("headerTitle=");
                cacheIdBuilder.append(mName);
            }
            if (timeFilter != null) {
                cacheIdBuilder.append("_");
                cacheIdBuilder.append("time=");
                cacheIdBuilder.append(timeFilter.minutesFromNow);
            }
            return cacheIdBuilder.toString();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) return true;
            if (obj == null || obj.getClass() != getClass()) return false;

            DataDescription description = (DataDescription) obj;
            return description.cacheId().equals(cacheId());
        }

        @Override
        public int hashCode() {
            return cacheId().hashCode();
        }

        /**
         * The types are matched against SportsBrowserTabs.descriptionType in PageDescription's
         * constructor and returned by the overview lookups below.
         */
        public enum Type {
            AZ_SPORTS,
            AZ_COUPONS,
            SPORT_OVERVIEW_COMPETITION,
            SPORT_OVERVIEW_COUPON,
            SPORT_OVERVIEW_OUTRIGHTS,
            SPORT_OVERVIEW_SPECIALS,
            SPORT_OVERVIEW_GROUPS,
            MEV_MATCHES,
            MEV_OUTRIGHTS,
            MEV_SPECIALS,
            COUPON_EVENTS,
            OUTRIGHT_SELECTIONS,
            SPECIALS_SELECTIONS,
            ANIMAL_RACING_HOME_ALL_RACES,
            INPLAY;
        }
    }

    /**
     * Holds the filter state of the animal-racing tabs and the chosen next-race event. The field
     * names are fixed for Gson and read by name in Deserializer.
     */
    public static class AnimalRacingDescription implements Serializable {

        @SerializedName("currentFilters")
        private Map<AnimalRacingTabs, HeaderFilter> currentFilterMap = new EnumMap<>(AnimalRacingTabs.class);
        @SerializedName("nextRaceEventId")
        private String selectedEventIdNextRace;
        @SerializedName("racingHomeMeetingsFilter")
        private AnimalRacingTimeFilter racingHomeMeetingsFilter;

        /**
         * MEETINGS and the racing-home meetings filter start at TODAY. Both country tabs start
         * from the region filter stored locally for this sport.
         */
        AnimalRacingDescription(IClientContext context, Sports sport) {
            currentFilterMap.put(AnimalRacingTabs.MEETINGS, AnimalRacingTimeFilter.TODAY);
            AnimalRacingCountryFilter filter = context.getLocalStorage().readHorseRacingRegionFilter(sport);
            currentFilterMap.put(AnimalRacingTabs.RACING_HOME, filter);
            currentFilterMap.put(AnimalRacingTabs.FUTURE_RACES, filter);
            selectedEventIdNextRace = null;
            racingHomeMeetingsFilter = AnimalRacingTimeFilter.TODAY;
        }

        public HeaderFilter getCurrentFilter(AnimalRacingTabs tab) {
            return currentFilterMap.get(tab);
        }

        public void setCurrentFilter(AnimalRacingTabs tab, HeaderFilter filter) {
            // Setting either country tab writes both entries, so the two tabs always show the same
            // region. Other tabs are stored on their own.
            switch (tab) {
                case RACING_HOME:
                case FUTURE_RACES:
                    currentFilterMap.put(AnimalRacingTabs.RACING_HOME, filter);
                    currentFilterMap.put(AnimalRacingTabs.FUTURE_RACES, filter);
                    break;
                default:
                    currentFilterMap.put(tab, filter);
            }
        }

        public String getSelectedEventIdNextRace() {
            return selectedEventIdNextRace;
        }

        public void setSelectedEventIdNextRace(String selectedEventIdNextRace) {
            this.selectedEventIdNextRace = selectedEventIdNextRace;
        }

        public AnimalRacingTimeFilter getRacingHomeMeetingsFilter() {
            return racingHomeMeetingsFilter;
        }

        public void setRacingHomeMeetingsFilter(AnimalRacingTimeFilter racingHomeMeetingsFilter) {
            this.racingHomeMeetingsFilter = racingHomeMeetingsFilter;
        }
    }

    public enum OpeningType {
        PREVIOUS,
        NEXT,
        DEFAULT
    }

    /**
     * Returns sport overview data type for provided sport id and overview name
     *
     * @param overviewName overview name
     * @return Sport data type
     */
    @Nullable
    public static DataDescription.Type getSportOverviewType(@Nullable String overviewName, String sportId) {
        // The fallback is the sport's default browser tab, or SPORT_COMPETITIONS when the sport
        // has none.
        Sports sport = Sports.getSport(sportId);
        SportsBrowserTabs defaultTab = SportsBrowserTabs.getDefaultSportTab(sport);
        if (defaultTab == null) {
            defaultTab = SportsBrowserTabs.SPORT_COMPETITIONS;
        }
        // Animal racing, virtual sports and a null name all use the default tab's type, whatever
        // the name says.
        if (overviewName == null || sport.isAnimalRacing || Sports.isVirtualSport(sportId)) {
            return defaultTab.descriptionType;
        }
        // Matching ignores case, so "Coupons" returns SPORT_OVERVIEW_COUPON.
        switch (overviewName.toLowerCase()) {
            case "competitions":
                return DataDescription.Type.SPORT_OVERVIEW_COMPETITION;
            case "coupons":
                return DataDescription.Type.SPORT_OVERVIEW_COUPON;
            case "outrights":
                return DataDescription.Type.SPORT_OVERVIEW_OUTRIGHTS;
            case "specials":
                return DataDescription.Type.SPORT_OVERVIEW_SPECIALS;
        }
        // Any other name gives null, including names of types such as groups that are not in the
        // switch.
        return null;
    }

    /**
     * Returns my event overview data type for provided MEV id and overview name
     *
     * @param overviewName overview name
     * @param sport        current sport
     * @return MEV data type
     */
    @Nullable
    public static DataDescription.Type getMEVOverviewType(@Nullable String overviewName, Sports sport) {
        // Virtual sports always map to the competition overview, whatever the name.
        if (Sports.isVirtualSport(sport.id)) {
            return DataDescription.Type.SPORT_OVERVIEW_COMPETITION;
        }
        if (overviewName != null) {
            switch (overviewName.toLowerCase()) {
                case "matches":
                    // An explicit "matches" name gives null, while a missing name gives
                    // MEV_MATCHES below.
                    return null;
                case "specials":
                    return DataDescription.Type.MEV_SPECIALS;
                case "outrights":
                    return DataDescription.Type.MEV_OUTRIGHTS;
            }
        } else {
            // A null name defaults to the matches view. An unknown name falls through to null.
            return DataDescription.Type.MEV_MATCHES;
        }
        return null;
    }

}
