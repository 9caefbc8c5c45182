/*
 * Adapts the animal-racing presenter to virtual races of one category. Each pull runs the
 * gateway's virtual sports request inside a background task and caps the event list. A periodic
 * update task keeps the list current. It is started on rebind after a successful first pull, on
 * page change, after a failure and on every time signal from VirtualSportManager. Later results
 * are merged into the existing page presenters instead of rebuilding them, and removed events lead
 * to a finished view on the selected page.
 */
package velnedex.corp.sportsbook.core.single_event;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingSevPullData;
import velnedex.corp.sportsbook.core.bet_browser.sports.VirtualSportsOverview;
import velnedex.corp.sportsbook.core.bet_browser.virtuals.VirtualSportManager;
import velnedex.corp.sportsbook.core.network.ws.IMessageHandler;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.tasks.PeriodicTasks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import velnedex.corp.sportsbook.core.ISportsbookView;

public abstract class AbstractVirtualAnimalRacingPresenter<F extends AbstractAnimalRacingSingleEventPagePresenter> extends AbstractAnimalRacingSingleEventPresenter<F> {
    private AbstractBackgroundTask<AnimalRacingSevPullData> mUpdateTask;
    private VirtualSportManager mManager = VirtualSportManager.INSTANCE;
    /**
     * Each time signal from the manager restarts the update task immediately through forceUpdate.
     */
    private VirtualSportManager.TimeListener mUpdateListener = section -> forceUpdate();
    private String mCategoryId;

    AbstractVirtualAnimalRacingPresenter(IClientContext clientContext, String categoryId) {
        super(clientContext);
        mCategoryId = categoryId;
    }

    @Override
    protected void onViewBound(@Nonnull IAnimalRacingSingleEventView view) {
        super.onViewBound(view);
        mManager.addTimeListener(mUpdateListener);
        // Periodic updates start here only after the first pull succeeded; otherwise the initial
        // load requested by super runs alone.
        if (isInitialPullTaskSuccess()) {
            startPeriodicUpdates(0);
        }
    }

    @Override
    protected void onViewUnbound(IAnimalRacingSingleEventView view) {
        super.onViewUnbound(view);
        mManager.removeTimeListener(mUpdateListener);
        stopPeriodicUpdates();
    }

    @Override
    public void onCurrentPageChanged(IAnimalRacingSingleEventView view, String eventId) {
        // Computed before super runs, while getCurrentEventId still names the page being left.
        boolean pageChanged = !eventId.equals(getCurrentEventId());
        super.onCurrentPageChanged(view, eventId);
        if (checkRemovedEvents()) {
            view.updateHeader(eventId, getCurrentEvent());
        }

        // The update task is recreated so that its request carries the newly selected event id.
        if (pageChanged) {
            stopPeriodicUpdates();
            startPeriodicUpdates(0);
        }
    }

    @Override
    AbstractBackgroundTask<AnimalRacingSevPullData> createLoadDataTask(String eventId) {
        return new AbstractBackgroundTask<AnimalRacingSevPullData>(mClientContext, "virtual_animal_racing_task_" + mCategoryId) {
            @Override
            protected AnimalRacingSevPullData requestData() throws Exception {
                // Each start is matched by a finish notification, which is sent from both listener
                // callbacks.
                VirtualSportManager.INSTANCE.notifyUpdateStarted();
                // The nested gateway task is executed inline with run(); its listener fills data
                // or records the error, which is rethrown so this task fails the same way.
                AbstractBackgroundTask<VirtualSportsOverview> task = mClientContext.getGateway().getVirtualSportsContent(mCategoryId, eventId, getTrackPerformanceData());
                AnimalRacingSevPullData data = new AnimalRacingSevPullData();
                final Exception[] exception = {null};
                task.setListener(new AbstractBackgroundTask.Listener<VirtualSportsOverview>() {
                    @Override public void onTaskSuccess(@Nonnull ResultType resultType, @Nonnull VirtualSportsOverview result) {
                        data.setCurrentEvent(result.getCurrentEvent());

                        List<Category> categories = result.getCategories();
                        if (!categories.isEmpty()) {
                            List<Event> events = categories.get(0).getEvents();
                            List<Event> filteredEvents = new ArrayList<>();
                            for (Event event : events) {
                                // Keeps at most Provider.INSPIRED.maxCount events from the first
                                // category, in order; e.g. with a maximum of 5, eight events yield
                                // the first five.
                                if (filteredEvents.size() == VirtualSportsOverview.Provider.INSPIRED.maxCount) {
                                    break;
                                }
                                filteredEvents.add(event);
                            }
                            data.setEvents(filteredEvents);
                        }
                        data.setTabCounters(result.getSections());
                        mManager.notifyUpdateFinished();
                    }

                    @Override public void onTaskException(@Nonnull ResultType resultType, @Nonnull Exception error) {
                        exception[0] = error;
                        mManager.notifyUpdateFinished();
                    }
                });
                task.run();
                if (exception[0] != null) throw exception[0];
                return data;
            }
        };
    }

    @Override
    protected void onDataLoadTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType,
                                           @Nonnull Exception exception) {
        mGatewayMaintenancePresenter.checkTaskException(exception);
        // Unlike the base handler, this leaves the event's removed flag alone and schedules a
        // retry after the virtual sport interval.
        stopPeriodicUpdates();
        startPeriodicUpdates(PeriodicTasks.UPDATE_VIRTUAL_SPORT_INTERVAL);
        runViewUIAction(view -> {
            view.setProgressVisibility(false);
            view.showNoDataView();
        });
    }

    @Override
    protected void onDataLoadTaskSuccess(AnimalRacingSevPullData data, String eventId) {
        mManager.notifyTabUpdate(data.getTabCounters());

        if (data.getEvents().isEmpty()) {
            runViewUIAction(IAnimalRacingSingleEventView::showNoDataView);
        }

        // Merges when events are already stored, unless the only stored event is the requested
        // one. E.g. nothing stored, or stored {A} with eventId A, takes the full base
        // initialization, while stored {A, B} merges.
        if (!getEvents().isEmpty() && !(getEvents().size() == 1 && getEvents().keySet().contains(eventId))) {

            String selectedEventId = getCurrentEventId();
            Event initialEvent = data.getCurrentEvent();
            // The selected id falls back to the pulled current event, then to the first pulled
            // event; only the latter is also stored as the current id here.
            if (selectedEventId == null) {
                if (initialEvent != null) {
                    selectedEventId = initialEvent.getId();
                } else {
                    List<Event> events = data.getEvents();
                    if (events != null && !events.isEmpty()) {
                        selectedEventId = events.get(0).getId();
                        setCurrentEventId(selectedEventId);
                    }
                }
            }
            if (selectedEventId == null) {
                runViewUIAction(view -> {
                    view.setProgressVisibility(false);
                    view.showNoDataView();
                });
                return;
            }

            final String finalSelectedEventId = selectedEventId;
            List<String> eventIds = new ArrayList<>();
            Set<String> updatedEventsPresenterEventIds = new HashSet<>();

            for (Event event : data.getEvents()) {
                eventIds.add(event.getId());

                // Only events without a page presenter get one, and only those are subscribed
                // below, so existing pages keep their state.
                if (getPagePresenter(event.getId()) == null) {
                    updatedEventsPresenterEventIds.add(event.getId());

                    String id = event.getId();
                    if (initialEvent != null && initialEvent.getId().equals(event.getId())) {
                        event = initialEvent;
                    }
                    onInitPagePresenter(id, event);
                }
            }

            // The selected id is put first when the new list lacks it, so its page stays present;
            // an empty list stays empty.
            if (!eventIds.contains(finalSelectedEventId) && !eventIds.isEmpty()) {
                eventIds.add(0, finalSelectedEventId);
            }
            setEventIds(eventIds);

            Event currentEvent = getCurrentEvent();
            // When any stored event that is not removed has left the new list while the current
            // event is removed, the selected page shows the finished view and the header is
            // refreshed, at most once per result.
            for (Event event : getEvents().values()) {
                if (!event.isRemoved()) {
                    boolean isEventInList = eventIds.contains(event.getId());
                    if (!isEventInList && currentEvent != null && currentEvent.isRemoved()) {
                        runPageViewUIAction(finalSelectedEventId, IAnimalRacingSingleEventPageView::showFinishedView);
                        runViewUIAction(view -> updateHeader(view, currentEvent));
                        break;
                    }
                }
            }
            runViewLockedAction("VirtualAnimals.updateEvents", ISportsbookView.ACTION_PRIORITY_UPDATE, view -> {
                view.setProgressVisibility(false);
                view.updateEvents(eventIds, finalSelectedEventId);
                // Only the newly created presenters subscribe to common channels; pages that
                // already existed are left alone.
                for (String eventId1 : updatedEventsPresenterEventIds) {
                    AbstractAnimalRacingSingleEventPagePresenter pagePresenter =
                            super.getPagePresenter(eventId1);
                    pagePresenter.subscribeCommonEventChannels();
                }
            });
        } else {
            super.onDataLoadTaskSuccess(data, eventId);
        }
    }

    private void startPeriodicUpdates(long timeout) {
        // Each start builds a fresh task for the current event id, and the listener reads the
        // current id again when a result arrives.
        mUpdateTask = createLoadDataTask(getCurrentEventId());
        mUpdateTask.setListener(new AbstractBackgroundTask.Listener<AnimalRacingSevPullData>() {
            @Override public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull AnimalRacingSevPullData result) {
                onDataLoadTaskSuccess(result, getCurrentEventId());
            }

            @Override public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception exception) {
                onDataLoadTaskException(resultType, exception);
            }
        });

        // A timeout of 0 runs the first update immediately; the failure handler passes the virtual
        // sport interval instead.
        mClientContext.getPeriodicTasks().execute(mUpdateTask, timeout);
    }

    private void stopPeriodicUpdates() {
        if (mUpdateTask != null) {
            // The listener is detached before the task is stopped by id, and the field is cleared
            // so the next start always creates a new task.
            mUpdateTask.setListener(null);
            mClientContext.getPeriodicTasks().stop(mUpdateTask.getId());
            mUpdateTask = null;
        }
    }

    @Override
    protected boolean tryLoadInitialData(IAnimalRacingSingleEventView view) {
        if (!isInitialPullTaskSuccess()) {
            loadInitialData(getCurrentEventId());
            return true;
        }
        return false;
    }

    @Override
    protected void updateInitial(@Nonnull Event event, IAnimalRacingSingleEventView view,
                                 AnimalRacingSevPullData data) {
        super.updateInitial(event, view, data);
        // Tab counters are pushed to the manager again after the base initial update.
        mManager.notifyTabUpdate(data.getTabCounters());
    }

    /**
     * Replaces the base behaviour: instead of retrying only a failed first pull, the update task
     * restarts immediately.
     */
    @Override
    public void forceUpdate() {
        stopPeriodicUpdates();
        startPeriodicUpdates(0);
    }

    @Override
    public void onEventMessageReceived(IMessageHandler.MessageType type, IMessageHandler.Operation operation, Event event) {
        // The base handler is not called; the header is refreshed for every message.
        runViewUIAction(view -> updateHeader(view, getCurrentEvent()));

        Event currentEvent = getCurrentEvent();
        // A REMOVE message for a different stored event, while the current event is already
        // removed, shows the finished view on the current page.
        if (currentEvent != null && currentEvent.getId() != null &&
                currentEvent.isRemoved() &&
                type == IMessageHandler.MessageType.EVENT && operation == IMessageHandler.Operation.REMOVE &&
                event != null) {
            Event newEvent = getEvent(event.getId());
            if (newEvent != null && !currentEvent.getId().equals(newEvent.getId())) {
                runPageViewUIAction(currentEvent.getId(), IAnimalRacingSingleEventPageView::showFinishedView);
            }
        }

    }

    @Override
    protected boolean useCacheEventForInitialization() {
        return true;
    }
}
