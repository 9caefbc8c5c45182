/*
 * Runs the page for a single animal-racing event. It keeps one selection presenter for each racing
 * market group type, fills each with its market group data from event updates, and binds at most
 * one of them, the active one, to the page view. An event comes in through the constructor,
 * updateFullEvent/update or the message callback. processMarketGroupData then refreshes the data
 * for each type, and bindPageView picks the group to show and pushes everything to the view. The
 * shared state is the active presenter, the full-load flag, the pending initial group id and the
 * scroll-reset flag. Subclasses supply the sorting order, the sport type and the racing post
 * rendering.
 */
package velnedex.corp.sportsbook.core.single_event;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.MarketGroup;
import velnedex.corp.sportsbook.core.bean.MarketSortOrder;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalSportType;
import velnedex.corp.sportsbook.core.data.user.ISettings;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.network.ws.IMessageHandler;
import velnedex.corp.sportsbook.core.single_event.data.IMarketGroupData;
import velnedex.corp.sportsbook.core.single_event.data.RacingPostItemData;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.videostream.AbsEventWidgetsPresenter;
import velnedex.corp.sportsbook.core.videostream.EventWidgetsPresenter;
import velnedex.corp.sportsbook.core.videostream.IEventWidgetsView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import velnedex.corp.sportsbook.core.ISportsbookView;

public abstract class AbstractAnimalRacingSingleEventPagePresenter extends SingleEventBasePagePresenter<IAnimalRacingSingleEventPageView> {

    /**
     * Group id a caller asked to open. bindPageView reads it once after full load and clears it on
     * any pass outside a race-result period.
     */
    private String initialMarketGroupId;
    /**
     * Until this is true, set by updateFullEvent or a MARKETS message, bindPageView shows only the
     * event header with no market groups.
     */
    private boolean isFullEventLoaded;
    /**
     * The only selection presenter bound to the view. Swaps always unbind the old one before
     * binding the new one.
     */
    private AbstractAnimalRacingSelectionPresenter mActiveSelectionPresenter;
    /**
     * Filled once in the constructor with one entry for each type in RACING_MARKET_GROUPS. Looking
     * up any other type gives null.
     */
    private final Map<MarketGroup.Type, AbstractAnimalRacingSelectionPresenter> mSelectionPresentersMap = new EnumMap<>(MarketGroup.Type.class);
    /**
     * Passed to view.update and cleared right after, so the market group list scrolls back only
     * once for each request.
     */
    private boolean resetMarketGroupScroll = false;
    /**
     * Racing post state kept across updates, so the expanded flag survives a refresh unless a
     * caller forces it.
     */
    protected final RacingPostItemData mPostItemData = new RacingPostItemData("", "", false);

    AbstractAnimalRacingSingleEventPagePresenter(IClientContext ctx, String eventId, @Nullable final Event startingEvent) {
        super(ctx, eventId, startingEvent);
        updateRacingPost(startingEvent, false);
        createSelectionPresenters(ctx);
    }

    /**
     * FORECAST and TRICAST share one class and differ only by the tricast flag. RACING_MAIN and
     * every unlisted racing type both use the win presenter, with the flag true only for
     * RACING_MAIN.
     */
    private void createSelectionPresenters(IClientContext ctx) {
        for (MarketGroup.Type t : MarketGroup.RACING_MARKET_GROUPS) {
            switch (t) {
                case FORECAST:
                    mSelectionPresentersMap.put(t, new AnimalRacingForecastSelectionPresenter(ctx, false, getSportType()));
                    break;
                case TRICAST:
                    mSelectionPresentersMap.put(t, new AnimalRacingForecastSelectionPresenter(ctx, true, getSportType()));
                    break;
                case RACING_MAIN:
                    mSelectionPresentersMap.put(t, new AnimalRacingWinPresenter(ctx, true));
                    break;
                case RACE_RESULT:
                    mSelectionPresentersMap.put(t, new AnimalRacingRaceResultPresenter(ctx, true));
                    break;
                case PLACE_ONLY_2:
                    mSelectionPresentersMap.put(t, new AnimalRacingPlaceOnly2Presenter(ctx));
                    break;
                case PLACE_ONLY_3:
                    mSelectionPresentersMap.put(t, new AnimalRacingPlaceOnly3Presenter(ctx));
                    break;
                case MATCH_BETTING:
                    mSelectionPresentersMap.put(t, new AnimalRacingMatchBettingPresenter(ctx));
                    break;
                default:
                    mSelectionPresentersMap.put(t, new AnimalRacingWinPresenter(ctx, false));
                    break;
            }
        }
    }

    @Override
    BaseEventMessagesCallback createCallbackHandler() {
        // Uses the runtime subclass name as the callback tag.
        return new EventMessagesCallback(this, getClass().getName());
    }

    @Override
    protected void onViewBound(@Nonnull IAnimalRacingSingleEventPageView view) {
        // The active presenter is rebound before the full page bind, so it is attached when
        // bindPageView hands data to it.
        super.onViewBound(view);
        if (mActiveSelectionPresenter != null) {
            mActiveSelectionPresenter.bindView(view);
        }
        bindPageView(view, mEvent);
    }

    @Override
    protected void onSelectedStateChanged(boolean resetMarketGroupScroll) {
        super.onSelectedStateChanged(resetMarketGroupScroll);
        // Kept until the next bindPageView so that pass can tell the view to reset its scroll.
        this.resetMarketGroupScroll = resetMarketGroupScroll;
    }

    @Override
    protected void onViewUnbound(IAnimalRacingSingleEventPageView view) {
        super.onViewUnbound(view);
        if (mActiveSelectionPresenter != null) {
            mActiveSelectionPresenter.unbindView();
        }
    }

    void updateFullEvent(Event event, @Nullable String initialMarketGroupId, boolean isRacingPostForceExpanded) {
        this.isFullEventLoaded = true;
        // A null id keeps any id still pending from an earlier call. The loaded flag is set before
        // update so bindPageView renders the full market list.
        this.initialMarketGroupId = initialMarketGroupId == null ? this.initialMarketGroupId : initialMarketGroupId;
        update(event, isRacingPostForceExpanded);
    }

    void update(final Event event) {
        update(event, null);
    }

    /**
     * Market data is processed before binding so bindPageView sees the fresh groups. With a null
     * force flag the current expansion is kept: expanded true and force null stays expanded, while
     * force false collapses it.
     */
    public void update(final Event event, @Nullable Boolean isRacingPostForceExpanded) {
        mEvent = event;
        processMarketGroupData(mEvent);
        boolean isRacingPostExpanded = mPostItemData.isExpanded();
        updateRacingPost(mEvent, isRacingPostForceExpanded != null ? isRacingPostForceExpanded : isRacingPostExpanded);
        runViewAction(view -> bindPageView(view, event));
    }

    void resetPageState() {
        // Resets every selection presenter, switches to the default group when the active one
        // differs, collapses the racing post and applies the subclass sort order again.
        runViewAction(view -> {
            for (AbstractAnimalRacingSelectionPresenter presenter : mSelectionPresentersMap.values()) {
                presenter.resetState();
            }

            IMarketGroupData mgd = mActiveSelectionPresenter == null ? null : mActiveSelectionPresenter.getMarketGroupData();

            final MarketGroup.Type defaultSelectedMgType = getDefaultSelectedMarketGroupType(mEvent);
            if (mgd == null || mgd.getType() != defaultSelectedMgType) {
                onMarketGroupChecked(view, defaultSelectedMgType);
                // Read again because onMarketGroupChecked may have replaced the active presenter.
                mgd = mActiveSelectionPresenter == null ? null : mActiveSelectionPresenter.getMarketGroupData();
            }

            if (mEvent.isRacingPostAllowed()) {
                mPostItemData.setExpand(false);
                view.updateRacingPost(mPostItemData);
            }
            if (mgd != null) {
                mgd.setSortingOrder(getSortingOrder());
                if (mActiveSelectionPresenter != null) {
                    mActiveSelectionPresenter.onMarketSortOrderChanged(view);
                }
            }
        });
    }

    /**
     * Chooses the group to show, switches the active presenter if needed, then renders the empty,
     * removed or full view.
     */
    private void bindPageView(IAnimalRacingSingleEventPageView view, @Nonnull Event data) {
        boolean isVideoOpened = isVideoOpened(getCurrentWidget(view));

        // Before full load the view gets the header only: no selected group, an empty list and no
        // scroll reset.
        if (!isFullEventLoaded) {
            view.update(mEvent, mPostItemData, null, Collections.emptyList(), false, false, isVideoOpened);
            return;
        }

        // Only groups with displayable content are listed, ordered by the natural ordering of
        // IMarketGroupData.
        List<IMarketGroupData> marketGroupDataList = new ArrayList<>();
        CollectionUtils.doIfFound(mSelectionPresentersMap.values(),
                abstractRacingSelectionPresenter -> abstractRacingSelectionPresenter.getMarketGroupData() != null && abstractRacingSelectionPresenter.getMarketGroupData().hasContentToDisplay(),
                abstractRacingSelectionPresenter -> marketGroupDataList.add(abstractRacingSelectionPresenter.getMarketGroupData())
        );
        Collections.sort(marketGroupDataList);

        MarketGroup.Type marketGroupToSelect = null;
        // While the race is off or results are out, RACE_RESULT is forced and any pending initial
        // id is left untouched.
        if (isAnyRaceResultPeriod(data.getRacePeriodId())) {
            marketGroupToSelect = MarketGroup.Type.RACE_RESULT;
        } else {
            // A new group is chosen only when the active one has nothing to show. The order of
            // preference is the requested id, then the first sorted group with content, then the
            // default type.
            if (mActiveSelectionPresenter == null || mActiveSelectionPresenter.getMarketGroupData() == null || !mActiveSelectionPresenter.getMarketGroupData().hasContentToDisplay()) {
                if (initialMarketGroupId != null && !initialMarketGroupId.isEmpty()) {
                    MarketGroup marketGroupToSelectTmp = CollectionUtils.findItem(mEvent.getMarketGroups(), marketGroup -> initialMarketGroupId.equals(marketGroup.getId()));
                    marketGroupToSelect = marketGroupToSelectTmp == null ? null : marketGroupToSelectTmp.getType();
                    resetMarketGroupScroll = true;
                }
                if (marketGroupToSelect == null) {
                    final IMarketGroupData selection = marketGroupDataList.isEmpty() ? null : marketGroupDataList.get(0);
                    marketGroupToSelect = selection != null ? selection.getType() : getDefaultSelectedMarketGroupType(data);
                }
            }
            initialMarketGroupId = null;
        }

        if (marketGroupToSelect != null) {
            AbstractAnimalRacingSelectionPresenter presenter = mSelectionPresentersMap.get(marketGroupToSelect);
            if (presenter != mActiveSelectionPresenter) {
                IMarketGroupData marketGroupData = presenter.getMarketGroupData();
                // With data present the switch goes through onMarketGroupChecked so the selected
                // flags stay consistent. Without data the binding is swapped directly.
                if (marketGroupData != null) {
                    onMarketGroupChecked(view, marketGroupData.getType());
                } else {
                    if (mActiveSelectionPresenter != null) {
                        mActiveSelectionPresenter.unbindView();
                    }
                    mActiveSelectionPresenter = presenter;
                    mActiveSelectionPresenter.bindView(view);
                }
            }
        }

        // An empty view takes precedence over the removed view, and both skip the full update.
        if (mEvent.getHorseData() == null || CollectionUtils.nullOrEmpty(mEvent.getMarketGroups()) || mActiveSelectionPresenter == null) {
            view.showEmptyView();
            return;
        }

        if (data.isRemoved()) {
            view.showRemovedView();
            return;
        }

        view.update(mEvent, mPostItemData,
                mActiveSelectionPresenter.getMarketGroupData(), marketGroupDataList,
                resetMarketGroupScroll, isFullEventLoaded, isVideoOpened);

        resetMarketGroupScroll = false;

        // The active presenter refreshes its own rows after the page-level update.
        mActiveSelectionPresenter.onDataUpdated(view, mEvent);
    }

    /**
     * Returns the type of the first event market group, in event order, whose type is a racing
     * group. For example, groups typed [other, FORECAST, RACING_MAIN] yield FORECAST, and no
     * racing groups at all yields RACING_MAIN.
     */
    private MarketGroup.Type getDefaultSelectedMarketGroupType(Event data) {
        final MarketGroup defaultMarketSelection = CollectionUtils.findItem(data.getMarketGroups(),
                mg -> {
                    for (MarketGroup.Type type : MarketGroup.RACING_MARKET_GROUPS) {
                        if (type.equals(mg.getType())) {
                            return true;
                        }
                    }
                    return false;
                });
        return defaultMarketSelection == null ? MarketGroup.Type.RACING_MAIN : defaultMarketSelection.getType();
    }

    private boolean isAnyRaceResultPeriod(String racePeriodId) {
        // Any of these three period ids counts as a result period.
        return "QUICK_RESULT".equals(racePeriodId) ||
                "GAME_OVER".equals(racePeriodId) ||
                "RACE_OFF".equals(racePeriodId);
    }

    /**
     * Builds or refreshes the market group data of each presenter from the event's racing market
     * groups.
     */
    void processMarketGroupData(@Nonnull Event data) {
        if (CollectionUtils.nullOrEmpty(data.getMarketGroups())) {
            return;
        }

        //do not update if race is off or results already out
        if (data.isRaceOffOrResult()) {
            return;
        }

        // Starts with every racing type. Each type found in the event is removed, and the types
        // left over have their data cleared at the end.
        Set<MarketGroup.Type> processedTypes = EnumSet.copyOf(MarketGroup.RACING_MARKET_GROUPS);

        CollectionUtils.doIfFound(data.getMarketGroups(), marketGroup -> MarketGroup.RACING_MARKET_GROUPS.contains(marketGroup.getType()),

                marketGroup -> {
            processedTypes.remove(marketGroup.getType());
            AbstractAnimalRacingSelectionPresenter presenter = mSelectionPresentersMap.get(marketGroup.getType());
            IMarketGroupData markets = presenter.getMarketGroupData();
            if (markets == null) {
                // First sight of a group: new data gets the sort order, is filtered against the
                // event, and is marked selected only if it belongs to the active presenter and has
                // content.
                markets = IMarketGroupData.createInstance(marketGroup);
                markets.setSortingOrder(getSortingOrder());
                markets.filterMarkets(data);
                presenter.setMarketGroupData(markets);
                if (presenter == mActiveSelectionPresenter && markets.hasContentToDisplay()) {
                    markets.setSelected(true);
                }
            } else {
                // Existing data keeps its object and is updated in place only when the group
                // differs. A second group of the same type in one event also lands here.
                MarketGroup mg = markets.getMarketGroup();
                if (!marketGroup.equals(mg)) {
                    mg.update(marketGroup);
                }
                markets.filterMarkets(data);
            }
        });

        // Presenters whose type is missing from this event lose their data, so they drop out of
        // the list in bindPageView.
        CollectionUtils.iterate(processedTypes, mgType -> mSelectionPresentersMap.get(mgType).setMarketGroupData(null));
    }

    /**
     * Ignores an unknown id. A matching id also requests a scroll reset on the next render.
     */
    public void setMarketGroupChecked(@Nonnull IAnimalRacingSingleEventPageView view, @Nonnull String marketGroupId) {
        if (mEvent == null || mEvent.getMarketGroups().isEmpty()) {
            return;
        }

        MarketGroup marketGroup = CollectionUtils.findItem(mEvent.getMarketGroups(), mg -> marketGroupId.equals(mg.getId()));
        if (marketGroup != null) {
            resetMarketGroupScroll = true;
            onMarketGroupChecked(view, marketGroup.getType());
        }
    }

    /**
     * Marks only the group of the chosen type as selected, then moves the view binding to that
     * presenter and pushes the current event to it.
     */
    public void onMarketGroupChecked(@Nonnull IAnimalRacingSingleEventPageView view, @Nonnull MarketGroup.Type groupType) {
        if (mEvent == null || mEvent.getMarketGroups().isEmpty()) {
            return;
        }
        CollectionUtils.iterate(mSelectionPresentersMap.values(), abstractRacingSelectionPresenter -> {
            IMarketGroupData m = abstractRacingSelectionPresenter.getMarketGroupData();
            if (m != null) {
                m.setSelected(m.getType() == groupType);
            }
        });

        if (mActiveSelectionPresenter != null) {
            mActiveSelectionPresenter.unbindView();
        }
        mActiveSelectionPresenter = mSelectionPresentersMap.get(groupType);
        if (mActiveSelectionPresenter != null) {
            mActiveSelectionPresenter.bindView(view);
            mActiveSelectionPresenter.onDataUpdated(view, mEvent);
        }
    }

    /**
     * Only the active group's sort order changes. Nothing happens when it has no data.
     */
    public void onMarketSortOrderChanged(IAnimalRacingSingleEventPageView view, MarketSortOrder order) {
        if (mActiveSelectionPresenter == null || mActiveSelectionPresenter.getMarketGroupData() == null) {
            return;
        }
        mActiveSelectionPresenter.getMarketGroupData().setSortingOrder(order);
        mActiveSelectionPresenter.onMarketSortOrderChanged(view);
    }

    /**
     * Searches the markets of the active group in iteration order. The first market holding the
     * selection id toggles it on the betslip, and the search stops there.
     */
    public void onSelectionClick(String selectionId) {
        final IMarketGroupData selectionGroup = mActiveSelectionPresenter.getMarketGroupData();
        if (selectionGroup == null) {
            return;
        }

        for (Market market : selectionGroup) {
            Selection selection = market.findSelection(selectionId);
            if (selection != null) {
                mClientContext.getBetslip().toggleSelection(mEvent, market, selection);
                break;
            }
        }
    }

    /**
     * Toggles are ignored for events without racing post.
     */
    public void onRacingPostToggle(IAnimalRacingSingleEventPageView view, boolean expanded) {
        if (mEvent.isRacingPostAllowed()) {
            mPostItemData.setExpand(expanded);
            view.updateRacingPost(mPostItemData);
        }
    }

    public void onDetailsItemToggled(IAnimalRacingSingleEventPageView view, String marketGroupId) {
        // Delegated to the active selection presenter.
        mActiveSelectionPresenter.onDetailsItemToggled(view, marketGroupId);
    }

    public void onAddToBetslipButtonClicked(IAnimalRacingSingleEventPageView view) {
        // Delegated to the active selection presenter, which handles adding the forecast to the
        // betslip.
        mActiveSelectionPresenter.onAddForecastToBetslipClicked(view);
    }

    /**
     * Hides the event's video widget if it is open and otherwise opens it. The summary item is
     * then refreshed with the widget looked up again after the change.
     */
    public void onVideoIconClicked() {
        runViewAction(view -> {
            IEventWidgetsView widgetsView = getCurrentWidget(view);

            if (isVideoOpened(widgetsView)) {
                widgetsView.hideWidgetView(EventWidgetsPresenter.UIElement.SEV);
            } else {
                view.getNavigation().openEventWidgetsView(mEvent, mEvent.getVideoContentType(), EventWidgetsPresenter.UIElement.SEV, true, PageType.RACING_SINGLE_EVENT);
            }
            updateSummaryItem(view, getCurrentWidget(view));
        });
    }

    @Override
    public void onEventWidgetClosed() {
        // Keeps the summary item's video state in step after any widget closes.
        runViewAction(view -> updateSummaryItem(view, getCurrentWidget(view)));
    }

    private void updateSummaryItem(IAnimalRacingSingleEventPageView view, IEventWidgetsView widgetsView) {
        view.updateSummaryItem(mEvent, isVideoOpened(widgetsView));
    }

    private IEventWidgetsView getCurrentWidget(IAnimalRacingSingleEventPageView view) {
        return SingleEventPresenter.findEventWidgetsView(view.getNavigation());
    }

    /**
     * A VIDEO or a WEB_CONTENT widget for this event both count as open video.
     */
    private boolean isVideoOpened(IEventWidgetsView widgetsView) {
        return SingleEventPresenter.isEventWidgetOpened(widgetsView, mEventId, AbsEventWidgetsPresenter.Type.VIDEO) ||
                SingleEventPresenter.isEventWidgetOpened(widgetsView, mEventId, AbsEventWidgetsPresenter.Type.WEB_CONTENT);
    }

    void onSettingsUpdated(IAnimalRacingSingleEventPageView view, ISettings settingsNew) {
        // Only the active presenter is refreshed, re-rendering its odds for the current event.
        mActiveSelectionPresenter.onOddsFormatUpdated(view, mEvent);
    }

    @Override
    public void subscribeCommonEventChannels() {
        super.subscribeCommonEventChannels();
        if (mEvent != null) {
            // Also registers the current event in the events storage while its channels are
            // subscribed.
            mClientContext.getEventsStorage().putSubscribedEvent(mEvent);
        }
    }

    @Override
    public void unsubscribeAllEventChannels() {
        super.unsubscribeAllEventChannels();
        if (mEvent != null) {
            // Removes the event from storage by id, matching the registration on subscribe.
            mClientContext.getEventsStorage().removeSubscribedEvent(mEventId);
        }
    }

    /**
     * Sort order used for new group data and on page reset.
     */
    protected abstract MarketSortOrder getSortingOrder();

    /**
     * Passed to the forecast and tricast presenters when they are created.
     */
    protected abstract AnimalSportType getSportType();

    public void onSelectionDetailsVideoClicked() {}

    /**
     * Called from the constructor and on every update to refresh mPostItemData.
     */
    protected abstract void updateRacingPost(Event event, boolean isExpanded);

    /**
     * Turns socket event messages into page updates on the view thread.
     */
    private static class EventMessagesCallback extends BaseEventMessagesCallback<AbstractAnimalRacingSingleEventPagePresenter> {

        EventMessagesCallback(AbstractAnimalRacingSingleEventPagePresenter presenter, String tag) {
            super(presenter, tag);
        }

        @Override
        public void onEventMessageReceived(IMessageHandler.MessageType type, IMessageHandler.Operation operation, Event event) {
            super.onEventMessageReceived(type, operation, event);
            // The event is fetched by id after the base handler has run. A MARKETS message marks
            // the page as fully loaded, so the next bind shows the market groups.
            Event loadedEvent = getEvent(event.getId());
            if (type == IMessageHandler.MessageType.MARKETS) {
                mPresenter.isFullEventLoaded = true;
            }
            // The nanoTime suffix makes each action name unique. A missing event shows the empty
            // view, and otherwise the page updates with the loaded event.
            mPresenter.runViewLockedAction("RacingSevPagePresenter.onEventMessageReceived_" + mPresenter.mEventId + "_" + System.nanoTime(), ISportsbookView.ACTION_PRIORITY_UPDATE, view -> {
                if (loadedEvent == null) {
                    view.showEmptyView();
                } else {
                    mPresenter.update(loadedEvent);
                }
            });
        }
    }
}
