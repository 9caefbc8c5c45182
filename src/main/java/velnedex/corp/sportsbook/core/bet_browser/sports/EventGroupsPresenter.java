/*
 * Drives a grouped outright screen for one category. When the view binds, a periodic background
 * task starts loading categories for the "categoryId" argument; it stops when the view unbinds.
 * Each load is merged into the known events, the groups are rebuilt and the view is redrawn. The
 * selected group decides which events are drawn and in what order. It also decides which events,
 * and their display outright markets, are handed to the events update presenter, whose live
 * changes trigger further redraws. Per-group collapsed event ids and per-event expanded selection
 * lists outlive redraws and are changed only by the click handlers. Redraws read mCurrentData,
 * which the first successful load sets.
 */
package velnedex.corp.sportsbook.core.bet_browser.sports;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.EventGroup;
import velnedex.corp.sportsbook.core.bean.EventUtils;
import velnedex.corp.sportsbook.core.bean.GroupRank;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.bet_browser.EventItemCallbacksHandler;
import velnedex.corp.sportsbook.core.bet_browser.EventsDataUpdatePresenter;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.data.OutrightEventHeaderListItem;
import velnedex.corp.sportsbook.core.network.ws.IMessageHandler;
import velnedex.corp.sportsbook.core.single_event.SevLayerPresenter;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.tasks.PeriodicTasks;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import velnedex.corp.sportsbook.core.ISportsbookView;

/**
 * Designed to hold common logic for outright's screen for different sports.
 */
@SuppressWarnings("WeakerAccess")
public class EventGroupsPresenter extends SevLayerPresenter<IEventGroupsView> {

    /**
     * Passed as the selection limit to OutrightSpecialsEventPresenter.generateSelectionItems,
     * together with whether the event is in mEventsWithExpandedSelections.
     */
    private static final int MIN_COLLAPSED_SELECTIONS = 3;

    /**
     * Cleared and refilled in place by generateEventGroups on every load and redraw: gathered from
     * all categories, emptied groups removed, then sorted by ascending rank.
     */
    private List<EventGroup> mEventGroups = new ArrayList<>();
    /**
     * Only the events of the first loaded category. mergeEvents rebuilds this list so that an
     * event already known keeps its existing instance across reloads.
     */
    private List<Event> mAllEvents = new ArrayList<>();
    /**
     * Last loaded categories. It is null until the first successful load, and that null is what
     * marks the first load, which generates the groups and subscribes.
     */
    private List<Category> mCurrentData;
    private AbstractBackgroundTask<List<Category>> mUpdateTask;

    /**
     * Maps a group id to event ids. showEventGroups draws an event in that set collapsed; with no
     * set for the group, every event in it is drawn expanded.
     */
    private Map<String, Set<String>> mCollapsedEvents = new HashMap<>();
    /**
     * Event ids whose full selection list is requested; read as the flag passed to
     * generateSelectionItems.
     */
    private Set<String> mEventsWithExpandedSelections = new HashSet<>();

    /**
     * Assigned only through changeSelectedEventGroup, so the live-update subscription always
     * follows the selection.
     */
    private EventGroup mSelectedEventGroup;

    private EventItemCallbacksHandler mEventCallbacksHandler = new EventItemCallbacksHandler(mClientContext);

    private EventsDataUpdatePresenter mEventUpdatesPresenter;

    public EventGroupsPresenter(IClientContext context) {
        super(context);

        // After the base handling of each event change, a redraw is queued through
        // runViewUIAction.
        mEventUpdatesPresenter = new EventsDataUpdatePresenter(context, getClass().getName()) {
            @Override
            protected void onEventChanges(IMessageHandler.Operation op, Event event) {
                super.onEventChanges(op, event);

                EventGroupsPresenter.this.runViewUIAction(EventGroupsPresenter.this::updateView);
            }
        };
    }

    @Override
    protected void onViewBound(@Nonnull IEventGroupsView view) {
        super.onViewBound(view);

        mEventCallbacksHandler.bindView(view);

        final String categoryId = view.getArgument("categoryId");
        mUpdateTask = createUpdateTask(categoryId);
        // An initial delay of 0 starts the first load immediately; the task then repeats at
        // UPDATE_EVENT_GROUPS_INTERVAL.
        mClientContext.getPeriodicTasks().schedule(mUpdateTask, 0, PeriodicTasks.UPDATE_EVENT_GROUPS_INTERVAL);

        // On a rebind with data already loaded, this restores the subscriptions that
        // unsubscribeAll dropped at unbind.
        if (mCurrentData != null) {
            subscribeOnSelectedEventGroup();
        }
    }

    @Override
    protected void onViewUnbound(IEventGroupsView view) {
        super.onViewUnbound(view);

        mEventCallbacksHandler.unbindView();

        // The listener is cleared before stopping, so the task has no callback left into this
        // presenter. The task is then removed from the periodic scheduler by its id.
        if (mUpdateTask != null) {
            mUpdateTask.setListener(null);
            mUpdateTask.stop();
            mClientContext.getPeriodicTasks().stop(mUpdateTask.getId());
            mUpdateTask = null;
        }

        mEventUpdatesPresenter.unsubscribeAll();
    }

    @Override
    public void onNewArguments(@Nonnull IEventGroupsView view) {
        super.onNewArguments(view);

        // A new "eventId" argument causes a redraw that selects and scrolls to that event. It
        // waits for the first load because a redraw needs mCurrentData.
        if (mCurrentData != null && view.getArgument("eventId") != null) {
            updateView(view);
        }
    }

    /**
     * Creates task to load event groups data.
     *
     * @param categoryId actual category ID.
     * @return the instance of the update task.
     */
    protected AbstractBackgroundTask<List<Category>> createUpdateTask(String categoryId) {
        return mClientContext.getGateway().getEventGroupsData(categoryId, getTrackPerformanceData())
                .setListener(new AbstractBackgroundTask.Listener<List<Category>>() {
                    @Override
                    public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType type, @Nonnull List<Category> data) {
                        mergeEvents(data);

                        //generate group for the first time in the list
                        if (mCurrentData == null) {
                            // Later loads rebuild the groups inside updateView instead, so
                            // subscribing here happens only once per data set.
                            generateEventGroups(data, mAllEvents);

                            subscribeOnSelectedEventGroup();
                        }

                        mCurrentData = data;

                        runViewLockedAction("EventGroups.update", ISportsbookView.ACTION_PRIORITY_UPDATE, view -> {
                            // The header title is the first category's name, or an empty string
                            // when nothing was loaded.
                            view.updateHeaderTitle(data.isEmpty() ? "" : data.get(0).getName());

                            updateView(view);

                            TrackDispatcher.IMPL.onOpenSevGroup(getTrackPerformanceData(), categoryId);
                        });
                    }

                    @Override
                    public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType type, @Nonnull Exception e) {
                        // On failure the view receives no groups, no active group, no items and
                        // both flags false.
                        runViewUIAction(view -> view.showEventGroups(Collections.emptyList(), null, Collections.emptyList(), false, false));
                    }
                });
    }

    private void updateView(IEventGroupsView view) {
        updateView(view, null);
    }

    /**
     * Updates view.
     *
     * @param view view
     * @param eventId id of event that should be shown.
     */
    private void updateView(IEventGroupsView view, @Nullable String eventId) {
        // Rebuilding on each redraw drops groups that became empty, which may change the selection
        // and resubscribe.
        generateEventGroups(mCurrentData, mAllEvents);

        if (mSelectedEventGroup == null) {
            view.showEventGroups(Collections.emptyList(), null, Collections.emptyList(), false, false);
            return;
        }

        //reset if event was not found between available groups.
        Event requiredEventToShow = getRequiredEventToShow(view, eventId, mAllEvents);
        // The requested event selects the first group, in rank order, that appears among its group
        // ranks. If no current group holds it, the request is dropped, so nothing is scrolled to.
        if (requiredEventToShow != null) {
            final Event eventToShow = requiredEventToShow;
            EventGroup requiredEventGroup = CollectionUtils.findItem(mEventGroups, group -> CollectionUtils.findItem(eventToShow.getGroupRanks(),
                    rank -> rank.groupId.equals(group.getId())) != null);
            if (requiredEventGroup != null) {
                changeSelectedEventGroup(requiredEventGroup);
            } else {
                requiredEventToShow = null;
            }
        }

        // Keeps only events ranked in the selected group and remembers that rank for sorting.
        final List<Event> eventsData = new ArrayList<>();
        final Map<String, GroupRank> ranks = new HashMap<>();
        for (Event event : mAllEvents) {
            CollectionUtils.doIfFound(event.getGroupRanks(), r -> r.groupId.equals(mSelectedEventGroup.getId()), rank -> {
                eventsData.add(event);
                ranks.put(event.getId(), rank);
            });
        }

        // In an OTHER group, an event whose display outright market is winning comes first. For
        // example, a winning event with rank 5 sorts before a non-winning one with rank 1.
        // Otherwise events sort by ascending group rank.
        Collections.sort(eventsData, (event1, event2) -> {
            if (mSelectedEventGroup.getType() == EventGroup.Type.OTHER) { //winning markets first.
                int additionalRank = Integer.compare(event2.getDisplayOutrightMarket() != null && event2.getDisplayOutrightMarket().isWinningMarket() ? 1 : 0,
                        event1.getDisplayOutrightMarket() != null && event1.getDisplayOutrightMarket().isWinningMarket() ? 1 : 0);
                if (additionalRank != 0) { //return only if additional rank is different (otherwise calculate it by system rank).
                    return additionalRank;
                }
            }

            return Integer.compare(ranks.get(event1.getId()).rank, ranks.get(event2.getId()).rank);
        });

        showEventGroups(view, eventsData, requiredEventToShow);
    }

    /**
     * Merges the loaded events with the already known ones, keeping and updating the existing instances.
     *
     * @param data - loaded categories
     */
    private void mergeEvents(List<Category> data) {
        // Only the first category's events count; an empty load clears mAllEvents.
        List<Event> newEvents = new ArrayList<>();
        if (!data.isEmpty()) {
            newEvents.addAll(data.get(0).getEvents());
        }

        // A loaded event whose id is already known updates the existing instance through
        // EventUtils.updateEvent, and that instance takes its slot. Known events absent from the
        // load are dropped.
        for (int i = 0; i < newEvents.size(); i++) {
            final int mainChildIndex = i;

            CollectionUtils.doIfFound(mAllEvents,
                    event -> event.getId().equals(newEvents.get(mainChildIndex).getId()),
                    event -> {
                        EventUtils.updateEvent(mClientContext, event, newEvents.get(mainChildIndex));
                        newEvents.set(mainChildIndex, event);
                    });
        }

        mAllEvents = newEvents;
    }

    private void showEventGroups(IEventGroupsView view, List<Event> data, @Nullable Event eventToShow) {
        // Stays -1 unless the requested event's header is added below.
        int pos = -1;
        boolean allEventsExpanded = true;

        List<ListItemData> dataFlat = new ArrayList<>();
        OutrightSpecialsEventPresenter.SelectionComparator selectionsComparator = new OutrightSpecialsEventPresenter.SelectionComparator();

        // A group with no type is laid out as OTHER.
        EventGroup.Type eventType =
                mSelectedEventGroup.getType() == null ? EventGroup.Type.OTHER : mSelectedEventGroup.getType();

        Set<String> collapsedOutright = mCollapsedEvents.get(mSelectedEventGroup.getId());
        switch (eventType) {
            // SINGLE layout: every event gets a non-expandable header followed by its win
            // selections. canShowEvent, collapse state and scroll position are not used here.
            case SINGLE:
                for (Event event : data) {
                    dataFlat.add(new OutrightEventHeaderListItem(event, Collections.emptyList(), false, false));
                    dataFlat.addAll(OutrightSpecialsEventPresenter.generateWinSelectionItems(event, selectionsComparator, false));
                }
                break;

            default:
                for (Event event : data) {
                    // Events failing EventGroup.canShowEvent are skipped entirely and take no
                    // position.
                    if (!EventGroup.canShowEvent(event)) {
                        continue;
                    }

                    final boolean isExpanded = collapsedOutright == null || !collapsedOutright.contains(event.getId());
                    dataFlat.add(new OutrightEventHeaderListItem(event, Collections.emptyList(), isExpanded, true));

                    if (eventToShow != null && event.getId().equals(eventToShow.getId())) {
                        // The scroll target is the index of the event's header in the flat list.
                        pos = dataFlat.size() - 1;
                    }

                    if (isExpanded) {
                        dataFlat.addAll(OutrightSpecialsEventPresenter.generateSelectionItems(event, selectionsComparator,
                                MIN_COLLAPSED_SELECTIONS, mEventsWithExpandedSelections.contains(event.getId())));
                    } else {
                        // One collapsed event is enough to report that not all events are
                        // expanded.
                        allEventsExpanded = false;
                    }
                }
                break;
        }

        // A single group of type OTHER is passed as an empty group list.
        final List<EventGroup> eventGroups = mEventGroups.size() == 1 && mEventGroups.get(0).getType() == EventGroup.Type.OTHER ?
                Collections.emptyList() : mEventGroups;

        // The expand/collapse flag is true for any type other than SINGLE, including a group with
        // no type.
        view.showEventGroups(eventGroups, mSelectedEventGroup, dataFlat, allEventsExpanded, mSelectedEventGroup.getType() != EventGroup.Type.SINGLE);

        // The check is posted to the UI thread so visibility is measured on the new list. It
        // scrolls only when the header is not completely visible.
        if (pos != -1) { //if we need to show concrete event, wait until view is ready and scroll to such item.
            final int finalPos = pos;
            view.postUIThread(() -> {
                final boolean isInvisible = finalPos < view.findFirstCompletelyVisibleItemPosition() || finalPos > view.findLastCompletelyVisibleItemPosition();
                if (isInvisible) {
                    view.scrollToPosition(finalPos, 0);
                }
            });
        }
    }

    /**
     * Returns an instance of the event that must be shown but only once.
     *
     * @param view current view.
     * @param eventId id of event from a function's argument or from view.
     * @param allEventsData all events
     * @return an instance of the event that must be shown.
     */
    @Nullable
    private static Event getRequiredEventToShow(IEventGroupsView view, @Nullable String eventId, List<Event> allEventsData) {
        // An explicit eventId wins over the view argument. The argument is removed whenever an id
        // is used, so later redraws do not jump again. The result is null if no loaded event has
        // that id.
        Event eventToShow = null;

        if (eventId == null) {
            eventId = view.getArgument("eventId");
        }

        if (eventId != null) {
            final String finalEventId = eventId;
            eventToShow = CollectionUtils.findItem(allEventsData, event -> event.getId().equals(finalEventId));

            view.removeArgument("eventId"); //remove argument to prevent doubling
        }
        return eventToShow;
    }

    /**
     * Changes currently selected group.
     *
     * @param groupToSelect group to select.
     */
    private void changeSelectedEventGroup(@Nullable EventGroup groupToSelect) {
        // Equal groups are a no-op, which avoids resubscribing. null is accepted and leaves
        // nothing subscribed.
        if (!ObjectUtils.equals(mSelectedEventGroup, groupToSelect)) {
            mSelectedEventGroup = groupToSelect;

            subscribeOnSelectedEventGroup();
        }
    }

    /**
     * Subscribes on event group.
     */
    private void subscribeOnSelectedEventGroup() {
        // Each event ranked in the selected group is subscribed with only its display outright
        // market. An event without one gets no market entry. With no group, both collections are
        // empty.
        final List<Event> eventsToSubscribe = new ArrayList<>();
        final Map<String, List<Market>> marketsToSubscribe = new HashMap<>();

        if (mSelectedEventGroup != null) {
            for (Event event : mAllEvents) {
                CollectionUtils.doIfFound(event.getGroupRanks(),
                        r -> r.groupId.equals(mSelectedEventGroup.getId()),
                        rank -> {
                            eventsToSubscribe.add(event);

                            final Market market = event.getDisplayOutrightMarket();
                            if (market != null) {
                                marketsToSubscribe.put(event.getId(), Collections.singletonList(market));
                            }
                        });
            }
        }

        mEventUpdatesPresenter.setData(eventsToSubscribe, marketsToSubscribe);
    }

    //actions
    public void toggleSelection(Event event, Market market, Selection selection, int adapterPos) {
        // Only the touched adapter row is refreshed after the betslip toggle.
        mClientContext.getBetslip().toggleSelection(event, market, selection);

        runViewAction(view -> view.refreshRecyclerItem(adapterPos));
    }

    public void onGroupChecked(String groupId) {
        // Ids not among the current groups are ignored.
        EventGroup checkedGroup = CollectionUtils.findItem(mEventGroups, group -> group.getId().equals(groupId));
        if (checkedGroup != null) {
            changeSelectedEventGroup(checkedGroup);

            runViewAction(this::updateView);
        }
    }

    public void onExpandCollapseAllClicked(boolean expandAll) {
        // A true flag puts every event of the selected group, read from mCurrentData's first
        // category, into the collapsed set. A false flag removes the set so all events draw
        // expanded. Both need a selected group.
        if (expandAll) {
            List<Event> mainData = Collections.emptyList();

            if (mCurrentData != null && !mCurrentData.isEmpty()) {
                mainData = new ArrayList<>(mCurrentData.get(0).getEvents());
            }

            Set<String> collapsedEvents = CollectionUtils.computeIfAbsent(mCollapsedEvents, mSelectedEventGroup.getId(), key -> new HashSet<>());
            for (Event event : mainData) {
                CollectionUtils.doIfFound(event.getGroupRanks(),
                        rank -> rank.groupId.equals(mSelectedEventGroup.getId()),
                        rank -> collapsedEvents.add(event.getId()));
            }
        } else {
            mCollapsedEvents.remove(mSelectedEventGroup.getId());
        }

        runViewAction(this::updateView);
    }

    public void onViewMoreClicked(String eventId, boolean notAllCollapsed) {
        // A false flag marks the event for its full selection list. A true flag removes the mark
        // and passes the id to the redraw, which scrolls back to that event.
        if (!notAllCollapsed) {
            mEventsWithExpandedSelections.add(eventId);
        } else {
            mEventsWithExpandedSelections.remove(eventId);
        }

        runViewAction(view -> updateView(view, notAllCollapsed ? eventId : null));
    }

    public void onOutrightEventExpandClicked(String id, boolean expand) {
        // A true flag adds the id to the group's set, which showEventGroups draws collapsed; a
        // false flag removes it.
        Set<String> collapsed = CollectionUtils.computeIfAbsent(mCollapsedEvents, mSelectedEventGroup.getId(), key -> new HashSet<>());
        if (expand) {
            collapsed.add(id);
        } else {
            collapsed.remove(id);
        }

        runViewAction(this::updateView);
    }

    /**
     * Gathers groups from the loaded data and sorts them by rank.
     *
     * @param dataFlat - loaded data.
     */
    private void generateEventGroups(List<Category> dataFlat, List<Event> allEvents) {
        mEventGroups.clear();

        // build list of groups
        for (Category category : dataFlat) {
            mEventGroups.addAll(category.getEventGroups());
        }

        // select non-empty groups
        EventGroup.removeEmptyEventGroups(mEventGroups, allEvents);

        // Collections.sort is stable, so groups with equal rank keep their category order.
        Collections.sort(mEventGroups, (o1, o2) -> Integer.compare(o1.getRank(), o2.getRank()));


        // The previous selection is kept by matching id, switching to the new instance. Otherwise
        // it falls back to the lowest-ranked group, or to null when none remain.
        if (mSelectedEventGroup != null) {
            final EventGroup groupToSelect = CollectionUtils.findItem(mEventGroups, eventGroup -> eventGroup.getId().equals(mSelectedEventGroup.getId()));
            changeSelectedEventGroup(groupToSelect != null ? groupToSelect : !mEventGroups.isEmpty() ? mEventGroups.get(0) : null);
        } else {
            changeSelectedEventGroup(!mEventGroups.isEmpty() ? mEventGroups.get(0) : null);
        }
    }

    public EventItemCallbacksHandler getEventCallbacksHandler() {
        return mEventCallbacksHandler;
    }
}
