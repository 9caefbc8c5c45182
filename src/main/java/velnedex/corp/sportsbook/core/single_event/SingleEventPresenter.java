/*
 * Drives the single-event screen as a pager that holds one child page presenter per event id, with
 * one page current at a time. On bind it builds the id list (several ids when rotation is on, one
 * otherwise), creates pages from the events storage and starts a gateway load for the current
 * event unless that event is already marked loaded. Starting a new load stops the previous one. A
 * loaded event is merged into the cached copy or registered, its page is notified and subscribed
 * to channels, and a video or visualisation widget may auto-open according to the user's setting.
 * A static id, shared by every instance, records which event holds bet builder picks, so pages are
 * kept or reset as picks come and go.
 */
package velnedex.corp.sportsbook.core.single_event;

import velnedex.corp.sportsbook.core.ForceUpdatablePresenter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.betting.IBetBuilderModel;
import velnedex.corp.sportsbook.core.betting.IBetslipObservable;
import velnedex.corp.sportsbook.core.betting.IBetslipPicks;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.network.ws.IMessageHandler;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;
import velnedex.corp.sportsbook.core.videostream.AbsEventWidgetsPresenter;
import velnedex.corp.sportsbook.core.videostream.EventWidgetsPresenter;
import velnedex.corp.sportsbook.core.videostream.IEventWidgetsView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import velnedex.corp.sportsbook.core.ISportsbookView;

public class SingleEventPresenter
        extends SingleEventBasePresenter<SingleEventPagePresenter, ISingleEventView, ISingleEventPageView>
        implements IMessageHandler.EventCallback, ForceUpdatablePresenter {

    /**
     * Id of the event that holds bet builder picks; because it is static it outlives unbinds and
     * is shared across instances. It is set when picks go from none to some, and cleared when the
     * owning page is reset.
     */
    @Nullable
    private static String sCurrentBetBuilderEventId;

    private final IBetBuilderModel mBetBuilder;

    /**
     * False until the first bind has pushed the full id list to the view; later binds only ask the
     * view to refresh.
     */
    private boolean isInitialUpdated;

    /**
     * The only in-flight event load. Each new load replaces it, and unbind stops and drops it.
     */
    private AbstractBackgroundTask<Event> mLoadEventTask;

    private final IBetslipObservable.Listener mBetBuilderListener = new IBetslipObservable.SimpleListener() {
        @Override
        public void onNumberChanged(IBetslipPicks observable, final int number, int oldNumber) {
            // The first pick (0 to n) records the bet builder's event. When picks drop to zero for
            // an event that is not the current page, that page is reset and the id forgotten. For
            // the current page this listener does nothing.
            if (oldNumber == 0 && number > 0) {
                sCurrentBetBuilderEventId = mBetBuilder.getEventId();
            } else if (number == 0
                    && !Strings.isNullOrEmpty(sCurrentBetBuilderEventId)
                    && !sCurrentBetBuilderEventId.equals(getCurrentEventId())
                    && getPagePresenter(sCurrentBetBuilderEventId) != null) {
                getPagePresenter(sCurrentBetBuilderEventId).resetPageState();
                sCurrentBetBuilderEventId = null;
            }
        }
    };

    public SingleEventPresenter(@Nonnull IClientContext clientContext) {
        super(clientContext);
        mBetBuilder = clientContext.getBetBuilder();
    }

    @Override
    protected void onViewBound(@Nonnull final ISingleEventView view) {
        // With rotation enabled the view supplies an id array, otherwise a single id. Either way
        // the ids are copied into a mutable ArrayList.
        final List<String> eventIds = new ArrayList<>(CoreConfig.getInstance().getConfig().getFeatureConfig().isSevRotationEnabled()
                ? Arrays.asList(view.getArgumentsArray("eventIds"))
                : Collections.singleton(view.getArgument("eventId")));
        setEventIds(eventIds);

        // Pages are created only on the first bind and reused on rebinds. A stored event is handed
        // to its page and cached; otherwise the page starts with null and waits for the load.
        if (!hasPagePresenters()) {
            for (String eventId : getEventIds()) {
                Event event = mClientContext.getEventsStorage().getEvent(eventId);
                SingleEventPagePresenter pagePresenter = new SingleEventPagePresenter(mClientContext, eventId, event);
                pagePresenter.setParentCallback(this);
                addPagePresenter(eventId, pagePresenter);
                if (event != null) {
                    putEvent(event);
                }
            }
        }

        // The base bind is called only after the page presenters exist.
        super.onViewBound(view);

        SingleEventPagePresenter pagePresenter = getPagePresenter(getCurrentEventId());
        if (pagePresenter != null) {
            pagePresenter.resetEvent();
        }

        // The first bind hands the view every id plus the current one, while later binds keep the
        // view's pages and just refresh them.
        if (!isInitialUpdated) {
            view.updateEvents(getEventIds(), getCurrentEventId());
            isInitialUpdated = true;
        } else {
            view.notifyDataSetChanged();
        }
        // Only the current event is loaded here; other pages load when they become current in
        // onCurrentPageChanged.
        startLoadEventTaskIfNeed(getCurrentEventId());
        // Paired with the removal in onViewUnbound, so the listener is only registered while a
        // view is bound.
        mBetBuilder.addListener(mBetBuilderListener);
    }

    @Override
    protected void onViewUnbound(ISingleEventView view) {
        super.onViewUnbound(view);
        // The pending load is stopped and dropped, loaded records are cleared and each page's
        // loaded mark is reset, so a later bind loads the current event again.
        if (mLoadEventTask != null) {
            mLoadEventTask.stop();
            mLoadEventTask = null;
        }
        clearLoadedEvents();
        // The bet builder id is forgotten on unbind only when it is the current event and that
        // page is not showing its bet builder market group; otherwise it survives for the next
        // bind.
        if (!Strings.isNullOrEmpty(sCurrentBetBuilderEventId)
                && sCurrentBetBuilderEventId.equals(getCurrentEventId())
                && getPagePresenter(sCurrentBetBuilderEventId) != null
                && !getPagePresenter(sCurrentBetBuilderEventId).isBetBuilderMarketGroup()) {
            sCurrentBetBuilderEventId = null;
        }

        for (SingleEventPagePresenter pagePresenterPresenter : getPagePresenters()) {
            pagePresenterPresenter.resetEventLoaded();
        }
        mBetBuilder.removeListener(mBetBuilderListener);
    }

    @Override
    public void onCurrentPageChanged(ISingleEventView view, final String eventId) {
        // Only a real change of page does anything. The new page's load starts first. The page
        // being left is reset unless it shows the bet builder group while the builder holds its
        // event, and on that reset the static id is cleared if it pointed there.
        if (!getCurrentEventId().equals(eventId)) {
            boolean requestStarted = startLoadEventTaskIfNeed(eventId);
            if (!getPagePresenter(getCurrentEventId()).isBetBuilderMarketGroup() || !mBetBuilder.hasEvent(getCurrentEventId())) {
                getPagePresenter(getCurrentEventId()).resetPageState();
                if (!Strings.isNullOrEmpty(sCurrentBetBuilderEventId) && sCurrentBetBuilderEventId.equals(getCurrentEventId())) {
                    sCurrentBetBuilderEventId = null;
                }
            }

            // Until this call, getCurrentEventId still names the page being left, which is why the
            // reset above uses it.
            onCurrentEventChanged(view, eventId);
            checkRemovedEvents();

            Event event = getEvent(eventId);
            // Widgets are opened here only for an already cached event with no load started. When
            // a load does start, its success callback opens them instead, so they are not opened
            // twice.
            if (event != null && !requestStarted) {
                openEventWidgetForInPlayEvent(findEventWidgetsView(view.getNavigation()), event);
            }
        }
    }

    /**
     * Returns false without doing any work when the event is already loaded. Otherwise it detaches
     * the listener from any running load, so a late result is dropped, stops that load and returns
     * true once the new task has started.
     */
    private boolean startLoadEventTaskIfNeed(final String eventId) {
        if (isEventLoaded(eventId)) {
            return false;
        }

        if (mLoadEventTask != null) {
            mLoadEventTask.setListener(null);
            mLoadEventTask.stop();
        }

        mLoadEventTask = mClientContext.getGateway().getEvent(eventId, getTrackPerformanceData()).setListener(new AbstractBackgroundTask.Listener<Event>() {
            @Override
            public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Event eventExtra) {
                // A cached event is updated in place: it is unmarked as removed, delta-updated,
                // and given new markets, scoreboard and statistics. A result that was not cached
                // is initialised and used as it stands.
                Event event = getEvent(eventExtra.getId());
                if (event != null) {
                    event.setRemoved(false);
                    event.updateDelta(mClientContext, eventExtra);
                    event.setMarkets(eventExtra.getMarkets());
                    event.setScoreboard(eventExtra.getScoreboard());
                    event.setStatistics(eventExtra.getStatistics());
                } else {
                    event = eventExtra;
                    initEvent(event);
                }
                // The event is marked loaded and its page notified before any view work, which
                // runs later under the view lock.
                onEventLoaded(event);

                SingleEventPagePresenter pagePresenter = getPagePresenter(eventId);
                Event finalEvent = event;
                // Runs with update priority once the view is available. Deep-link arguments are
                // removed after use, so a rebind does not replay them.
                runViewLockedAction("", ISportsbookView.ACTION_PRIORITY_UPDATE, (view) -> {
                    view.updateHeader(eventId, finalEvent);
                    // A bet builder link switches the page to the bet builder with the given
                    // selection ids and stake.
                    if (view.getBoolArgument("showBetBuilder", false)) {
                        view.removeArgument("showBetBuilder");
                        pagePresenter.switchToBetBuilder(view.getArgumentsArray("selectionIds"), view.getArgument("stake"));
                        view.removeArgument("selectionIds");
                    }
                    String marketGroupId = view.getArgument("market_group_id");
                    String marketId = view.getArgument("marketId");
                    String selectionId = view.getArgument("selectionId");

                    // A market group, market or selection link is honoured only when the event has
                    // current markets; otherwise the arguments stay in place. A missing group id
                    // is passed as "-1", so a link with only marketId "m1" switches to group "-1"
                    // with market "m1".
                    if ((marketId != null || marketGroupId != null || selectionId != null) && !finalEvent.getCurrentMarkets().isEmpty()) {
                        view.removeArgument("selectionId");
                        view.removeArgument("marketId");
                        view.removeArgument("market_group_id");
                        pagePresenter.switchToMarketGroup(marketGroupId == null ? "-1" : marketGroupId, marketId, selectionId);
                    }
                    SingleEventPresenter.this.openEventWidgetForInPlayEvent(findEventWidgetsView(view.getNavigation()), finalEvent);

                    TrackDispatcher.IMPL.onOpenSevH2h(getTrackPerformanceData(), eventId);
                });
            }

            @Override
            public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception exception) {
                // A failed load still counts as loaded. The event, created bare if it was not
                // cached, is flagged as removed, and the header and page show the empty state; the
                // page is not reloaded on later page changes.
                mGatewayMaintenancePresenter.checkTaskException(exception);
                Event event = getEvent(eventId);
                if (event == null) {
                    event = new Event(eventId);
                }
                event.setRemoved(true);
                onEventLoaded(event);

                Event finalEvent = event;
                runViewUIAction((view) -> {
                    view.updateHeader(eventId, finalEvent);
                    runPageViewAction(eventId, (pageView) -> {
                        pageView.setScoreboardLoadingViewVisibility(false, null);
                        getPagePresenter(eventId).showEmptyView(pageView);
                        pageView.setButtonsPanelVisibility(false);
                    });
                });
            }

            private void onEventLoaded(@Nonnull Event event) {
                setEventLoaded(event.getId());

                SingleEventPagePresenter pageCreator = getPagePresenter(eventId);
                // The page is told whether it owns the static bet builder id. Then, if the bet
                // builder's picks belong to this event, the static id is set to it.
                pageCreator.onEventInitiallyLoaded(event, !Strings.isNullOrEmpty(sCurrentBetBuilderEventId) && sCurrentBetBuilderEventId.equals(eventId));
                String eventWithBetBuilder = mBetBuilder.getEventId();
                if (!Strings.isNullOrEmpty(eventWithBetBuilder) && eventId.equals(eventWithBetBuilder)) {
                    sCurrentBetBuilderEventId = eventWithBetBuilder;
                }

                // Every loaded page subscribes to the common channels, but only a page that is
                // still current when the result arrives subscribes to the selected-event channels.
                pageCreator.subscribeCommonEventChannels();
                if (eventId.equals(getCurrentEventId())) {
                    pageCreator.subscribeSelectedEventChannels();
                }
            }
        }).start();
        return true;
    }

    /**
     * With a widget page open, it is told the event changed and, unless pinned, refilled from the
     * user's settings. With no widget page, widgets auto-open only for in-play events. Panel
     * buttons are refreshed in both cases.
     */
    private void openEventWidgetForInPlayEvent(@Nullable IEventWidgetsView eventWidgetsView, @Nonnull Event event) {
        runViewAction((view) -> {
            if (eventWidgetsView != null) {
                eventWidgetsView.onSevEventChanged(event.getId());
                if (!eventWidgetsView.isPinned()) {
                    showWidgetBasedOnSettings(view, event, eventWidgetsView);
                }
            } else if (event.inPlay()) {
                showWidgetBasedOnSettings(view, event, null);
            }

            runPageViewAction(event.getId(), (activeView) -> getPagePresenter(event.getId()).updatePanelButtons(event, activeView));
        });
    }

    private void showWidgetBasedOnSettings(@Nonnull ISingleEventView view, Event event, @Nullable IEventWidgetsView eventWidgetsView) {
        SingleEventPagePresenter pagePresenter = getPagePresenter(getCurrentEventId());
        // Branch order matters. A widget already showing this event is left alone, a widget type
        // the user opened by hand on the current page beats the settings, and only then does the
        // auto-start setting choose.
        if (eventWidgetsView != null && event.getId().equals(eventWidgetsView.getCurrentEventId())) {
            // the widget already shows this event
        } else if (eventWidgetsView != null && pagePresenter != null && pagePresenter.getManuallyOpenedWidgetType() != null) {
            view.getNavigation().openEventWidgetsView(event, pagePresenter.getManuallyOpenedWidgetType(), EventWidgetsPresenter.UIElement.AUTO_OPEN, false, view.getType());
        } else {
            // For VIDEO with no widget page, the event needs video, the user must be at least
            // partly authorised and network time must have reached the start time; an open widget
            // page gets video regardless. BOTH tries video, then visualisation, then plain video
            // only when a widget page exists.
            switch (mClientContext.getUserDataManager().getSettings().getVisVideoAutoStart()) {
                case VIS: {
                    if (eventWidgetsView != null || event.isVisAvailable()) {
                        view.getNavigation().openEventWidgetsView(event, AbsEventWidgetsPresenter.Type.VISUALIZATION, EventWidgetsPresenter.UIElement.AUTO_OPEN, false, view.getType());
                    }
                    break;
                }
                case VIDEO: {
                    if (eventWidgetsView != null
                            || ((event.isVideoAvailable()
                            && mClientContext.getAuthorization().isAuthorizedPartially()
                            && mClientContext.getNetworkTime().getTime() >= event.getStartTime()))) {
                        view.getNavigation().openEventWidgetsView(event, event.getVideoContentType(), EventWidgetsPresenter.UIElement.AUTO_OPEN, false, view.getType());
                    }
                    break;
                }
                case BOTH: {
                    if ((event.isVideoAvailable() && mClientContext.getAuthorization().isAuthorizedPartially() && mClientContext.getNetworkTime().getTime() >= event.getStartTime())) {
                        view.getNavigation().openEventWidgetsView(event, event.getVideoContentType(), EventWidgetsPresenter.UIElement.AUTO_OPEN, false, view.getType());
                    } else if (event.isVisAvailable()) {
                        view.getNavigation().openEventWidgetsView(event, AbsEventWidgetsPresenter.Type.VISUALIZATION, EventWidgetsPresenter.UIElement.AUTO_OPEN, false, view.getType());
                    } else if (eventWidgetsView != null) {
                        view.getNavigation().openEventWidgetsView(event, AbsEventWidgetsPresenter.Type.VIDEO, EventWidgetsPresenter.UIElement.AUTO_OPEN, false, view.getType());
                    }
                    break;
                }
                // Any other setting opens nothing, and it hides an open widget that shows a
                // different event.
                default: {
                    if (eventWidgetsView != null && !event.getId().equals(eventWidgetsView.getCurrentEventId())) {
                        eventWidgetsView.hideWidgetView(EventWidgetsPresenter.UIElement.SEV);
                    }
                }
            }
        }
    }

    @Nullable
    public static IEventWidgetsView findEventWidgetsView(ISportsbookNavigation navigation) {
        return navigation.getEventWidgetPage();
    }

    /**
     * True only for an open widget on this event whose stored stream-type index (default 0) maps
     * to the given type through the enum's declaration order.
     */
    protected static boolean isEventWidgetOpened(@Nullable IEventWidgetsView eventWidgetsView, String eventId, AbsEventWidgetsPresenter.Type type) {
        return eventWidgetsView != null
                && eventId.equals(eventWidgetsView.getCurrentEventId())
                && type == AbsEventWidgetsPresenter.Type.values()[eventWidgetsView.getIntArgument("EventVideoStreamType", 0)];
    }

    public void switchToMarketGroup(String eventId, String marketGroupId, @Nullable String marketId, @Nullable String selectionId) {
        getPagePresenter(eventId).switchToMarketGroup(marketGroupId, marketId, selectionId);
    }

    @Override
    public void onEventMessageReceived(IMessageHandler.MessageType messageType, IMessageHandler.Operation operation, Event event) {
        // Event, scoreboard and statistic messages refresh the header from the cached event, not
        // from the message payload, and an event removal also rechecks removed pages. Other
        // message types are ignored.
        switch (messageType) {
            case EVENT:
            case SCOREBOARD:
            case STATISTIC: {
                runViewLockedAction("handleScoreboardMessage", ISportsbookView.ACTION_PRIORITY_UPDATE, (view) -> {
                    view.updateHeader(event.getId(), getEvent(event.getId()));
                    if (messageType == IMessageHandler.MessageType.EVENT && operation == IMessageHandler.Operation.REMOVE) {
                        checkRemovedEvents();
                    }
                });
                break;
            }
        }
    }

    /**
     * Forces a reload of the current page. The page's event is reset and its loaded mark cleared,
     * so startLoadEventTaskIfNeed no longer returns early and fetches it again.
     */
    @Override
    public void forceUpdate() {
        String eventId = getCurrentEventId();
        getPagePresenter(eventId).resetEvent();
        clearLoadedEvent(eventId);
        runViewAction(ISevLayerView::notifyDataSetChanged);
        startLoadEventTaskIfNeed(getCurrentEventId());
    }
}
