/*
 * Turns the lobby's home-widget data into one flat list of RecyclerItems for the lobby page's
 * recycler. addSportsDataItems walks the widgets in order, skips any with nothing to show, adds a
 * title row and then dispatches on the widget type. Depending on the type it builds a horizontal
 * carousel, a banner row, coupon tabs followed by league, event and outright rows, or date-picker
 * tabs followed by generated rows. Two maps outlive a single build: scroll-position listeners
 * keyed by widget id, so a carousel keeps its offset when the list is rebuilt, and animal racing
 * overview items keyed by widget and coupon, which are reused, updated by updateAnimalRacesEvent
 * and stopped by onDestroyView. Clicks from rows reach the page's presenter through callbacks
 * created in the constructor and through lambdas built here.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.graphics.Point;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.client.ui.recycler.items.HorseRacingMarqueeEventSummary;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerEventCallback;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemAnimalRacingHomeNextRacing;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemEmptyViewItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemGreyhoundsHomeNextRacing;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemHomeWidgetTitle;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemHorizontalRecycler;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemHorseRacingHomeNextRacing;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemLeagueHeader;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemLeagueHeaderWithFlag;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemLobbyCouponTabs;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemLobbyDatePicker;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemLobbyEvent;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemMarketFilter;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemNextOff;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemOutright;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemOutrightMarquee;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemPriceBoost;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemProgressView;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemQuickLink;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemTeaserPromotional;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemViewAllAnimalRacing;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemViewMore;
import velnedex.corp.sportsbook.client.ui.recycler.items.event.RecyclerItemEvent;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.AppConfig;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.Coupon;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.EventUtils;
import velnedex.corp.sportsbook.core.bean.HomeSportsRibbonLink;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.bet_browser.data.LeagueData;
import velnedex.corp.sportsbook.core.bet_browser.data.LeaguesData;
import velnedex.corp.sportsbook.core.betting.BetSource;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.data.EventListItem;
import velnedex.corp.sportsbook.core.data.EventOutrightListItem;
import velnedex.corp.sportsbook.core.data.LeagueHeaderFlagListItem;
import velnedex.corp.sportsbook.core.data.LeagueHeaderMevListItem;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.data.MarketFilterListItem;
import velnedex.corp.sportsbook.core.data.NextOffListItem;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.data.ViewMoreListItem;
import velnedex.corp.sportsbook.core.data.teaser.TeaserData;
import velnedex.corp.sportsbook.core.lobby.sports.HomeSportsData;
import velnedex.corp.sportsbook.core.lobby.sports.SportsCategoryItemData;
import velnedex.corp.sportsbook.core.lobby.sports.widget.BannersWidgetData;
import velnedex.corp.sportsbook.core.lobby.sports.widget.CouponWidgetData;
import velnedex.corp.sportsbook.core.lobby.sports.widget.DatePickerWidgetData;
import velnedex.corp.sportsbook.core.lobby.sports.widget.HomeWidgetData;
import velnedex.corp.sportsbook.core.lobby.sports.widget.InPlayWidgetData;
import velnedex.corp.sportsbook.core.lobby.sports.widget.MarqueeWidgetData;
import velnedex.corp.sportsbook.core.lobby.sports.widget.NextOffWidgetData;
import velnedex.corp.sportsbook.core.lobby.sports.widget.PriceBoostWidgetData;
import velnedex.corp.sportsbook.core.lobby.sports.widget.SportsWidgetData;
import velnedex.corp.sportsbook.core.lobby.sports.widget.SportsWidgetData2;
import velnedex.corp.sportsbook.core.lobby.sports.widget.TopEventsWidgetData;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.videostream.EventWidgetsPresenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Holds per-page state that must survive list rebuilds, so one instance should be kept and reused
 * for each rebuild of the same page rather than created per build.
 */
public class LobbySportWidgetsBinder {

    /**
     * Keyed by widget id, plus the LOBBY_EVENT type name for the page's own recycler. Entries are
     * created lazily by computeIfAbsent and never removed here, so a widget that keeps its id gets
     * the same listener, and its saved position, on every rebuild.
     */
    private Map<String, LobbySportsPage.ScrollListenerWithSavedPosition> scrollPositionListeners = new HashMap<>();
    protected final LobbySportsPage mPage;
    /**
     * Shared by the in-play carousel rows, the date-picker event rows and the coupon event rows.
     */
    private RecyclerEventCallback mRecyclerEventCallback;
    /**
     * Used by marquee outright rows and by the outright rows of coupons and the date picker.
     */
    private BetContentFragment.OutrightCallback mOutrightCallback;
    /**
     * Keyed by the coupon widget id and the coupon id joined with "__". Items are reused across
     * rebuilds instead of recreated.
     */
    private final Map<String, RecyclerItemAnimalRacingHomeNextRacing> mAnimalRacingOverviewItems = new HashMap<>();

    /**
     * Reads the recycler and the presenter from the page, so both must already exist when the
     * binder is built.
     */
    public LobbySportWidgetsBinder(LobbySportsPage page, View root) {
        mPage = page;
        mRecyclerEventCallback = new RecyclerEventCallback(page.getRecycler(), page.getPresenter().getEventCallbacksHandler(), PageType.LOBBY);
        // The listener for the main recycler starts at position 0 and, being added as a scroll
        // listener, records the position as the user scrolls.
        LobbySportsPage.ScrollListenerWithSavedPosition pos = new LobbySportsPage.ScrollListenerWithSavedPosition(0);
        scrollPositionListeners.put(RecyclerItemType.LOBBY_EVENT.name(), pos);
        page.getRecycler().addOnScrollListener(pos);
        // Only onViewAllClicked is overridden here: it opens the outright event through the
        // presenter; every other behaviour comes from the base callback.
        mOutrightCallback = new BetContentFragment.OutrightCallback(page.getRecycler(), page.getPresenter().getEventCallbacksHandler()) {
            @Override
            public void onViewAllClicked(Event event, int position) {
                page.getPresenter().onOutrightEventClicked(event);
            }
        };
    }

    /**
     * Returns the live map, not a copy, so callers read and change the same saved positions this
     * binder reuses.
     */
    public Map<String, LobbySportsPage.ScrollListenerWithSavedPosition> getScrollPositionListeners() {
        return scrollPositionListeners;
    }

    /**
     * Appends to list and never clears it, so the caller decides what comes before. A null app
     * config counts as casino enabled in both sport-list cases. datePickWidgetExpanded only
     * reaches the date-picker tabs row.
     */
    protected void addSportsDataItems(@Nonnull HomeSportsData data, List<RecyclerItem> list, boolean datePickWidgetExpanded) {
        final IClientContext clientContext = ClientContext.getInstance();
        final AppConfig appConfig = clientContext.getAppConfigManager().getAppConfig();
        for (HomeWidgetData widget : data.widgets) {
            // A skipped widget gets no title row either.
            if (!widget.hasDataToShow(clientContext)) {
                continue;
            }

            // The title id is the HOME_WIDGETS_EVENTS_TITLE name followed by the widget id, so
            // each widget's title has its own id. The title goes in before the switch, so a widget
            // whose case adds nothing, such as a coupon widget with no coupon to show or a type
            // the switch does not handle, still shows a title.
            if (!Strings.isNullOrEmpty(widget.title)) {
                list.add(new RecyclerItemHomeWidgetTitle(widget.title, RecyclerItemType.HOME_WIDGETS_EVENTS_TITLE + widget.id));
            }
            HomeWidgetData.Type type = widget.getType();
            // Types not handled here add nothing beyond the title.
            switch (type) {
                case BANNERS: {
                    addBannersWidget((BannersWidgetData) widget, list);
                    break;
                }
                case SPORT_LIST: {
                    SportsWidgetData sportsWidgetData = (SportsWidgetData)widget;
                    List<SportsCategoryItemData> sports = sportsWidgetData.getSports();
                    List<RecyclerItem> recyclerItems = new ArrayList<>();
                    for (int i = 0; i < sports.size(); ++i) {
                        SportsCategoryItemData sportItem = sports.get(i);
                        // Sport id "-1" is kept only when the app config is null or its casino
                        // feature is enabled; every other sport item is always added.
                        if ("-1".equals(sportItem.mSportId)){
                            if (appConfig == null || appConfig.features.casino.enable) {
                                recyclerItems.add(new RecyclerItemQuickLink(new RecyclerItemQuickLink.ItemWrapper(sportItem), mPage));
                              }
                        } else {
                            recyclerItems.add(new RecyclerItemQuickLink(new RecyclerItemQuickLink.ItemWrapper(sportItem), mPage));
                        }
                    }

                    // Sport carousels get a new listener starting at 0, unlike the event carousels
                    // below, which start at the page's item offset.
                    LobbySportsPage.ScrollListenerWithSavedPosition sportsListPos =
                            CollectionUtils.computeIfAbsent(scrollPositionListeners, sportsWidgetData.id, id -> new LobbySportsPage.ScrollListenerWithSavedPosition(0));
                    list.add(new RecyclerItemHorizontalRecycler.LobbySports(sportsWidgetData.id, recyclerItems, sportsListPos));
                    break;
                }
                case SPORT_LIST2: {
                    SportsWidgetData2 sportsWidgetData2 = (SportsWidgetData2) widget;
                    List<HomeSportsRibbonLink> sports2 = sportsWidgetData2.getSports();
                    List<RecyclerItem> recyclerItems2 = new ArrayList<>();
                    for (int i = 0; i < sports2.size(); ++i) {
                        HomeSportsRibbonLink sportItem = sports2.get(i);
                        // Casino-game items are dropped entirely when the feature config disables
                        // them; this check runs before the "CASINO" check.
                        if (sportItem.isCasinoGame() && !CoreConfig.getInstance().getConfig().getFeatureConfig().isCasinoGameItemsEnabled()) {
                            continue;
                        }
                        // Only the link with id "CASINO" depends on the app config; both branches
                        // attach the same click handler.
                        if ("CASINO".equals(sportItem.getId())){
                            if (appConfig == null || appConfig.features.casino.enable) {
                                // The handler first tracks the click (in-play by index, fives, or
                                // a sport item with its data) and then navigates on its own test.
                                // A casino game opens by its data id; anything else goes to
                                // onSportItemClicked with the id, the sport id, the title resolved
                                // in the recycler's context and whether it has event groups. For
                                // example, an "INPLAY" item that is not a casino game is tracked
                                // as an in-play click and then opened as a sport item.
                                recyclerItems2.add(new RecyclerItemQuickLink<>(new RecyclerItemQuickLink.ItemWrapper2(sports2.get(i)), (wrapper, index) -> {
                                    if ("INPLAY".equals(wrapper.getId())) {
                                        UITrackDispatcher.IMPL.onLobbySportsInPlayItemClick(PageType.LOBBY, index);
                                    } else if ("FIVES".equals(wrapper.getId())) {
                                        UITrackDispatcher.IMPL.onLobbyFivesClick();
                                    } else if (wrapper.getData().isSportItem()) {
                                        UITrackDispatcher.IMPL.onSportLobbyItemClicked(PageType.LOBBY, index, wrapper.getData());
                                    }

                                    if (wrapper.getData().isCasinoGame()) {
                                        mPage.getPresenter().onCasinoGameClicked(mPage, wrapper.getData().getDataId());
                                    } else {
                                        mPage.getPresenter().onSportItemClicked(wrapper.getId(),
                                                wrapper.getData().getSportId(),
                                                wrapper.getTitle(mPage.getRecycler().getRecyclerView().getContext()),
                                                wrapper.getData().hasEventGroups());
                                    }
                                }));
                            }
                        } else {
                            // Same tracking-then-navigation handler as the "CASINO" branch.
                            recyclerItems2.add(new RecyclerItemQuickLink<>(new RecyclerItemQuickLink.ItemWrapper2(sports2.get(i)), (wrapper, index) -> {
                                if ("INPLAY".equals(wrapper.getId())) {
                                    UITrackDispatcher.IMPL.onLobbySportsInPlayItemClick(PageType.LOBBY, index);
                                } else if ("FIVES".equals(wrapper.getId())) {
                                    UITrackDispatcher.IMPL.onLobbyFivesClick();
                                } else if (wrapper.getData().isSportItem()) {
                                    UITrackDispatcher.IMPL.onSportLobbyItemClicked(PageType.LOBBY, index, wrapper.getData());
                                }

                                if (wrapper.getData().isCasinoGame()) {
                                    mPage.getPresenter().onCasinoGameClicked(mPage, wrapper.getData().getDataId());
                                } else {
                                    mPage.getPresenter().onSportItemClicked(wrapper.getId(),
                                            wrapper.getData().getSportId(),
                                            wrapper.getTitle(mPage.getRecycler().getRecyclerView().getContext()),
                                            wrapper.getData().hasEventGroups());
                                }
                            }));
                        }
                    }

                    // Same listener reuse as SPORT_LIST, also starting at 0 for a new widget id.
                    LobbySportsPage.ScrollListenerWithSavedPosition sportsListPos2 =
                            CollectionUtils.computeIfAbsent(scrollPositionListeners, sportsWidgetData2.id, id -> new LobbySportsPage.ScrollListenerWithSavedPosition(0));
                    list.add(new RecyclerItemHorizontalRecycler.LobbySports(sportsWidgetData2.id, recyclerItems2, sportsListPos2));
                    break;
                }
                case TOP_EVENTS: {
                    TopEventsWidgetData topEventsWidgetData = (TopEventsWidgetData) widget;
                    // Only alive events become rows.
                    List<Event> events = EventUtils.getAliveEvents(topEventsWidgetData.getEvents());
                    // All ids are collected before any row is built so that every row gets the
                    // complete, ordered list of the carousel's event ids.
                    List<String> ids = new ArrayList<>();
                    for (Event event : events) {
                        ids.add(event.getId());
                    }
                    List<RecyclerItem> eventsPlain = new ArrayList<>();
                    for (Event event : events) {
                        // Each row gets its own event's market id from the widget and whether
                        // video is open for that event.
                        eventsPlain.add(new RecyclerItemLobbyEvent(event,
                                topEventsWidgetData.getMarketId(event.getId()),
                                mPage.getPresenter().isVideoOpened(event.getId()),
                                ids,
                                mPage));
                    }
                    // A new listener starts at the page's item offset; an existing one keeps its
                    // saved position.
                    LobbySportsPage.ScrollListenerWithSavedPosition topEventListPos =
                            CollectionUtils.computeIfAbsent(scrollPositionListeners, topEventsWidgetData.id, id -> new LobbySportsPage.ScrollListenerWithSavedPosition(mPage.getItemOffset()));
                    list.add(new RecyclerItemHorizontalRecycler.LobbyTopEvents(topEventsWidgetData.id, eventsPlain, topEventListPos));
                    break;
                }
                case NEXT_OFF:{
                    NextOffWidgetData nextOffWidgetData = (NextOffWidgetData) widget;
                    // Rows are built from alive events, but each gets the widget's own event-id
                    // list rather than the filtered one.
                    List<Event> events = EventUtils.getAliveEvents(nextOffWidgetData.getEvents());
                    List<RecyclerItem> eventsPlain = new ArrayList<>();
                    for (Event event : events) {
                        eventsPlain.add(new RecyclerItemNextOff(new NextOffListItem(event,
                                nextOffWidgetData.getEventIds(),
                                mPage.getPresenter().isVideoOpened(event.getId())),
                                mPage));
                    }
                    LobbySportsPage.ScrollListenerWithSavedPosition nextOffListPos =
                            CollectionUtils.computeIfAbsent(scrollPositionListeners, nextOffWidgetData.id, id -> new LobbySportsPage.ScrollListenerWithSavedPosition(mPage.getItemOffset()));
                    list.add(new RecyclerItemHorizontalRecycler.NextOff(nextOffWidgetData.id, eventsPlain, nextOffListPos));
                    break;
                }
                case PRICE_BOOST:{
                    PriceBoostWidgetData priceBoostWidgetData = (PriceBoostWidgetData) widget;
                    // Same pattern as NEXT_OFF: alive events become rows, and every row gets the
                    // widget's event-id list.
                    List<Event> events = EventUtils.getAliveEvents(priceBoostWidgetData.getEvents());
                    List<RecyclerItem> eventsPlain = new ArrayList<>();
                    for (Event event : events) {
                        eventsPlain.add(new RecyclerItemPriceBoost(event, priceBoostWidgetData.getEventIds(), mPage));
                    }
                    LobbySportsPage.ScrollListenerWithSavedPosition priceBoostListPos =
                            CollectionUtils.computeIfAbsent(scrollPositionListeners, priceBoostWidgetData.id, id -> new LobbySportsPage.ScrollListenerWithSavedPosition(mPage.getItemOffset()));
                    list.add(new RecyclerItemHorizontalRecycler.LobbyRriceBoost(priceBoostWidgetData.id, eventsPlain, priceBoostListPos));
                    break;
                }
                case INPLAY: {
                    InPlayWidgetData inPlayWidgetData = (InPlayWidgetData) widget;
                    List<Event> events = EventUtils.getAliveEvents(inPlayWidgetData.getEvents());
                    List<RecyclerItem> eventsPlain = new ArrayList<>();
                    for (Event event : events) {
                        // In-play rows share mRecyclerEventCallback and carry the IN_PLAY_WIDGET
                        // element and the widget id.
                        eventsPlain.add(RecyclerItemEvent.instantiate(event, inPlayWidgetData.getEventIds(), EventWidgetsPresenter.UIElement.IN_PLAY_WIDGET, mRecyclerEventCallback, inPlayWidgetData.id));
                    }
                    LobbySportsPage.ScrollListenerWithSavedPosition inPlayListPos =
                            CollectionUtils.computeIfAbsent(scrollPositionListeners, inPlayWidgetData.id, id -> new LobbySportsPage.ScrollListenerWithSavedPosition(mPage.getItemOffset()));
                    list.add(new RecyclerItemHorizontalRecycler.LobbyInPlayEvents(inPlayWidgetData.id, eventsPlain, inPlayListPos));
                    break;
                }
                case MARQUEE: {
                    MarqueeWidgetData marqueeWidgetData = (MarqueeWidgetData) widget;
                    List<Event> events = EventUtils.getAliveEvents(marqueeWidgetData.getEvents());
                    List<RecyclerItem> eventsPlain = new ArrayList<>();
                    // True when at least one alive event's first market has each-way data. The
                    // same flag goes to every outright marquee row, so all of them get the same
                    // each-way setting.
                    boolean showEachWay = CollectionUtils.findItem(events, (event) -> event.getFirstMarket() != null && event.getFirstMarket().getEachWay() != null) != null;
                    // Rows come from getEventsToDisplay, not from the alive list used for
                    // showEachWay.
                    List<Event> marqueeList = marqueeWidgetData.getEventsToDisplay();
                    for (Event event : marqueeList) {
                        List<Selection> sel = marqueeWidgetData.getSelections(event.getId());
                        // Outrights and specials become outright marquee rows and horse racing
                        // becomes a race summary; any other event is skipped.
                        if (event.isOutright() || event.isSpecials()) {
                            // Built with no sibling outrights and a null category id; the
                            // MARQUEE_WIDGET bet source marks bets placed from this row.
                            EventOutrightListItem item = new EventOutrightListItem(event, Collections.emptyList(), null);
                            item.setBetSource(BetSource.MARQUEE_WIDGET);
                            eventsPlain.add(new RecyclerItemOutrightMarquee(sel, item, mOutrightCallback).setHasMarqueeEachWay(showEachWay));
                        } else if (event.getSport() == Sports.HorseRacing) {
                            // The page is passed for two separate parameters.
                            eventsPlain.add(new HorseRacingMarqueeEventSummary(event, sel, mPage, mPage));
                        }
                    }
                    LobbySportsPage.ScrollListenerWithSavedPosition marqueeListPos =
                            CollectionUtils.computeIfAbsent(scrollPositionListeners, marqueeWidgetData.id, id -> new LobbySportsPage.ScrollListenerWithSavedPosition(mPage.getItemOffset()));
                    list.add(new RecyclerItemHorizontalRecycler.LobbyMarqueeEvents(marqueeWidgetData.id, eventsPlain, marqueeListPos));
                    break;
                }
                case COUPONS: {
                    CouponWidgetData couponsData = (CouponWidgetData) widget;

                    // While personalization is in progress only a spinner row is added and the
                    // widget ends. Each margin is a quarter of the screen height: a 2000 px screen
                    // gives 500 px above and 500 px below.
                    if (couponsData.showCouponsPersonalizationProgress(clientContext)){
                        int margin = (int)((UiTools.getScreenSize(mPage.getRecycler().getRecyclerView().getContext())).y * 0.25f);
                        RecyclerItemProgressView recyclerItemProgressBar = new RecyclerItemProgressView(HomeWidgetData.Type.COUPONS.name(), false);
                        recyclerItemProgressBar.setMarginTop(margin);
                        recyclerItemProgressBar.setMarginBottom(margin);
                        list.add(recyclerItemProgressBar);
                        break;
                    }

                    // A null entry means nothing is added beyond the title; otherwise the key is
                    // the coupon and the value its league data.
                    Map.Entry<Coupon, LeaguesData> couponToShow = couponsData.getCouponToShow(ClientContext.getInstance());
                    if (couponToShow != null) {
                        List<Coupon> coupons = couponsData.getAliveCoupons();
                        // The tab row lists the alive coupons with the shown coupon selected by
                        // id, and the coupon's rows follow right after it.
                        list.add(new RecyclerItemLobbyCouponTabs(widget.id, coupons, couponToShow.getKey().getId(), mPage));
                        list.addAll(generateCouponEventItems(couponsData, couponToShow.getKey(), couponToShow.getValue()));
                    }
                    break;
                }
                case DATE_PICKER: {
                    DatePickerWidgetData datePickerWidgetData = (DatePickerWidgetData) widget;
                    // Screen height and spinner size are used to place the spinner or the empty
                    // view within half the screen.
                    final Point size = UiTools.getScreenSize(mPage.getRecycler().getRecyclerView().getContext());
                    final int progressBarSize = mPage.getRecycler().getRecyclerView().getResources().getDimensionPixelSize(R.dimen.progress_size);

                    // Until the widget is inited only a spinner row is added. The space left in
                    // half the screen is split 30/70: height 2000 and progress 100 give 900, so
                    // 270 px above and 630 px below.
                    if (!datePickerWidgetData.isInited()) {
                        RecyclerItemProgressView recyclerItemProgressBar = new RecyclerItemProgressView(HomeWidgetData.Type.DATE_PICKER.name(), false);
                        recyclerItemProgressBar.setMarginTop((int) ((size.y * 0.5f - progressBarSize) * 0.3f));
                        recyclerItemProgressBar.setMarginBottom((int)((size.y * 0.5f - progressBarSize) * 0.7f ));
                        list.add(recyclerItemProgressBar);
                        break;
                    }

                    // Once inited the tabs row always comes before the generated rows.
                    addDatePickerWidgetTabs(datePickerWidgetData, list, datePickWidgetExpanded);
                    List<ListItemData> itemDataList = datePickerWidgetData.generateItems();
                    for (ListItemData itemData : itemDataList) {
                        // Item types not listed here are skipped.
                        switch (itemData.getType()){
                            case LEAGUE_HEADER_MEV:
                                list.add(new RecyclerItemLeagueHeader((LeagueHeaderMevListItem)itemData, mPage).setShowIcon(true));
                                break;

                            case LEAGUE_HEADER_FLAG:
                                list.add(new RecyclerItemLeagueHeaderWithFlag((LeagueHeaderFlagListItem)itemData, mPage));
                                break;

                            case EVENT:
                                // Built with a null trailing argument, then set to use the
                                // date-picker markets binder and to show the top market when there
                                // are no market filters.
                                RecyclerItemEvent recyclerItemEvent = RecyclerItemEvent.instantiate((EventListItem) itemData, mRecyclerEventCallback, null);
                                recyclerItemEvent.useDatePickerMarketsBinder();
                                recyclerItemEvent.setShowTopMarketIfNoMarketFilters(true);
                                list.add(recyclerItemEvent);
                                break;

                            case EVENT_OUTRIGHT:
                                list.add(new RecyclerItemOutright((EventOutrightListItem) itemData, mOutrightCallback));
                                break;

                            case MARKET_FILTER:
                                list.add(new RecyclerItemMarketFilter((MarketFilterListItem) itemData,
                                        (eventId, filterResult) -> mPage.getPresenter().onDatePickersMarketFilterChanged(mPage, eventId, filterResult)));
                                break;

                            case PROGRESS:
                                // Same 30/70 margins as the spinner shown before the widget is
                                // inited.
                                RecyclerItemProgressView recyclerItemProgressBar = new RecyclerItemProgressView(HomeWidgetData.Type.DATE_PICKER.name(), false);
                                recyclerItemProgressBar.setMarginTop((int)((size.y * 0.5f - progressBarSize) * 0.3f));
                                recyclerItemProgressBar.setMarginBottom((int)((size.y * 0.5f - progressBarSize) * 0.7f));
                                list.add(recyclerItemProgressBar);
                                break;

                            case NO_DATA:
                                // The empty view splits the space 20/80: 900 gives 180 px above
                                // and 720 px below.
                                RecyclerItemEmptyViewItem emptyViewItem = new RecyclerItemEmptyViewItem(mPage.getRecycler().getRecyclerView().getContext());
                                emptyViewItem.setMarginTop((int)((size.y * 0.5f - progressBarSize) * 0.2f));
                                emptyViewItem.setMarginBottom((int)((size.y * 0.5f - progressBarSize) * 0.8f));
                                list.add(emptyViewItem);
                                break;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Animal racing coupons take their own path. For other coupons each league adds a header, an
     * optional market filter, event rows and then outright rows. While the coupon is collapsed,
     * building stops once defaultLimit rows are counted. Example: limit 3, league A with 2 events
     * and league B with 4: A gives 2 rows, B's first event reaches 3 and everything stops.
     */
    private List<RecyclerItem> generateCouponEventItems(CouponWidgetData couponsData, Coupon coupon, LeaguesData couponLeagueData) {
        // A non-null result means the coupon's first event is animal racing, and that list is
        // returned as is.
        List<RecyclerItem> items = generateAnimalRacesCouponItems(couponsData, coupon, couponLeagueData);
        if (items != null) {
            return items;
        }

        items = new ArrayList<>();
        // Set once the collapsed limit is reached; it then breaks the event loop, the outright
        // loop and the league loop.
        boolean viewMoreItemExpanded = false;
        // The limit counts event rows and outright rows alike; a grouped outright row counts once.
        int defaultLimit = coupon.getDefaultShownEvents();
        int totalEvents = 0;
        // The coupon's total event count, which alone decides whether a view-more row is added,
        // not how many rows were built.
        int unlocked = couponLeagueData.getEventsCount();
        String key;
        // When the coupon is expanded no limit applies.
        boolean collapsed = !mPage.getPresenter().isCouponExpanded(coupon);

        // Every event row gets the ids of all events in the coupon.
        Collection<String> allCouponItems = couponLeagueData.getAllEventIds();
        for (Map.Entry<String, LeagueData> item : couponLeagueData.getData().entrySet()) {
            LeagueData leagueData = item.getValue();
            // Leagues with no alive events are skipped, header included.
            if (!EventUtils.hasAliveEvents(leagueData.getLeagueEvents())) {
                continue;
            }
            // League name, country and category id come from the first category of the league's
            // first event in the unfiltered list.
            Event firstEvent = leagueData.getLeagueEvents().get(0);
            Category category = firstEvent.getCategories().get(0);
            String leagueName = category.getName();
            String countryCode = category.getCountryCode();
            // The key joins widget id, coupon id and category id with "__"; the header and the
            // market filter of the same league share it.
            key = couponsData.id + "__" + coupon.getId() + "__" + category.getId();
            RecyclerItemLeagueHeader leagueHeaderItem = new RecyclerItemLeagueHeader(new LeagueHeaderMevListItem(key, firstEvent), mPage);
            // The header carries the coupon id and the selected tab position for tracking.
            items.add(leagueHeaderItem.setCouponTrackingData(coupon.getId(), couponsData.getSelectedPosition()));

            // The filter row appears only when the league has a selected filter.
            if (leagueData.getSelectedFilter() != null) {
                items.add(new RecyclerItemMarketFilter(key,
                        leagueData.getSelectedFilter(),
                        leagueData.getMarketFilters(),
                        item.getKey(), leagueName, countryCode,
                        (eventId, filterResult) -> mPage.getPresenter().onCouponLeagueMarketFilterChanged(mPage, coupon, eventId, filterResult)));
            }

            List<Event> outrights = new ArrayList<>();
            List<Event> competitions = leagueData.getAliveLeagueEvents();
            // Regular events become rows at once; outrights and specials are held back for after
            // the loop. The limit is checked after every element, but only event rows raise the
            // count.
            for (Event e : competitions) {
                if (!e.isOutright() && !e.isSpecials()) {
                    RecyclerItemEvent recyclerItemEvent = RecyclerItemEvent.instantiate(
                            e,
                            leagueData.getSelectedFilter(),
                            allCouponItems,
                            mPage.getFullNavigation().isEventWidgetOpened(e.getId()),
                            mRecyclerEventCallback,
                            mPage.getFragment(), EventWidgetsPresenter.UIElement.COUPON);
                    recyclerItemEvent.setCouponTrackingData(coupon.getId(), couponsData.getSelectedPosition());
                    items.add(recyclerItemEvent);
                    totalEvents++;
                } else {
                    outrights.add(e);
                }
                if (collapsed && totalEvents == defaultLimit) {
                    viewMoreItemExpanded = true;
                    break;
                }
            }

            // Outrights are added only if the limit was not already reached.
            if (!viewMoreItemExpanded && !CollectionUtils.nullOrEmpty(outrights)) {
                // When every alive league event is an outright, each gets its own row; otherwise a
                // single row shows the selected outright with the whole outright list attached.
                if (outrights.size() == competitions.size()) {
                    for (Event o : outrights) {
                        EventOutrightListItem eo = new EventOutrightListItem(o, Collections.emptyList(), category.getId());
                        items.add(new RecyclerItemOutright(eo, mOutrightCallback));
                        totalEvents++;
                        if (collapsed && totalEvents == defaultLimit) {
                            viewMoreItemExpanded = true;
                            break;
                        }
                    }
                } else {
                    Event selectedOutright = null;
                    // The selected outright is remembered per category in the event callbacks
                    // handler.
                    String selectedOutrightID = mPage.getPresenter().getEventCallbacksHandler().getSelectedOutrightEventID(category.getId());
                    if (selectedOutrightID != null) {
                        for (Event e : outrights) {
                            if (selectedOutrightID.equals(e.getId())) {
                                selectedOutright = e;
                                break;
                            }
                        }
                    }
                    // If no id is saved or it matches none of the current outrights, the first one
                    // is chosen and stored back, so later rebuilds show the same one.
                    if (selectedOutright == null) {
                        selectedOutright = outrights.get(0);
                        mPage.getPresenter().getEventCallbacksHandler().onSelectedOutrightChanged(category.getId(), selectedOutright);
                    }
                    items.add(new RecyclerItemOutright(new EventOutrightListItem(selectedOutright, outrights, category.getId()), mOutrightCallback));
                    totalEvents++;
                    if (collapsed && totalEvents == defaultLimit) {
                        viewMoreItemExpanded = true;
                        break;
                    }
                }
            }

            // Stops visiting further leagues once the limit is hit inside this league.
            if (viewMoreItemExpanded) {
                break;
            }
        }

        // The view-more row is keyed by the coupon id and holds !collapsed as its state; it is
        // added whenever the event count exceeds the limit, whether or not the coupon is
        // collapsed.
        if (unlocked > defaultLimit) {
            key = coupon.getId();
            ViewMoreListItem listItem = new ViewMoreListItem(key, !collapsed);
            items.add(new RecyclerItemViewMore(listItem, mPage));
        }

        return items;
    }

    /**
     * Returns null when the coupon has no events or its first event is not animal racing.
     * Otherwise returns one overview item of up to ten alive events, followed by a view-all row
     * when one can be built.
     */
    @Nullable
    private List<RecyclerItem> generateAnimalRacesCouponItems(CouponWidgetData couponsData, Coupon coupon, LeaguesData couponLeagueData) {
        Event e = couponLeagueData.getAllEvents().isEmpty() ? null : couponLeagueData.getAllEvents().get(0);
        if (e == null || !e.getSport().isAnimalRacing) {
            return null;
        }

        List<RecyclerItem> items = new ArrayList<>();
        String key = couponsData.id + "__" + coupon.getId();
        // Example: 14 alive events are cut to the first 10.
        int limit = 10;
        List<Event> liveEvents = EventUtils.getAliveEvents(couponLeagueData.getAllEvents());
        if (liveEvents.size() > limit) {
            // subList gives a view of the alive list, not a copy.
            liveEvents = liveEvents.subList(0, limit);
        }

        // The item is reused per widget and coupon key, so its state carries over between
        // rebuilds. Greyhounds or horse racing is chosen from the first event's sport only when
        // the item is created.
        RecyclerItemAnimalRacingHomeNextRacing item = mAnimalRacingOverviewItems.get(key);
        if (item == null) {
            item = e.getSport() == Sports.Greyhounds
                    ? new RecyclerItemGreyhoundsHomeNextRacing(key, mPage.getRecycler().getRecyclerView().getContext(), new RecyclerView.SimpleOnItemTouchListener(), mPage, mPage)
                    : new RecyclerItemHorseRacingHomeNextRacing(key, mPage.getRecycler().getRecyclerView().getContext(), new RecyclerView.SimpleOnItemTouchListener(), mPage, mPage);
            mAnimalRacingOverviewItems.put(key, item);
        } else {
            // A reused item has its listener set back to the current page.
            item.setListener(mPage);
        }

        // The item is built without its all-races entry; a separate view-all row may follow below.
        item.setAddAllRacesItem(false);
        item.updateDisplaySelections(couponsData.getRacesSelections());
        item.update(liveEvents, false);
        items.add(item);
        // The view-all row uses the sport category of the first alive event and is left out when
        // there are no alive events or no sport category; its key ends in "_all".
        if (!CollectionUtils.nullOrEmpty(liveEvents)) {
            e = liveEvents.iterator().next();
            Category category = e.getCategory(Category.Type.SPORT);
            if (category != null) {
                items.add(new RecyclerItemViewAllAnimalRacing(key + "_all", category, mPage));
            }
        }
        return items;
    }

    /**
     * A banner row is added only when the widget returns at least one teaser.
     */
    protected void addBannersWidget(BannersWidgetData data, List<RecyclerItem> items) {
        List<TeaserData> teasers = data.getTeaserData(ClientContext.getInstance());
        if (!teasers.isEmpty()) {
            items.add(new RecyclerItemTeaserPromotional(data.id, teasers, mPage));
        }
    }

    /**
     * Adds the date-picker tab row with the expanded state passed in from addSportsDataItems.
     */
    protected void addDatePickerWidgetTabs(DatePickerWidgetData data, List<RecyclerItem> list, boolean isExpanded) {
        list.add(new RecyclerItemLobbyDatePicker(data, isExpanded, mPage));
    }

    /**
     * Forwards the event to every cached animal racing item, whichever coupon it belongs to.
     */
    public void updateAnimalRacesEvent(Event event){
        for (RecyclerItemAnimalRacingHomeNextRacing item : mAnimalRacingOverviewItems.values()){
            item.updateEvent(event);
        }
    }

    /**
     * Stops every cached item but leaves the cache filled, so the same items are reused if this
     * binder builds the list again.
     */
    public void onDestroyView() {
        // stop all animal racing widgets
        for (RecyclerItemAnimalRacingHomeNextRacing item : mAnimalRacingOverviewItems.values()){
            item.onDestroyView();
        }
    }
}
