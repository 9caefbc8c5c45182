/*
 * Holds the data behind a date-picker lobby widget. It keeps one TabData per IDatePickerPopup.Tab,
 * fetches a tab and section through the gateway, and merges each response into that tab's cache.
 * It keeps the sport section list ordered so the selected section survives tab switches, and turns
 * the selected section's categories into list rows. The shared fields currentTab, previousTab and
 * selectedSectionId are read by the asynchronous callback when it completes, so a response that
 * arrives after the user has moved on updates the cache but not the subscription or the selection.
 * The nested Parser builds the DatePickerResponse from a streamed JSON object.
 */
package velnedex.corp.sportsbook.core.lobby.sports.widget;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.ObjectMapper;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.EventExtendedState;
import velnedex.corp.sportsbook.core.bean.EventUtils;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.MarketFilter;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.EventsDataUpdatePresenter;
import velnedex.corp.sportsbook.core.bet_browser.IDatePickerPopup;
import velnedex.corp.sportsbook.core.bet_browser.IEventDataView;
import velnedex.corp.sportsbook.core.data.EventListItem;
import velnedex.corp.sportsbook.core.data.EventOutrightListItem;
import velnedex.corp.sportsbook.core.data.LeagueHeaderFlagListItem;
import velnedex.corp.sportsbook.core.data.LeagueHeaderMevListItem;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.data.NoDataItem;
import velnedex.corp.sportsbook.core.data.ProgressItemData;
import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;
import velnedex.corp.sportsbook.core.data.user.ISettings;
import velnedex.corp.sportsbook.core.in_play.InPlayResponse;
import velnedex.corp.sportsbook.core.lobby.sports.SportsCategoryItemData;
import velnedex.corp.sportsbook.core.network.ws.IMessageHandler;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.videostream.EventWidgetsPresenter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Callers change the view through setCurrentTab or setCurrentFilter, wait for the listener, then
 * call generateItems; bindSubscriber and unbindSubscriber attach the live-update presenter to a
 * view.
 */
public class DatePickerWidgetData extends HomeWidgetData {
    private final EventsDataUpdatePresenter mSubscriber;
    /**
     * Filled with one TabData for every enum constant in the constructor, so a lookup by any tab
     * finds an entry.
     */
    private final Map<IDatePickerPopup.Tab, TabData> mAllData = new EnumMap<>(IDatePickerPopup.Tab.class);
    /**
     * Key into TabData.allData and categoryIdToMarketFilterMap; it stays null until a section is
     * chosen or the first response for the current tab supplies its categoryId.
     */
    private String selectedSectionId;
    /**
     * Tab shown before the last setCurrentTab call; its section list is used to keep the selected
     * section visible in the new tab.
     */
    private IDatePickerPopup.Tab previousTab;
    private IDatePickerPopup.Tab currentTab;
    public static final String HIGHLIGHTS = "Highlights";
    public static final String TOP_SPORTS = "TopFeatured";
    private int mInPlayCount;

    public DatePickerWidgetData(IClientContext clientContext, String id, String caption) {
        super(id, caption);
        for (IDatePickerPopup.Tab value : IDatePickerPopup.Tab.values()) {
            mAllData.put(value, new TabData());
        }

        // Both tabs start from the saved default, so the first updateData takes the tabPrevious ==
        // tabRequested branch.
        previousTab = clientContext.getUserDataManager().getSettings().getSuperWidgetDefaultTimeFilter();
        currentTab = previousTab;
        // On a REMOVE push, the event is flagged removed in the current section's categories
        // before the view is told, so a later generateItems already filters it out.
        mSubscriber = new EventsDataUpdatePresenter(clientContext, "DatePickerSubscriber") {
            @Override
            protected void onEventChanges(IMessageHandler.Operation operation, Event event) {
                super.onEventChanges(operation, event);
                if (operation == IMessageHandler.Operation.REMOVE) {
                    DatePickerWidgetData.this.markEventRemoved(event);
                    runViewUIAction(view -> view.updateEventRemoved(event));
                }
            }
        };
    }

    @Override
    public Type getType() {
        return Type.DATE_PICKER;
    }

    public IDatePickerPopup.Tab getCurrentTab() {
        return currentTab;
    }

    @Nullable
    public String getCurrentSection() {
        return selectedSectionId;
    }

    /**
     * True once any tab has had a response or a failure, because both callbacks set inited.
     */
    public boolean isInited() {
        for (IDatePickerPopup.Tab value : IDatePickerPopup.Tab.values()) {
            if (mAllData.get(value).inited) {
                return true;
            }
        }
        return false;
    }

    public boolean isCurrentTabInited() {
        return mAllData.get(currentTab).inited;
    }

    /**
     * previousTab is overwritten even when the tab is unchanged, so a repeat call makes previous
     * and current equal and the data is simply refetched.
     */
    public void setCurrentTab(IClientContext clientContext, IDatePickerPopup.Tab tab, AbstractBackgroundTask.Listener<DatePickerWidgetData> listener) {
        boolean tabChanged = currentTab != tab;
        previousTab = currentTab;
        currentTab = tab;

        if (tabChanged) {
            TabData previousTabData = mAllData.get(previousTab);
            TabData currentTabData = mAllData.get(currentTab);

            // When the selected section exists in the old tab's list but not in the new tab's
            // non-empty list, the old entry is inserted after the nearest earlier sport both lists
            // share, so the user's choice stays in the new tab.
            if (previousTabData.sections != null && !previousTabData.sections.isEmpty() && !currentTabData.sections.isEmpty() && !currentTabData.sections.containsKey(selectedSectionId)) {
                String previous = findSport(previousTabData.sections.keySet().toArray(new String[]{}), currentTabData.sections, selectedSectionId);
                currentTabData.sections = insertSection(previousTabData.sections.get(selectedSectionId),
                        currentTabData.sections, previous);
            }
        }

        updateData(clientContext, listener);
    }

    /**
     * Prunes the current tab's section list, then refetches. A section is removed when any of its
     * cached top-level categories has children and none of them has alive events; with three
     * children all empty the section goes, with one of three still alive it stays, and a category
     * with no children never causes removal.
     */
    public void setCurrentFilter(IClientContext clientContext, String section, AbstractBackgroundTask.Listener<DatePickerWidgetData> listener) {
        selectedSectionId = section;
        TabData currentTabData = mAllData.get(currentTab);
        // Iterates a copy of the keys because sections are removed inside the loop.
        CollectionUtils.iterate(new ArrayList<>(currentTabData.sections.keySet()), sectionId -> {
            Map<String, Category> categoryMap = currentTabData.allData.get(sectionId);
            if (categoryMap != null) {
                for (Map.Entry<String, Category> entry : categoryMap.entrySet()) {
                    int countEmpty = 0;
                    for (Category category : entry.getValue().getChildren()) {
                        if (!EventUtils.hasAliveEvents(category.getEvents())) {
                            countEmpty++;
                        }
                    }
                    if (countEmpty > 0 && countEmpty == entry.getValue().getChildren().size()) {
                        currentTabData.sections.remove(sectionId);
                    }
                }
            }
        });

        updateData(clientContext, listener);
    }

    /**
     * Captures the tab pair and the requested section at call time; the callback compares them
     * with the live fields on completion to tell whether its response is still the one on screen.
     */
    private void updateData(IClientContext clientContext, AbstractBackgroundTask.Listener<DatePickerWidgetData> listener) {
        IDatePickerPopup.Tab tabRequested = currentTab;
        IDatePickerPopup.Tab tabPrevious = previousTab;
        // With nothing selected, the request asks for TOP_SPORTS when the saved default tab is
        // TOP_SPORT and for HIGHLIGHTS otherwise.
        String finalSportRequested = selectedSectionId != null ? selectedSectionId : (clientContext.getUserDataManager().getSettings().getSuperWidgetDefaultTab() != ISettings.SuperWidgetTabs.TOP_SPORT) ? HIGHLIGHTS : TOP_SPORTS;
        String finalSportRequested1 = finalSportRequested;

        clientContext.getGateway().getDatePickerData(tabRequested, finalSportRequested, null).setListener(new AbstractBackgroundTask.Listener<DatePickerResponse>() {
            //we save initial sport id
            String sportRequestedInternal = finalSportRequested1;

            @Override
            public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull DatePickerResponse datePickerResponse) {
                // Only a response for the tab still shown, with no section chosen yet, may pick
                // the selection.
                if (Objects.equals(tabRequested, currentTab) && selectedSectionId == null) {
                    // The server answers TOP_SPORTS with a concrete category id, so the tracked id
                    // is switched to it; otherwise the later equality checks against
                    // selectedSectionId would fail.
                    if (TOP_SPORTS.equals(sportRequestedInternal)) {
                        sportRequestedInternal = datePickerResponse.getCategoryId();
                    }
                    selectedSectionId = datePickerResponse.getCategoryId();
                }

                // The cache is keyed by the tab the response reports, which the parser sets from
                // the tab it was created for.
                IDatePickerPopup.Tab responseTab = datePickerResponse.getCurrentTab();
                TabData currentTabData = mAllData.get(responseTab);
                if (currentTabData == null) {
                    currentTabData = new TabData();
                }
                currentTabData.inited = true;

                // Categories cached earlier under the same category id are merged into the new
                // response before it replaces them.
                Map<String, Category> allData = currentTabData.allData.get(datePickerResponse.getCategoryId());
                if (allData != null) {
                    datePickerResponse.merge(clientContext, new ArrayList<>(allData.values()));
                }
                currentTabData.allData.put(datePickerResponse.getCategoryId(), datePickerResponse.getCategories());

                Map<String, SportsCategoryItemData> sections = datePickerResponse.getSections();

                // The subscription follows only the section on screen: top-level categories that
                // carry events directly, plus every child category.
                if (Objects.equals(tabRequested, currentTab) && Objects.equals(sportRequestedInternal, selectedSectionId)) {
                    List<Category> categories = new ArrayList<>();
                    iterateCategoriesForCurrentSection(category -> {
                        if (!category.getEvents().isEmpty()) {
                            categories.add(category);
                        }
                        categories.addAll(category.getChildren());
                    });

                    updateSubscription(mSubscriber, categories);
                }

                // Rebuilds the section list. When the new list lacks the requested section and
                // that section is still selected, its entry from the cached list of the same tab,
                // or of the previous tab, is reinserted after the nearest preceding shared sport;
                // otherwise the response list is taken as is.
                if (tabPrevious == tabRequested) {
                    if (currentTabData.sections != null && !currentTabData.sections.isEmpty() && !sections.isEmpty() && !sections.containsKey(sportRequestedInternal)
                            && Objects.equals(sportRequestedInternal, selectedSectionId)) {
                        String[] previous = currentTabData.sections.keySet().toArray(new String[]{});
                        String sport = DatePickerWidgetData.this.findSport(previous, sections, sportRequestedInternal);
                        SportsCategoryItemData section = currentTabData.sections.get(sportRequestedInternal);
                        currentTabData.sections = DatePickerWidgetData.this.insertSection(section, sections, sport);
                    } else {
                        currentTabData.sections = datePickerResponse.getSections();
                    }

                } else {
                    TabData previousTabData = mAllData.get(tabPrevious);
                    if (previousTabData.sections != null && !previousTabData.sections.isEmpty() && !sections.isEmpty() && !sections.containsKey(sportRequestedInternal)
                            && Objects.equals(sportRequestedInternal, selectedSectionId)) {
                        String[] previous = previousTabData.sections.keySet().toArray(new String[]{});
                        String sport = DatePickerWidgetData.this.findSport(previous, sections, sportRequestedInternal);
                        SportsCategoryItemData section = previousTabData.sections.get(sportRequestedInternal);
                        currentTabData.sections = DatePickerWidgetData.this.insertSection(section, sections, sport);
                    } else {
                        // An empty section list for the tab on screen clears the selection, so the
                        // next updateData falls back to the default section.
                        if (sections.isEmpty() && Objects.equals(tabRequested, currentTab)) {
                            selectedSectionId = null;
                        }
                        currentTabData.sections = datePickerResponse.getSections();
                    }
                }
                // The listener receives the widget itself, so it reads the updated state through
                // generateItems and getCurrentSections.
                listener.onTaskSuccess(resultType, DatePickerWidgetData.this);

            }

            @Override
            public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception e) {
                // On failure the requested tab is marked inited and an empty category map is left
                // under the requested section, so the cache holds data and generateItems shows
                // NoDataItem for it instead of a progress row.
                TabData currentTabData = mAllData.get(tabRequested);
                if (currentTabData == null) {
                    currentTabData = new TabData();
                }
                //if tab was not initiated set it to failed state (empty data)
                if (!currentTabData.inited) {
                    currentTabData.inited = true;
                }

                Map<String, Category> allData = currentTabData.allData.get(sportRequestedInternal);

                if (allData == null) {
                    currentTabData.allData.put(sportRequestedInternal, new LinkedHashMap<>());
                } else if (!allData.isEmpty()) {
                    allData.clear();
                    if (Objects.equals(tabRequested, currentTab) && Objects.equals(sportRequestedInternal, selectedSectionId)) {
                        updateSubscription(mSubscriber, Collections.emptyList());
                    }
                }
                listener.onTaskException(resultType, e);

            }
        }).start();
    }

    /**
     * Finds sport in previous, then walks backwards and returns the first earlier key that
     * sections also contains. With previous [Highlights, Football, Tennis, Golf], sport Golf and
     * sections holding Football but not Tennis, the result is Football; it is null when sport is
     * absent or no earlier key is shared.
     */
    @Nullable
    private String findSport(String[] previous, Map<String, SportsCategoryItemData> sections, String sport) {
        for (int i = 0; i < previous.length; i++) {
            if (previous[i].equals(sport)) {
                for (int j = i - 1; j >= 0; j--) {
                    if (sections.containsKey(previous[j])) {
                        return previous[j];
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns a new ordered map with the entry added. With no anchor it goes before the first key
     * that is neither Highlights nor Streaming, ignoring case; with an anchor it goes right after
     * it. If no key qualifies or the anchor is missing, the entry is not added, and a null entry
     * returns currentSections itself.
     */
    private Map<String, SportsCategoryItemData> insertSection(SportsCategoryItemData sportsCategoryItemData,
                                                              Map<String, SportsCategoryItemData> currentSections,
                                                              @Nullable String insertPreviousSport) {
        if (sportsCategoryItemData == null) {
            return currentSections;
        }
        Map<String, SportsCategoryItemData> sections = new LinkedHashMap<>();
        if (insertPreviousSport == null) {
            boolean inserted = false;
            for (Map.Entry<String, SportsCategoryItemData> sportEntry : currentSections.entrySet()) {
                if (!sportEntry.getKey().equalsIgnoreCase(HIGHLIGHTS) && !sportEntry.getKey().equalsIgnoreCase("Streaming") && !inserted) {
                    sections.put(sportsCategoryItemData.getCategoryId(), sportsCategoryItemData);
                    inserted = true;
                }
                sections.put(sportEntry.getKey(), sportEntry.getValue());
            }
        } else {
            for (Map.Entry<String, SportsCategoryItemData> sportEntry : currentSections.entrySet()) {
                sections.put(sportEntry.getKey(), sportEntry.getValue());
                if (sportEntry.getKey().equals(insertPreviousSport)) {
                    sections.put(sportsCategoryItemData.getCategoryId(), sportsCategoryItemData);
                }
            }
        }
        return sections;
    }

    /**
     * True only when the current tab has answered and holds a category map, even an empty one, for
     * the selected section.
     */
    public boolean hasCurrentData() {
        TabData tabData = mAllData.get(getCurrentTab());
        return tabData != null && tabData.inited && (tabData.allData.get(selectedSectionId) != null);
    }

    /**
     * Returns a single progress row while data is missing. A top-level category with its own
     * events is rendered in highlights style; otherwise each child category becomes a league
     * block.
     */
    public List<ListItemData> generateItems() {
        List<ListItemData> items = new ArrayList<>();
        // One list shared by every row, collecting the ids of all events rendered so far.
        List<String> bindingEventIds = new ArrayList<>();

        TabData tabData = mAllData.get(getCurrentTab());

        if (!hasCurrentData()) {
            return Collections.singletonList(new ProgressItemData());
        }
        for (Category category : tabData.allData.get(selectedSectionId).values()) {
            if (!category.getEvents().isEmpty()) {
                genHighLightsListItems(category, items, bindingEventIds);
            } else {
                CollectionUtils.iterate(category.getChildren(), child -> {
                    genCategoryListItems(child, tabData, items, bindingEventIds);
                });
            }
        }

        // NoDataItem appears when every category was empty or all its events were filtered out.
        if (items.isEmpty()) {
            items.add(new NoDataItem());
        }

        return items;
    }

    /**
     * Keeps events that are not removed and not in the OTHER extended state. The header is built
     * from the first event in the category's unfiltered collection, as a Mev header for the
     * Highlights and Streaming sections and a flag header otherwise.
     */
    private void genCategoryListItems(Category child, TabData tabData, List<ListItemData> items, List<String> bindingEventIds) {
        List<Event> events = EventUtils.getEvents(child.getEvents(), (event) -> !event.isRemoved() && EventExtendedState.OTHER != event.getExtendedState());
        if (!events.isEmpty()) {
            CollectionUtils.iterate(events, event -> bindingEventIds.add(event.getId()));
            Event findFirst = child.getEvents().iterator().next();
            if (HIGHLIGHTS.equalsIgnoreCase(selectedSectionId) || "Streaming".equalsIgnoreCase(selectedSectionId)) {
                items.add(new LeagueHeaderMevListItem(findFirst));
            } else {
                items.add(new LeagueHeaderFlagListItem(findFirst));
            }
            for (Event mainEvent : events) {
                EventListItem listItem;
                if (mainEvent.isOutright()) {
                    listItem = new EventOutrightListItem(mainEvent, Collections.emptyList(), mainEvent.getCategoryId());
                } else {
                    // Market filter choice: the one stored for this section and category, else the
                    // category's first filter, else null.
                    String marketFilter = getMarketFilterId(tabData, child.getId());
                    MarketFilter marketFilter1 = (marketFilter == null) ? null : child.getMarketFilter(marketFilter);
                    if (marketFilter1 == null) {
                        marketFilter1 = (!child.getMarketFilters().isEmpty()) ? child.getMarketFilters().get(0) : null;
                    }
                    listItem = new EventListItem(mainEvent, marketFilter1, bindingEventIds, false, EventWidgetsPresenter.UIElement.MEV);
                }

                items.add(listItem);
            }
        }
    }

    /**
     * Adds a Mev league header before the first event and whenever the league id changes. Leagues
     * A, A, B give header, A1, A2, header, B1; an event without a league resets previousLeague to
     * null, so the next event gets a header too.
     */
    private void genHighLightsListItems(Category category, List<ListItemData> items, List<String> bindingEventIds) {
        List<Event> events = EventUtils.getEvents(category.getEvents(), (event) -> !event.isRemoved() && EventExtendedState.OTHER != event.getExtendedState());
        if (!events.isEmpty()) {
            CollectionUtils.iterate(events, event -> bindingEventIds.add(event.getId()));
            Category previousLeague = null;
            for (Event mainEvent : events) {
                Category league = mainEvent.getCategory(Category.Type.LEAGUE);
                if (previousLeague == null || (league != null && !previousLeague.getId().equals(league.getId()))) {
                    items.add(new LeagueHeaderMevListItem(mainEvent));
                    previousLeague = league;
                }

                items.add(mainEvent.isOutright() ? new EventOutrightListItem(mainEvent, Collections.emptyList(), mainEvent.getCategoryId())
                        : new EventListItem(mainEvent, null, bindingEventIds, false, EventWidgetsPresenter.UIElement.MEV));
            }
        }
    }

    /**
     * Returns true whatever the data, so the widget is offered for display even before it has
     * loaded.
     */
    @Override
    public boolean hasDataToShow(IClientContext clientContext) {
        return true;
    }

    @Override
    public void merge(@Nonnull IClientContext clientContext, @Nonnull List<HomeWidgetData> list, CollectionUtils.Predicate<Event> predicate) {

    }

    @Override
    public void updateEventsResponseVersion(long value) {

    }

    /**
     * Stored filter choices are scoped by the selected section first, then by category id.
     */
    private String getMarketFilterId(@Nonnull TabData tabData, String categoryId) {
        Map<String, String> idMarketFilterMap = tabData.categoryIdToMarketFilterMap.get(selectedSectionId);
        return (idMarketFilterMap != null) ? idMarketFilterMap.get(categoryId) : null;
    }

    /**
     * Creates the per-section map on first use.
     */
    private void putMarketFilterId(@Nonnull TabData tabData, String categoryId, String id) {
        Map<String, String> idMarketFilterMap = tabData.categoryIdToMarketFilterMap.get(selectedSectionId);
        if (idMarketFilterMap == null) {
            idMarketFilterMap = new HashMap<>();
            tabData.categoryIdToMarketFilterMap.put(selectedSectionId, idMarketFilterMap);
        }

        idMarketFilterMap.put(categoryId, id);
    }

    private void removeMarketFilterId(@Nonnull TabData tabData, String categoryId) {
        Map<String, String> idMarketFilterMap = tabData.categoryIdToMarketFilterMap.get(selectedSectionId);
        if (idMarketFilterMap != null) {
            idMarketFilterMap.remove(categoryId);
        }
    }

    /**
     * Response from the gateway that also records which tab it was parsed for.
     */
    public static class DatePickerResponse extends InPlayResponse {
        private IDatePickerPopup.Tab currentTab;

        DatePickerResponse(Map<String, Category> categories, List<SportsCategoryItemData> sectionCategories, String categoryId, IDatePickerPopup.Tab currentTab) {
            super(categories, sectionCategories, categoryId, null);
            this.currentTab = currentTab;

        }

        public IDatePickerPopup.Tab getCurrentTab() {
            return currentTab;
        }
    }

    /**
     * allData maps section id to an ordered category map; sections is the ordered section list;
     * categoryIdToMarketFilterMap maps section id, then category id, to a chosen filter id; inited
     * is set by either callback.
     */
    private static class TabData {
        private final Map<String, Map<String, Category>> allData = new HashMap<>();
        private Map<String, SportsCategoryItemData> sections = new HashMap<>();
        private Map<String, Map<String, String>> categoryIdToMarketFilterMap = new HashMap<>();
        private boolean inited = false;
    }

    /**
     * Returns a new list so callers cannot change the cached section order.
     */
    public List<SportsCategoryItemData> getCurrentSections() {
        TabData tabData = mAllData.get(currentTab);
        return tabData == null || tabData.sections == null ? Collections.emptyList() : new ArrayList<>(tabData.sections.values());
    }

    public void bindSubscriber(IEventDataView view) {
        mSubscriber.bindView(view);
    }

    public void unbindSubscriber() {
        mSubscriber.unbindView();
    }

    /**
     * True when any category in the current section contains an event that is not removed and is
     * really in play; the callbacks do nothing, only the boolean from the nested searches is used.
     */
    @Override
    public boolean hasInPlayEvents() {
        TabData tabData = mAllData.get(getCurrentTab());
        return tabData != null && tabData.allData != null && tabData.allData.containsKey(selectedSectionId)
                && CollectionUtils.doIfFoundOnce(tabData.allData.get(selectedSectionId).values(), category -> CollectionUtils.doIfFoundOnce(
                Category.findEvents(category),
                event -> !event.isRemoved() && event.inPlayReal(),
                event -> {
                    //if any of the events in-play
                }), category -> {
            //if any category has in-play
        });
    }

    /**
     * Searches only the current tab and section, flagging every event whose id matches.
     */
    @Override
    public void markEventRemoved(@Nonnull Event updatedEvent) {
        iterateCategoriesForCurrentSection(category -> CollectionUtils.doIfFound(Category.findEvents(category),
                event -> event.getId().equals(updatedEvent.getId()),
                event -> event.setRemoved(true)));
    }

    private void iterateCategoriesForCurrentSection(CollectionUtils.Runnable<Category> runnable) {
        TabData tabData = mAllData.get(getCurrentTab());
        if (tabData != null && tabData.allData != null && tabData.allData.containsKey(selectedSectionId)) {
            CollectionUtils.iterate(tabData.allData.get(selectedSectionId).values(), runnable);
        }
    }

    /**
     * Stores the choice only if categoryId is a child of a top-level category in the current
     * section, then resubscribes all children so the subscribed markets follow the new filter.
     */
    public void changeMarketFilter(String categoryId, MarketFilter marketFilter) {
        TabData tabData = mAllData.get(currentTab);
        List<Category> all = new ArrayList<>();
        iterateCategoriesForCurrentSection( category -> {
            all.addAll(category.getChildren());
            CollectionUtils.doIfFound(category.getChildren(), category1 -> category1.getId().equals(categoryId), category1 -> putMarketFilterId(tabData, categoryId, marketFilter.getId()));
        });
        updateSubscription(mSubscriber, all);
    }

    /**
     * Subscribes each event whose provider allows it for its extended state. An outright with
     * markets gets its first market; any other event gets the market matching the chosen or first
     * market filter, or its top market when the category has no filter. Events without a matching
     * market are still subscribed but have no market entry, and events repeated across categories
     * collapse by id.
     */
    private void updateSubscription(EventsDataUpdatePresenter subscriber, @Nonnull List<Category> categories) {
        TabData tabData = mAllData.get(currentTab);
        Map<String, Event> events = new HashMap<>();
        Map<String, List<Market>> markets = new HashMap<>();
        for (Category data : categories) {

            for (Event event : data.getEvents()) {

                if (event.getProvider().shouldPerformSubscription(event.getExtendedState())) {
                    events.put(event.getId(), event);

                    //process outright
                    if (event.isOutright() && event.getMarketsCount() > 0) {
                        List<Market> selectedMarkets = new ArrayList<>();
                        selectedMarkets.add(event.getFirstMarket());
                        markets.put(event.getId(), selectedMarkets);
                    } else {

                        String marketFilter = getMarketFilterId(tabData, data.getId());
                        MarketFilter currentFilter = (marketFilter == null) ? null : data.getMarketFilter(marketFilter);
                        if (currentFilter == null) {
                            currentFilter = (!data.getMarketFilters().isEmpty()) ? data.getMarketFilters().get(0) : null;
                        }
                        if (currentFilter != null) { //if market exists which is matching by id with market from market filter where market filter selected by user
                            Market market = event.findMarket(currentFilter);
                            if (market != null) {
                                markets.put(event.getId(), Collections.singletonList(market));
                            }
                        } else {
                            Market market = event.findMarket(Market::isTop);
                            if (market != null) {
                                markets.put(event.getId(), Collections.singletonList(market));
                            }
                        }
                    }
                }
            }
        }

        subscriber.setData(events.values(), markets);
    }

    public int getInPlayCount() {
        return mInPlayCount;
    }

    public void setInPlayCount(int inPlayCount) {
        mInPlayCount = inPlayCount;
    }

    /**
     * Streaming parser for the date-picker payload; the tab given here is written into every
     * response it builds.
     */
    public static class Parser extends JacksonParser<DatePickerResponse> {
        private final IClientContext context;
        private final IDatePickerPopup.Tab tab;

        public Parser(IClientContext context, IDatePickerPopup.Tab tab, ParseListener<DatePickerResponse> listener) {
            super(listener);
            this.context = context;
            this.tab = tab;
        }

        @Override
        public void onCreateFactory(JsonFactory jsonFactory) {
            jsonFactory.setCodec(new ObjectMapper());
        }

        /**
         * Expects one top-level object and dispatches on each field name; field loops start on the
         * value token because the field name was consumed first.
         */
        @Override
        protected DatePickerResponse parseJson(JsonParser p) throws IOException {
            String categoryId = null;
            List<Event> events = null;
            context.getUserDataManager().getFavourites().getFavouriteCategories();
            List<Category> categories = new ArrayList<>();
            List<SportsCategoryItemData> sectionCategories = new ArrayList<>();
            Map<String, MarketFilter> marketFiltersMap = new LinkedHashMap<>();
            long version = 0;

            // The first call reads the opening brace; the second reads the first field name, or
            // the closing brace of an empty object.
            p.nextToken();
            JsonToken token = p.nextToken();
            while (token != JsonToken.END_OBJECT) {
                if (token == null) {
                    break;
                }
                String itemField = p.getCurrentName();
                p.nextToken();

                if (itemField != null) {
                    switch (itemField) {
                        case "header": {
                            while (p.nextToken() != JsonToken.END_OBJECT) {
                                String field = p.getCurrentName();
                                if ("version".equalsIgnoreCase(field)) {
                                    p.nextToken();
                                    // The version arrives as a string; a non-numeric value throws
                                    // NumberFormatException out of the parse.
                                    version = Long.parseLong(p.getValueAsString());
                                } else {
                                    p.skipChildren();
                                }
                            }
                        }
                        break;
                        // Flat events are collected here and wrapped in one category after the
                        // loop.
                        case "events": {
                            events = new ArrayList<>();
                            while (p.nextToken() != JsonToken.END_ARRAY) {
                                Event event = Event.parse(context, p);
                                events.add(event);
                            }
                        }
                        break;
                        // Tree categories and market filters are read separately, then joined
                        // after the loop.
                        case "eventsTree":
                            while (p.nextToken() != JsonToken.END_OBJECT) {
                                String treeField = p.getCurrentName();
                                if ("categories".equalsIgnoreCase(treeField)) {
                                    p.nextToken();
                                    while (p.nextToken() != JsonToken.END_ARRAY) {
                                        Category category = Category.parse(context, p);
                                        categories.add(category);
                                    }
                                } else if ("marketFilters".equalsIgnoreCase(treeField)) {
                                    p.nextToken();
                                    while (p.nextToken() != JsonToken.END_ARRAY) {
                                        MarketFilter filter = MarketFilter.parse(p);
                                        marketFiltersMap.put(filter.getId(), filter);
                                    }
                                }
                            }
                            break;
                        case "categoryId":
                            categoryId = p.getValueAsString();
                            break;
                        // Sections are sorted once all are read.
                        case "sections":
                            while (p.nextToken() != JsonToken.END_ARRAY) {
                                SportsCategoryItemData item = SportsCategoryItemData.parse(p);
                                sectionCategories.add(item);
                            }
                            break;
                        default:
                            p.skipChildren();
                            break;
                    }
                }
                token = p.nextToken();
            }

            // The flat events become a category with the response's categoryId, added last; if a
            // tree category has the same id, the map below keeps its position but holds the flat
            // one.
            if (events != null) {
                Category category = new Category(categoryId);
                category.setEvents(events);
                categories.add(category);
            }

            // Filters are linked before the response version is stamped on the categories.
            linkCategoriesToMarketFilters(categories, marketFiltersMap);

            Category.updateEventsResponseVersion(categories, version);

            BetBrowserModel.sortInPlaySections(context, sectionCategories, context.getUserDataManager().getPersonalData());

            Map<String, Category> categoryMap = new LinkedHashMap<>(categories.size());
            CollectionUtils.iterate(categories, category -> {
                categoryMap.put(category.getId(), category);
            });

            return new DatePickerResponse(categoryMap, sectionCategories, categoryId, tab);
        }

        /**
         * For each category with a regular event, attaches every referenced filter the response
         * supplied and drops references to filters it did not supply; children are visited
         * recursively whether or not the parent has regular events.
         */
        private void linkCategoriesToMarketFilters(Collection<Category> categories, Map<String, MarketFilter> filtersMap) {
            CollectionUtils.iterate(categories, category -> {
                if (category.hasRegularEvent()) {
                    CollectionUtils.iterate(category.getMarketFilterIds(), id -> {
                        MarketFilter filter = filtersMap.get(id);
                        if (filter != null) {
                            category.addMarketFilter(filter);
                        } else {
                            category.removeMarketFilter(id);
                        }
                    });
                }

                if (!category.getChildren().isEmpty()) {
                    linkCategoriesToMarketFilters(category.getChildren(), filtersMap);
                }
            });
        }
    }

}
