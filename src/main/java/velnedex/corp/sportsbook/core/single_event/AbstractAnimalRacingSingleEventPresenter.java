/*
 * Presents a swipeable set of animal-racing events around one selected event, with one page
 * presenter per event id. Binding the view starts a background pull unless an earlier pull
 * succeeded. On success, the pulled list and the current event become page presenters and the id
 * order is stored. The view is then refreshed inside a locked update action, and event channels
 * are subscribed after that. Later, the header and carousel are rebuilt from the stored ids sorted
 * by start time. Page changes, settings changes and socket messages are routed to the selected
 * page presenter.
 */
package velnedex.corp.sportsbook.core.single_event;

import velnedex.corp.sportsbook.core.ForceUpdatablePresenter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingSevPullData;
import velnedex.corp.sportsbook.core.data.user.ISettings;
import velnedex.corp.sportsbook.core.data.user.UserDataManager;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.network.ws.IMessageHandler;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.videostream.IEventWidgetsView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import velnedex.corp.sportsbook.core.ISportsbookView;

public abstract class AbstractAnimalRacingSingleEventPresenter<F extends AbstractAnimalRacingSingleEventPagePresenter>
        extends SingleEventBasePresenter<F, IAnimalRacingSingleEventView, IAnimalRacingSingleEventPageView>
        implements UserDataManager.SettingsListener, IMessageHandler.EventCallback, ForceUpdatablePresenter {

    protected AbstractBackgroundTask<AnimalRacingSevPullData> mInitialDataLoadTask;
    /**
     * Set only on a successful pull and never cleared here, so a view rebound after success starts
     * without the progress indicator.
     */
    private boolean mInitialDataLoadTaskFinished;
    private Set<String> mEventIdsWithReceivedLiveLimData = new HashSet<>();

    AbstractAnimalRacingSingleEventPresenter(IClientContext context) {
        super(context);
    }

    @Override
    protected void onViewBound(@Nonnull IAnimalRacingSingleEventView view) {
        super.onViewBound(view);

        view.setProgressVisibility(!mInitialDataLoadTaskFinished);

        // A true result means a pull was requested, so subscriptions and the first update wait for
        // onDataLoadTaskSuccess, which does the same work once page presenters exist.
        if (!tryLoadInitialData(view)) {
            for (F presenter : getPagePresenters()) {
                presenter.subscribeCommonEventChannels();
            }

            AbstractAnimalRacingSingleEventPagePresenter selectedPagePresenter =
                    getPagePresenter(getCurrentEventId());
            if (selectedPagePresenter != null) {
                selectedPagePresenter.subscribeSelectedEventChannels();
            }

            if (getCurrentEvent() != null) {
                update(getCurrentEvent(), view);
            } else {
                view.showNoDataView();
            }

            view.notifyDataSetChanged();
        }

        // Added on every bind and removed in onViewUnbound, so odds-format changes are only
        // handled while a view is bound.
        mClientContext.getUserDataManager().addSettingsListener(this);
    }

    /**
     * Returns true whenever the initial pull has not succeeded yet, even when loadInitialData
     * leaves an already running task alone. Returns false after success, so the caller works from
     * the stored data.
     */
    protected boolean tryLoadInitialData(IAnimalRacingSingleEventView view) {
        if (!isInitialPullTaskSuccess()) {
            loadInitialData(getCurrentEventId());
            return true;
        }
        return false;
    }

    protected boolean isInitialPullTaskSuccess() {
        return mInitialDataLoadTask != null
                && mInitialDataLoadTask.getResultType() == AbstractBackgroundTask.ResultType.SUCCESS;
    }

    protected void loadInitialData(String currentEventId) {
        // A running task is never replaced, so repeated binds or forced updates while a pull is in
        // flight start no second request.
        if (mInitialDataLoadTask == null || !mInitialDataLoadTask.isRunning()) {
            mInitialDataLoadTask = createLoadDataTask(currentEventId);
            mInitialDataLoadTask.setListener(new AbstractBackgroundTask.Listener<AnimalRacingSevPullData>() {
                @Override
                public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType,
                                          @Nonnull AnimalRacingSevPullData result) {
                    // The id captured when the task started is passed on, not the id current at
                    // completion, so a null id here lets the success handler adopt the pulled
                    // current event.
                    onDataLoadTaskSuccess(result, currentEventId);
                }

                @Override
                public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType,
                                            @Nonnull Exception exception) {
                    onDataLoadTaskException(resultType, exception);
                }
            });
            mClientContext.getPeriodicTasks().execute(mInitialDataLoadTask);
        }
    }

    protected void onDataLoadTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType,
                                           @Nonnull Exception exception) {
        mGatewayMaintenancePresenter.checkTaskException(exception);
        Event event = getCurrentEvent();
        // Only NO_DATA flags the current event as removed; other failures just show the empty
        // view.
        if (resultType == AbstractBackgroundTask.ResultType.NO_DATA && event != null) {
            event.setRemoved(true);
        }
        runViewUIAction(view -> {
            view.setProgressVisibility(false);
            view.showNoDataView();
        });
    }

    protected void onDataLoadTaskSuccess(AnimalRacingSevPullData data, String initialEventId) {
        mInitialDataLoadTaskFinished = true;

        Event initialEvent = data.getCurrentEvent();
        // Without a requested id, the server's current event becomes the selected one, both as the
        // stored current id and for the rest of this method.
        if (initialEventId == null && initialEvent != null && initialEvent.getId() != null) {
            setCurrentEventId(initialEvent.getId());
            initialEventId = initialEvent.getId();
        }
        final String finalInitialEventId = initialEventId;

        List<String> eventIds = new ArrayList<>();

        if (initialEvent != null) {
            setEventLoaded(getEventId(initialEvent, finalInitialEventId));
        }
        for (Event event : data.getEvents()) {
            if (event.getId() == null) {
                continue;
            }
            // When the events storage already holds a subscribed instance of this event, that
            // instance is used in place of the pulled copy.
            if (useCacheEventForInitialization()) {
                Event subscribedEvent = mClientContext.getEventsStorage().getSubscribedEvent(event.getId());
                if (subscribedEvent != null) {
                    event = subscribedEvent;
                }
            }

            // The pulled current event takes the place of its list entry.
            if (event.getId().equals(getEventId(initialEvent, finalInitialEventId))) {
                event = initialEvent;
            }

            // When the pulled current event is null but its fallback id matched, event is null
            // here and the entry is skipped; the check that follows may add it back with a null
            // event.
            if (event != null && event.getId() != null) {
                eventIds.add(event.getId());
                onInitPagePresenter(event.getId(), event);
            }
        }
        // The selected event gets a page even when it is missing from the pulled list; e.g. list
        // [A, B] with current C yields ids [A, B, C].
        if (getCurrentEventId() != null && getPagePresenter(getCurrentEventId()) == null) {
            eventIds.add(getEventId(initialEvent, finalInitialEventId));
            onInitPagePresenter(getEventId(initialEvent, finalInitialEventId), initialEvent);
        }

        setEventIds(eventIds);

        // Page presenters exist only after the loop above, so on a first load the subscriptions
        // are made here rather than in onViewBound: common channels for every page, selected-event
        // channels for the current page only.
        runViewLockedAction("AnimalRacingSev.updateEvents", ISportsbookView.ACTION_PRIORITY_UPDATE, view -> {
            view.setProgressVisibility(false);
            view.updateEvents(eventIds, getEventId(initialEvent, finalInitialEventId));
            if (initialEvent != null) {
                updateInitial(initialEvent, view, data);
            } else {
                view.showNoDataView();
            }

            for (AbstractAnimalRacingSingleEventPagePresenter pagePresenter : getPagePresenters()) {
                pagePresenter.subscribeCommonEventChannels();
            }

            if (getCurrentEventId() != null) {
                AbstractAnimalRacingSingleEventPagePresenter selectedPagePresenter =
                        getPagePresenter(getCurrentEventId());
                if (selectedPagePresenter != null) {
                    selectedPagePresenter.subscribeSelectedEventChannels();
                }
            }
        });
    }

    /**
     * Prefers the id of the given event and falls back to the given id; e.g. a null pulled event
     * with requested id X gives X.
     */
    protected String getEventId(Event event, String initialEventId) {
        return event != null && event.getId() != null ? event.getId() : initialEventId;
    }

    /**
     * The event is stored only when it has an id, but a page presenter is still created for a null
     * event and gets this presenter as its parent callback.
     */
    void onInitPagePresenter(String eventId, @Nullable Event event) {
        if (event != null && event.getId() != null) {
            putEvent(event);
        }
        F presenter = createPagePresenter(eventId, event);
        presenter.setParentCallback(this);
        addPagePresenter(eventId, presenter);
    }

    @Override
    protected void onViewUnbound(IAnimalRacingSingleEventView view) {
        super.onViewUnbound(view);
        mClientContext.getUserDataManager().removeSettingsListener(this);
    }

    @Override
    public void onCurrentEventChanged(IAnimalRacingSingleEventView view, String eventId) {
        super.onCurrentEventChanged(view, eventId);

        Event event = getEvent(eventId);

        update(event, view);

        trySwitchEventWidget(view.getNavigation(), event);
    }

    @Override
    public void onCurrentPageChanged(IAnimalRacingSingleEventView view, String eventId) {
        // Read before super runs, while getCurrentEventId still names the page being left, so that
        // page's state is reset.
        if (!eventId.equals(getCurrentEventId())) {
            AbstractAnimalRacingSingleEventPagePresenter selectedPagePresenter =
                    getPagePresenter(getCurrentEventId());

            if (selectedPagePresenter != null) {
                selectedPagePresenter.resetPageState();
            }
        }

        super.onCurrentPageChanged(view, eventId);
        updateHeader(view, getEvent(eventId));
    }

    /**
     * Every event change is reported to the widget page, but the widget itself only follows it
     * when not pinned.
     */
    private void trySwitchEventWidget(ISportsbookNavigation navigation, Event event) {
        IEventWidgetsView eventWidgetPage = navigation.getEventWidgetPage();
        if (eventWidgetPage != null) {
            eventWidgetPage.onSevEventChanged(event.getId());
            if (!eventWidgetPage.isPinned()) {
                eventWidgetPage.onWidgetEventChanged(event.getId(), event.getSport());
            }
        }
    }

    private void update(@Nonnull Event event, IAnimalRacingSingleEventView view) {
        update(event, view, false);
    }

    protected void updateInitial(@Nonnull Event event, IAnimalRacingSingleEventView view, AnimalRacingSevPullData data) {
        update(event, view, true);
        trackPerformanceData();
    }

    /**
     * Both view arguments are read and then removed, so they reach at most one update; only the
     * initial path passes them to the page presenter, a plain update just hands over the event.
     */
    protected void update(@Nonnull Event event, IAnimalRacingSingleEventView view, boolean isInitial) {
        boolean racingPostMarketGroupControlVisible = view.getBoolArgument("event-toggle-racing-post", false);
        view.removeArgument("event-toggle-racing-post");
        String marketGroupId = view.getArgument("market_group_id");
        view.removeArgument("market_group_id");
        updateHeader(view, event);

        AbstractAnimalRacingSingleEventPagePresenter selectedPagePresenter =
                getPagePresenter(event.getId());

        if (selectedPagePresenter != null) {
            if (isInitial) {
                selectedPagePresenter.updateFullEvent(event, marketGroupId, racingPostMarketGroupControlVisible);
            } else {
                selectedPagePresenter.update(event);
            }
        }
    }

    /**
     * The carousel list follows the getEventIds order and skips ids with no stored event before
     * sorting. selectedEvent must be non-null because its id is read.
     */
    protected void updateHeader(IAnimalRacingSingleEventView view, Event selectedEvent) {
        List<Event> events = new ArrayList<>();
        for (String eventId : getEventIds()) {
            Event sortedEvent = getEvent(eventId);
            if (sortedEvent != null) {
                events.add(sortedEvent);
            }
        }
        // Events with a start time of 0 go last and compare equal to each other. Collections.sort
        // is stable, so equal elements keep their id order.
        Collections.sort(
                events,
                AbstractAnimalRacingSingleEventPresenter::compareStartTime
        );

        view.updateHeader(selectedEvent.getId(), selectedEvent);
        view.updateRacingEventsCarousel(selectedEvent, events, false);
    }

    /**
     * Unlike updateHeader, this sorts every stored event, not only those in the current id list.
     */
    public List<Event> getSortedEventList() {
        List<Event> events = new ArrayList<>(getEvents().values());
        Collections.sort(
                events,
                AbstractAnimalRacingSingleEventPresenter::compareStartTime
        );
        return events;
    }

    /**
     * Zero start times sort last: e.g. times 0, 300, 100 become 100, 300, 0, because
     * Boolean.compare puts false (a non-zero time) before true.
     */
    private static int compareStartTime(Event lhs, Event rhs) {
        if (lhs.getStartTime() == 0 || rhs.getStartTime() == 0) {
            return Boolean.compare(lhs.getStartTime() == 0, rhs.getStartTime() == 0);
        }
        return Long.compare(lhs.getStartTime(), rhs.getStartTime());
    }

    public void onRacingPostToggle(
            IAnimalRacingSingleEventPageView view, String eventId, boolean checked) {
        AbstractAnimalRacingSingleEventPagePresenter selectedPagePresenter =
                getPagePresenter(eventId);
        // The page presenter registered for eventId applies the toggle to the given page view.
        selectedPagePresenter.onRacingPostToggle(view, checked);

    }

    public void switchToMarketGroup(IAnimalRacingSingleEventPageView view, String eventId, String marketGroupId) {
        AbstractAnimalRacingSingleEventPagePresenter selectedPagePresenter =
                getPagePresenter(eventId);

        selectedPagePresenter.setMarketGroupChecked(view, marketGroupId);
    }

    @Override
    public void onSettingsUpdated(ISettings oldSettings, ISettings newSettings) {
        // Only an odds-format change is acted on, and only the current page is refreshed.
        if (oldSettings.getOddsFormat() != newSettings.getOddsFormat()) {
            runPageViewUIAction(getCurrentEventId(), view -> {
                ((AbstractAnimalRacingSingleEventPagePresenter) getPagePresenter(getCurrentEventId()))
                        .onSettingsUpdated(view, newSettings);
            });
        }
    }

    @Override
    public void onFavouritesUpdated(ISettings settings) {
        // Do nothing in this presenter
    }

    @Override
    public void onEventMessageReceived(IMessageHandler.MessageType type, IMessageHandler.Operation operation, Event event) {
        // Only the initial markets snapshot of the selected event switches the widget. Every
        // message, of any type, also refreshes the header.
        if (type == IMessageHandler.MessageType.MARKETS &&
                operation == IMessageHandler.Operation.INITIAL &&
                event.getId().equals(getCurrentEventId())) {
            runViewLockedAction("trySwitchEventWidget", ISportsbookView.ACTION_PRIORITY_UPDATE, view -> {
                trySwitchEventWidget(view.getNavigation(), getEvent(event.getId()));
            });
        }
        runViewUIAction(view -> updateHeader(view, getCurrentEvent()));
    }

    @Override
    public void forceUpdate() {
        // Runs tryLoadInitialData on the UI, so once the first pull has succeeded a forced update
        // does nothing here.
        runViewUIAction(this::tryLoadInitialData);
    }

    abstract AbstractBackgroundTask<AnimalRacingSevPullData> createLoadDataTask(String currentEventId);

    protected abstract F createPagePresenter(String eventId, @Nullable Event event);

    protected abstract void trackPerformanceData();

    /**
     * Subclasses may return false to build pages from the pulled events alone, ignoring subscribed
     * copies in the events storage.
     */
    protected boolean useCacheEventForInitialization() {
        return true;
    }

}
