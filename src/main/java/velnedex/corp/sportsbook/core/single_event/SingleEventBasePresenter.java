/*
 * Coordinates a pager of events on the single-event screen. It keeps events by id, the ordered
 * event ids, one page presenter per event id, the current event id and the set of ids marked as
 * loaded. On bind it reads the current event id (only if not already set) and seeds that event
 * from the events storage. Page-level view actions are routed through the container view's
 * getPageView, and switching pages moves the selected flag between page presenters.
 */
package velnedex.corp.sportsbook.core.single_event;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import velnedex.corp.sportsbook.core.ISportsbookView;

public abstract class SingleEventBasePresenter<F extends SingleEventBasePagePresenter<W>, V extends ISingleEventBaseView<W>, W extends ISingleEventBaseView.PageView> extends SevLayerPresenter<V> {

    /**
     * Concurrent maps are used for events and page presenters; mEventIds and mLoadedEventIds are
     * plain collections.
     */
    private Map<String, Event> mEvents = new ConcurrentHashMap<>();
    private Collection<String> mEventIds = new ArrayList<>();
    private Map<String, F> mEventPagesPresenters = new ConcurrentHashMap<>();
    private String mCurrentEventId;
    private Set<String> mLoadedEventIds = new HashSet<>();

    SingleEventBasePresenter(IClientContext clientContext) {
        super(clientContext);
    }

    @Override
    protected void onViewBound(@Nonnull V view) {
        super.onViewBound(view);

        // Reading the argument only while the id is unset keeps an id chosen by setCurrentEventId
        // or by an earlier page switch when the view is rebound.
        if (mCurrentEventId == null) {
            mCurrentEventId = view.getArgument("eventId");
        }

        if (mCurrentEventId != null) {
            Event event = mClientContext.getEventsStorage().getEvent(mCurrentEventId);
            // An event already in the map is never replaced by the one from storage.
            if (mEvents.get(mCurrentEventId) == null && event != null) {
                mEvents.put(event.getId(), event);
            }
        }
    }

    protected void setCurrentEventId(final String eventId) {
        mCurrentEventId = eventId;
    }

    @Override
    protected void onViewUnbound(V view) {
        super.onViewUnbound(view);
        unbindPagePresenters();
    }

    /**
     * Unbinds each page's view and removes all of its socket subscriptions, but leaves the
     * presenters in the map.
     */
    protected void unbindPagePresenters() {
        for (F presenter : mEventPagesPresenters.values()) {
            presenter.unbindView();
            presenter.unsubscribeAllEventChannels();
        }
    }

    protected void clearPagePresenters() {
        mEventPagesPresenters.clear();
    }  //does not call presenter.onViewUnbound!!!

    protected void setEventIds(final Collection<String> eventIds) {
        // Stores the given collection itself; checkRemovedEvents later removes ids from it, so it
        // must be mutable.
        mEventIds = eventIds;
    }

    protected Collection<String> getEventIds() {
        return mEventIds;
    }

    void addPagePresenter(final String eventId, F presenter) {
        mEventPagesPresenters.put(eventId, presenter);
    }

    boolean hasPagePresenters() {
        return !mEventPagesPresenters.isEmpty();
    }

    public Collection<F> getPagePresenters() {
        return mEventPagesPresenters.values();
    }

    public F getPagePresenter(final String eventId) {
        return mEventPagesPresenters.get(eventId);
    }

    void putEvent(@Nonnull Event event) {
        mEvents.put(event.getId(), event);
    }

    public Map<String, Event> getEvents() {
        return mEvents;
    }

    public void setEventLoaded(final String eventId) {
        mLoadedEventIds.add(eventId);
    }

    public boolean isEventLoaded(String eventId) {
        return mLoadedEventIds.contains(eventId);
    }

    void clearLoadedEvent(final String eventId) {
        mLoadedEventIds.remove(eventId);
    }

    void clearLoadedEvents() {
        mLoadedEventIds.clear();
    }

    @Nullable
    public Event getEvent(final String id) {
        return mEvents != null ? mEvents.get(id) : null;
    }

    public String getCurrentEventId() {
        return mCurrentEventId;
    }

    @Nullable
    protected Event getCurrentEvent() {
        return mEvents != null && mCurrentEventId != null ? mEvents.get(mCurrentEventId) : null;
    }

    void initEvent(Event event) {
        mEvents.put(event.getId(), event);
    }

    /**
     * Does nothing when eventId is already current. Both the old and the new id need registered
     * page presenters, because getPagePresenter returns null for unknown ids. The response version
     * is reset on the outgoing event, since getCurrentEvent still resolves the old id at that
     * point.
     */
    public void onCurrentEventChanged(V view, String eventId) {
        if (eventId.equals(mCurrentEventId)) {
            return;
        }
        getPagePresenter(mCurrentEventId).setSelected(false);
        getPagePresenter(eventId).setSelected(true);
        Event event = getCurrentEvent();
        if (event != null) {
            event.setResponseVersion(0L);
        }
        mCurrentEventId = eventId;
    }

    public void onCurrentPageChanged(V view, String eventId) {
        onCurrentEventChanged(view, eventId);
    }

    public void runPageViewUIAction(final String eventId, ViewActionRunnable<W> viewActionRunnable) {
        // Hops to the UI action queue first and then dispatches to the page view for eventId.
        runViewUIAction(view -> runPageViewAction(eventId, viewActionRunnable));
    }

    void runPageViewLockedAction(final String eventId, final String lockId, ViewActionRunnable<W> action) {
        // Queued under lockId with update priority, and then routed to the page view.
        runViewLockedAction(lockId, ISportsbookView.ACTION_PRIORITY_UPDATE, view -> runPageViewAction(eventId, action));
    }

    void runPageViewAction(final String eventId, ViewActionRunnable<W> action) {
        runViewAction(view -> {
            W pageView = view.getPageView(eventId);

            // The action is skipped silently when the container has no page view for eventId.
            if (pageView != null) {
                action.run(pageView);
            }
        });
    }

    /**
     * Drops removed events, other than the current one, from the event ids and pushes the new list
     * to the view. For example, with ids [a, b, c], current b and a removed, the list becomes [b,
     * c] and the method returns true. Ids with no stored event are kept.
     */
    protected boolean checkRemovedEvents() {
        List<String> removedIds = new ArrayList<>();

        for (String eventId : getEventIds()) {
            if (eventId.equals(getCurrentEventId())) {
                continue;
            }
            Event event = getEvent(eventId);

            if (event != null && event.isRemoved()) {
                removedIds.add(eventId);
            }
        }

        // Removal happens after the loop so that getEventIds is not modified while it is being
        // iterated.
        if (!removedIds.isEmpty()) {
            for (String eventId : removedIds) {
                getEventIds().remove(eventId);
            }

            runViewAction(view -> view.updateEvents(getEventIds(), getCurrentEventId()));
            return true;
        }

        return false;
    }
}
