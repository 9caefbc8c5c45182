/*
 * Abstract base fragment for sportsbook bet-content pages. It wires recycler event and outright
 * callbacks to the presenter, applies pinned mode to the list and shows or hides a
 * gateway-maintenance overlay. The presenter drives it through the IBetContentView methods:
 * single-item updates and removals, pinned mode and the maintenance overlay. The static
 * generateLeagueWithFiltersItems turns LeaguesData into headers, market filter rows, event rows
 * and at most one outright row per league. onViewCreated must run before either callback field is
 * used, because both are built there from mRecycler and the presenter's EventItemCallbacksHandler.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.ui.LockExecutor;
import velnedex.corp.sportsbook.client.ui.animation.interpolator.BezInterpolator;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerImpl;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerItemCategoryHeader;
import velnedex.corp.sportsbook.client.ui.recycler.helper.DragPinnedItemsTouchCallback;
import velnedex.corp.sportsbook.client.ui.recycler.items.PinnedRecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerEventCallback;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemCategory;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemCoupon;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemLeagueHeader;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemMarketFilter;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemMarketFilterNoResults;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemOutright;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemRegulatoryInPlay;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.client.ui.recycler.items.event.RecyclerItemEvent;
import velnedex.corp.sportsbook.core.Core;
import velnedex.corp.sportsbook.core.HeaderFilter;
import velnedex.corp.sportsbook.core.HeaderTab;
import velnedex.corp.sportsbook.core.ISportsbookView;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.Coupon;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.EventUtils;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.BetContentPresenter;
import velnedex.corp.sportsbook.core.bet_browser.EventItemCallbacksHandler;
import velnedex.corp.sportsbook.core.bet_browser.IBetContentView;
import velnedex.corp.sportsbook.core.bet_browser.IOutrigthEventSwitcherPopup;
import velnedex.corp.sportsbook.core.bet_browser.data.LeagueData;
import velnedex.corp.sportsbook.core.bet_browser.data.LeaguesData;
import velnedex.corp.sportsbook.core.betting.BetSource;
import velnedex.corp.sportsbook.core.data.EventOutrightListItem;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.graphics.Point;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.navigation.Navigation;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.videostream.EventWidgetsPresenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public abstract class BetContentFragment<P extends BetContentPresenter<V, T, F>, V extends IBetContentView<T, F>, T extends HeaderTab, F extends HeaderFilter> extends HeaderFragment<P, V, T, F> implements IBetContentView<T, F>, RecyclerItemRegulatoryInPlay.Listener {

    /**
     * Page animation timing and curve, package-visible so other classes in this package can use
     * them.
     */
    static final int                PAGE_ANIM_DURATION  = 400;
    static final Interpolator       PAGE_INTERPOLATOR   = BezInterpolator.getPageInterpolator();

    /**
     * Both callback fields stay null until onViewCreated assigns them.
     */
    OutrightCallback mOutrightCallback;
    RecyclerItemEvent.Callback mEventCallbacks;

    /**
     * Comes from the layout when it has gateway_maintenance_view, otherwise it is inflated lazily
     * by onGatewayMaintenance.
     */
    View mGatewayMaintenanceView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The outright selection is written into the current page description's selectedOutrights
        // map (league id to event id), and then the same description object is passed back through
        // setCurrentPageDescription, so the change goes through the presenter's setter.
        mOutrightCallback = new OutrightCallback(mRecycler, mPresenter.getEventCallbacksHandler()) {
            @Override
            public void onViewAllClicked(Event event, int position) {
                onShortEventClicked(event);
            }

            @Override
            public void onOutrightChanged(String leagueId, String eventId) {
                mPresenter.getCurrentPageDescription().getSelectedOutrights().put(leagueId, eventId);
                mPresenter.setCurrentPageDescription(mPresenter.getCurrentPageDescription());
            }
        };

        mEventCallbacks = new RecyclerEventCallback(mRecycler, mPresenter.getEventCallbacksHandler(), getType()) {
            @Override
            public void onScoreboardItemTouchEvent(MotionEvent ev) {
                // prevent scrolling of view pager pages to be mixed with the horizontal scrolling of the scoreboard
                super.onScoreboardItemTouchEvent(ev);
                // Any action other than CANCEL or UP, such as DOWN or MOVE, turns pager swiping
                // off. It is turned back on only when the gesture ends, so a horizontal drag on
                // the scoreboard never flips the page.
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        setSwipeEnabled(true);
                        break;
                    default:
                        setSwipeEnabled(false);
                }
            }
        };

        // A layout with its own empty view keeps it. Otherwise the default is inflated with
        // attachToRoot false, so it is not added to mEmptyViewContainer here and setEmptyView
        // handles it.
        View emptyView = view.findViewById(R.id.empty_no_events);
        if (emptyView == null) {
            emptyView = LayoutInflater.from(view.getContext()).inflate(R.layout.layout_events_empty, mEmptyViewContainer, false);
        }
        setEmptyView(emptyView);

        // The overlay starts hidden and is shown only on onGatewayMaintenance.
        mGatewayMaintenanceView = view.findViewById(R.id.gateway_maintenance_view);
        if (mGatewayMaintenanceView != null)
            mGatewayMaintenanceView.setVisibility(View.GONE);
    }

    @Override
    public void changePinnedMode(boolean isPinned, boolean animate) {
        // Pinned items and category headers both take the flag; category headers store it on their
        // header data rather than on the item.
        for (RecyclerItem item : mRecycler.getItems()) {
            if (item instanceof PinnedRecyclerItem) {
                ((PinnedRecyclerItem) item).setPinnedMode(isPinned);
            }
            if (item instanceof RecyclerItemCategoryHeader)
                ((RecyclerItemCategoryHeader) item).getHeaderData().setPinnedMode(isPinned);
        }
        if (animate) {
            // The delayed transition must begin before notifyDataSetChanged so the resulting
            // layout change is animated.
            TransitionManager.beginDelayedTransition(mRecycler.getRecyclerView());
        }
        mRecycler.notifyDataSetChanged();
        // A new drag helper is attached each time pinned mode is entered; leaving pinned mode
        // attaches nothing.
        if (isPinned) {
            DragPinnedItemsTouchCallback callback = new DragPinnedItemsTouchCallback(mRecycler);
            mRecycler.attachItemTouchHelper(callback);
        }
    }

    @Override
    List<View> onCreateHeaderIcons() {
        // The list is empty when the brand UI factory returns no account menu.
        List<View> icons = new ArrayList<>();
        View accountMenu = Brand.getUiFactory().getAccountMenu(getContext());
        if (accountMenu != null) {
            icons.add(accountMenu);
        }
        return icons;
    }

    public boolean isFavouriteCategory(Category category) {
        return mPresenter.isFavouriteCategory(category);
    }

    public boolean isFavouriteCoupon(Coupon coupon) {
        return mPresenter.isFavouriteCoupon(coupon);
    }

    public void startDragging(PinnedRecyclerItem.Holder item) {
        mRecycler.startDragging(item);
    }

    public void onItemPinned(PinnedRecyclerItem item) {
        // Only CATEGORY and COUPON items reach the presenter; other types are ignored. The cast
        // relies on the type tag matching the item class.
        if (item.getType() == RecyclerItemType.CATEGORY) {
            mPresenter.onCategoryPinned(((RecyclerItemCategory) item).getCategory());
        } else if (item.getType() == RecyclerItemType.COUPON) {
            mPresenter.onCouponPinned(((RecyclerItemCoupon) item).getCoupon());
        }
    }

    public void onItemUnpinned(PinnedRecyclerItem item) {
        if (item.getType() == RecyclerItemType.CATEGORY) {
            mPresenter.onCategoryUnpinned(((RecyclerItemCategory) item).getCategory());
        } else if (item.getType() == RecyclerItemType.COUPON) {
            mPresenter.onCouponUnpinned(((RecyclerItemCoupon) item).getCoupon());
        }
    }

    protected void onShortEventClicked(Event event) {
        mPresenter.onShortEventClicked(event);
    }

    /**
     * Returns the rows in the iteration order of data.getData(). Each league adds an optional
     * header, an optional filter row, one row per non-outright alive event and at most one
     * outright row.
     */
    static List<RecyclerItem> generateLeagueWithFiltersItems(LeaguesData data, RecyclerItemEvent.Callback eventCallbacks, OutrightCallback outrightCallback, RecyclerItemMarketFilterNoResults.Listener filterNoResultListener, List<String> favouriteLeagues, boolean showLeagueHeader, ISportsbookNavigationPage navigationPage) {
        Collection<String> allEventsIds = data.getAllEventIds();
        List<RecyclerItem> list = new ArrayList<>();
        for (Map.Entry<String, LeagueData> compositeEntry : data.getData().entrySet()) {
            String compositeId = compositeEntry.getKey();
            // Leagues whose composite id is in favouriteLeagues are skipped entirely.
            if (favouriteLeagues.contains(compositeId))
                continue;
            LeagueData leagueData = compositeEntry.getValue();

            // A league with no alive events produces no rows at all, not even a header.
            if (!EventUtils.hasAliveEvents(leagueData.getLeagueEvents())) {
                continue;
            }

            // The first league event supplies the header data. Phase name, country code and league
            // id come from its first category, and the category name comes from its last category,
            // so each event needs at least one category.
            Event anyEvent = leagueData.getLeagueEvents().get(0);
            String phaseName = anyEvent.getCategories().get(0).getName();
            String regCode = anyEvent.getCategories().get(0).getCountryCode();
            if (showLeagueHeader) {
                String leagueId = anyEvent.getCategories().get(0).getId();
                String categoryName = anyEvent.getCategories().get(anyEvent.getCategories().size() - 1).getName();
                list.add(new RecyclerItemLeagueHeader(leagueId, phaseName, categoryName));
            }
            // A filter row is added only when the league has a selected filter.
            if (leagueData.getSelectedFilter() != null) {
                list.add(new RecyclerItemMarketFilter(compositeId, leagueData.getSelectedFilter(), leagueData.getMarketFilters(), compositeId, phaseName, regCode, filterNoResultListener));
            }
            // TODO filter before?
            List<Event> aliveEvents = leagueData.getAliveLeagueEvents();
            // Virtual sports are capped at ten events. For example, 25 alive virtual events give
            // the first 10, while 25 alive events of any other sport give all 25. Outrights within
            // the cap also count toward it.
            int max = aliveEvents.size();
            if (Sports.isVirtualSport(anyEvent.getSportId()) && max > 10) {
                max = 10;
            }

            // The list is created on the first outright or specials event found, so null here
            // means the league has none.
            List<Event> outrightsInThisLeague = null;
            for (int i = 0; i < max; i++) {
                Event event = aliveEvents.get(i);
                if (event.isOutright() || event.isSpecials()) {
                    if (outrightsInThisLeague == null)
                        outrightsInThisLeague = new ArrayList<>();
                    outrightsInThisLeague.add(event);
                } else {
                    // The expanded state is read from navigation, so an open event widget stays
                    // open when the list is rebuilt.
                    boolean isExpanded = navigationPage.getNavigation().isEventWidgetOpened(event.getId());
                    list.add(RecyclerItemEvent.instantiate(event, leagueData.getSelectedFilter(), allEventsIds, isExpanded, eventCallbacks, navigationPage, EventWidgetsPresenter.UIElement.MEV));
                }
            }

            // All outrights and specials of a league share one row, which shows the selected event
            // with the others available through the dropdown.
            if (!CollectionUtils.nullOrEmpty(outrightsInThisLeague)) {

                // Restores the stored selection for this league. If nothing is stored, or the
                // stored id is not among the collected events, the first one is selected and
                // reported back, so later rebuilds find it.
                String currentSelectedOutright = outrightCallback.getSelectedOutrightEventID(compositeId);
                Event selectedOutright = null;
                if (currentSelectedOutright != null) {
                    for (Event outrightEvent : outrightsInThisLeague) {
                        if (currentSelectedOutright.equals(outrightEvent.getId())) {
                            selectedOutright = outrightEvent;
                            break;
                        }
                    }
                }
                if (selectedOutright == null) {
                    selectedOutright = outrightsInThisLeague.get(0); // first as selected
                    outrightCallback.onSelectedOutrightChanged(compositeId, selectedOutright);
                }
                list.add(new RecyclerItemOutright(new EventOutrightListItem(selectedOutright, outrightsInThisLeague, compositeId), outrightCallback));
            }
        }
        return list;
    }

    /**
     * Scans for the first event row with the same id, swaps in the new event and refreshes only
     * that position. If no row matches, nothing happens.
     */
    public void updateEventItem(Event event) {
        for (int i = 0; i < mRecycler.getItems().size(); i++) {
            RecyclerItem item = mRecycler.getItems().get(i);
            if (!(item instanceof RecyclerItemEvent)) {
                continue;
            }

            RecyclerItemEvent eventItem = (RecyclerItemEvent) item;
            if (eventItem.getEvent().getId().equals(event.getId())) {
                eventItem.updateEvent(event);
                mRecycler.notifyItemChanged(i);
                break;
            }
        }
    }

    public void updateEventRemoved(Event event) {
        // The index is advanced by hand in both branches so it always matches the adapter
        // position. Only the first matching row is removed.
        int i = 0;
        for (RecyclerItem item : mRecycler.getItems()) {
            if (!(item instanceof RecyclerItemEvent)) {
                i++;
                continue;
            }

            RecyclerItemEvent eventItem = (RecyclerItemEvent) item;
            if (eventItem.getEvent().getId().equals(event.getId())) {
                // The loop breaks right after removing, so iteration does not go on over the
                // changed list.
                mRecycler.removeItem(i);
                break;
            }
            i++;
        }
    }

    @Override
    public void onLiveRegulatoryLinkClicked() {
        mPresenter.onLiveRegulatoryLinkClicked();
    }

    @Override
    public void onGatewayMaintenance() {
        // Inflating with mRootView as parent but not attaching gives layout params of the root's
        // type. The cast to MarginLayoutParams depends on that. The top margin uses the header's
        // height at the moment of the call, so the overlay sits below the header.
        if (mGatewayMaintenanceView == null) {
            mGatewayMaintenanceView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_gateway_maintenance, mRootView, false);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mGatewayMaintenanceView.getLayoutParams();
            layoutParams.topMargin = mHeaderLayout.getHeight();
            mRootView.addView(mGatewayMaintenanceView);
        }
        mGatewayMaintenanceView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onGatewayAlive() {
        // Hide the overlay first, then show progress while forceUpdate reloads the content.
        hideGatewayMaintenanceView();
        showProgress();
        forceUpdate();
    }

    @Override
    public void hideGatewayMaintenanceView() {
        if (mGatewayMaintenanceView != null)
            mGatewayMaintenanceView.setVisibility(View.GONE);
    }

    @Override
    public BetBrowserModel.PageDescription getCurrentDescription() {
        return mPresenter.getCurrentPageDescription();
    }
    /**
     * Bridges outright rows to the EventItemCallbacksHandler, which holds the selected outright
     * per league composite id. It also opens the switcher popup that changes that selection.
     */
    public static abstract class OutrightCallback implements RecyclerItemOutright.Callback {

        @Nonnull
        private final RecyclerImpl mRecyclerImpl;

        @Nonnull
        private final EventItemCallbacksHandler mCallbackHandler;

        /**
         * Non-null only while a switcher popup is open; the detach listener clears it, which
         * blocks a second popup from opening.
         */
        private IOutrigthEventSwitcherPopup mPopup;

        protected OutrightCallback(@Nonnull RecyclerImpl recyclerImpl,
                                   @Nonnull EventItemCallbacksHandler callbackHandler) {
            mRecyclerImpl = recyclerImpl;
            mCallbackHandler = callbackHandler;
        }

        public String getSelectedOutrightEventID(String leagueCompositeId) {
            return mCallbackHandler.getSelectedOutrightEventID(leagueCompositeId);
        }

        public void onSelectedOutrightChanged(@Nonnull String leagueCompositeId, @Nonnull Event event) {
            mCallbackHandler.onSelectedOutrightChanged(leagueCompositeId, event);
        }

        @Override
        public void onSelectionClicked(int position, Event event, Market market, Selection selection, BetSource betSource) {
            mCallbackHandler.toggleSelection(event, market, selection, position, betSource);
        }

        @Override
        public void onDropdownOutrightClick(Event selectedEvent, List<Event> allEvents, String leagueCompositeId, View view, int position, BetContentPresenter.OntSelectedOutrightChangedListener listener) {
            // Nothing opens while a popup is already showing or while the navigation action lock
            // is held.
            if (mPopup == null) {
                if (LockExecutor.getInstance().isLocked(ISportsbookView.ACTION_PRIORITY_NAVIGATION))
                    return;
                Navigation navigation = Core.getInstance().getNavigation();

                Point loc = Popup.locationForAnchorView(view);

                // The popup lists short names. The chosen name is mapped back to the first event
                // with an equal short name, so duplicate names resolve to the earliest event.
                List<String> events = new ArrayList<>(allEvents.size());
                for (Event oe : allEvents) {
                    events.add(oe.getShortName());
                }
                mPopup = navigation.openOutrightEventSwitcherPopup(events, selectedEvent.getShortName(), loc);
                if (mPopup != null) {
                    mPopup.setOnViewDetachListener(() -> mPopup = null);
                    // On selection the handler is updated first, then the onOutrightChanged hook
                    // runs, then the caller's listener. Finally the row at position is refreshed
                    // to show the new event.
                    mPopup.setOnItemSelectListener(item -> {
                        for (Event oe : allEvents) {
                            if (oe.getShortName().equals(item)) {
                                mCallbackHandler.onSelectedOutrightChanged(leagueCompositeId, oe);
                                onOutrightChanged(leagueCompositeId, oe.getId());
                                listener.onSelectedOutrightChanged(leagueCompositeId, oe);
                                mRecyclerImpl.notifyItemChanged(position);
                                break;
                            }
                        }
                    });
                    ((Popup) mPopup).setAnchorView(view);
                }
            }
        }

        /**
         * A no-op by default. The fragment's instance overrides it to store the choice in the
         * current page description.
         */
        public void onOutrightChanged(String leagueCompositeId, String eventId) {
        }
    }
}
