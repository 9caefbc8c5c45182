/*
 * Edits which markets of the current single-event page's event are pinned as favourites for one
 * sport. Binding the view reads the group, event and sport arguments, takes the markets from the
 * event on the navigation's single-event page, and copies the user's favourites into local editing
 * lists. Pin clicks and swaps change only those copies. Each pin toggle re-sorts the list and
 * re-sends it to the view. The copies are written back and committed when the screen is closed or
 * Done is clicked.
 */
package velnedex.corp.sportsbook.core.single_event;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.ISportsbookView;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.GroupRank;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.MarketGroup;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.data.user.FavouriteMarket;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class MarketsPinningPresenter extends BasePresenter<IMarketsPinningView> {

    /**
     * Markets of the current market group, in the order in which they were taken from the event.
     */
    private List<Market> mMarkets;
    private String mMarketGroupId;
    private String mSportId;
    private String mEventId;
    /**
     * Holds favourites for every sport, not just mSportId; saveChanges writes back the whole list.
     */
    private List<FavouriteMarket> mEditingFavouriteMarkets; //this is modified local duplicate of real favourite markets, changed by this activity and saved at closing
    /**
     * Unlike mEditingFavouriteMarkets, this list is filtered to mSportId when it is copied.
     */
    private List<String> mEditingFavouriteMarketIds; //this is modified local duplicate of real favourite markets, changed by this activity and saved at closing

    public MarketsPinningPresenter(IClientContext clientContext) {
        super(clientContext);
    }

    @Override
    protected void onViewBound(@Nonnull final IMarketsPinningView view) {
        super.onViewBound(view);

        // Arguments are read and copies are made only on the first bind, so re-binding keeps the
        // edits in progress instead of reloading the favourites.
        if (mEventId == null) {
            mMarketGroupId = view.getArgument("market_group_id");
            mEventId = view.getArgument("eventId");
            mSportId = view.getArgument("sportID");

            Event event = getSevEvent(view);
            // Falls back to an empty list when there is no single-event page or that page has no
            // current event.
            mMarkets = (event == null) ? Collections.<Market>emptyList() : MarketGroup.getMarketsForMarketGroup(mClientContext.getUserDataManager(), event, mMarketGroupId);

            mEditingFavouriteMarkets = new ArrayList<>(mClientContext.getUserDataManager().getFavourites().getFavouriteMarkets());
            mEditingFavouriteMarketIds = new ArrayList<>(mClientContext.getUserDataManager().getFavourites().getFavouriteMarketIds(mSportId));

            view.showMarkets(getSortedMarkets());
        }
    }

    @Nullable
    private Event getSevEvent(IMarketsPinningView view) {
        ISportsbookNavigationPage sevPage = view.getNavigation().getSevPage();

        // Returns null when the navigation's single-event page is absent or is not an
        // AbstractSingleEventView.
        return (sevPage instanceof AbstractSingleEventView ? ((AbstractSingleEventView) sevPage).getCurrentEvent() : null);
    }

    /**
     * Splits the markets into pinned and unpinned. Pinned markets come first, ordered by
     * sortObjects against the favourite ids. Unpinned markets follow, sorted with
     * MarketsComparator after each one takes its rank for this group.
     */
    private List<Market> getSortedMarkets() {
        final List<Market> orderedMarkets = new ArrayList<>();
        final List<Market> marketsToSort = new ArrayList<>();
        for (Market market : mMarkets) {
            if (isMarketPinned(market.getType())) {
                orderedMarkets.add(market);
            } else {
                marketsToSort.add(market);
                for (GroupRank groupRank : market.getGroupRanks()) {
                    // The group id is matched case-insensitively. If no entry matches, the market
                    // keeps whatever rank it already had.
                    if (groupRank.groupId.equalsIgnoreCase(mMarketGroupId)) {
                        market.setRank(groupRank.rank);
                        break;
                    }
                }
            }
        }
        // Despite its name, this list starts with the pinned markets; the unpinned ones are
        // appended below.
        List<Market> unpinnedMarketsOnly = new ArrayList<>(BetBrowserModel.sortObjects(orderedMarkets, mEditingFavouriteMarketIds, Collections.<String>emptyList()));
        Collections.sort(marketsToSort, new Market.MarketsComparator());
        unpinnedMarketsOnly.addAll(marketsToSort);

        return unpinnedMarketsOnly;
    }

    /**
     * isFavourite is the state the market should have after the click. A user who is not even
     * partially authorised is sent to login, and nothing is changed.
     */
    public void onPinnedIconClicked(final Market market, boolean isFavourite) {
        if (!mClientContext.getAuthorization().isAuthorizedPartially()) {
            runViewAction(view -> view.getNavigation().openLogin());
            return;
        }

        if (!isFavourite) {
            for (FavouriteMarket favouriteMarket : mEditingFavouriteMarkets) {
                // Only the entry with the same market type and the current sport is removed.
                if (market.getType().equals(favouriteMarket.getType()) && mSportId.equals(favouriteMarket.getSportId())) {
                    mEditingFavouriteMarkets.remove(favouriteMarket);
                    // Breaking right after the removal prevents the for-each loop from throwing
                    // ConcurrentModificationException.
                    break;
                }
            }
            // Removes the first occurrence of this type from the id list.
            mEditingFavouriteMarketIds.remove(market.getType());
        } else {
            mEditingFavouriteMarkets.add(new FavouriteMarket(market.getType(), mSportId));
            mEditingFavouriteMarketIds.add(market.getType());
        }

        runViewAction(view -> view.showMarkets(getSortedMarkets()));
    }

    /**
     * Reorders two pinned markets in both editing lists so that they keep the same relative order.
     * Nothing happens unless both markets are pinned for this sport. The view is not refreshed
     * here.
     */
    public void swapPinnedMarkets(Market firstMarket, Market secondMarket) {
        if (isMarketPinned(firstMarket.getType()) && isMarketPinned(secondMarket.getType())) {
            Collections.swap(mEditingFavouriteMarkets,
                    mEditingFavouriteMarkets.indexOf(new FavouriteMarket(firstMarket.getType(), mSportId)),
                    mEditingFavouriteMarkets.indexOf(new FavouriteMarket(secondMarket.getType(), mSportId)));

            Collections.swap(mEditingFavouriteMarketIds,
                    mEditingFavouriteMarketIds.indexOf(firstMarket.getType()),
                    mEditingFavouriteMarketIds.indexOf(secondMarket.getType()));
        }
    }

    private List<FavouriteMarket> getFavouriteMarketsForCurrentSport() {
        List<FavouriteMarket> currentSportFavouriteMarkets = new ArrayList<>();
        for (FavouriteMarket favouriteMarket : mEditingFavouriteMarkets) {
            if (favouriteMarket.getSportId().equals(mSportId)) {
                currentSportFavouriteMarkets.add(favouriteMarket);
            }
        }
        return currentSportFavouriteMarkets;
    }

    /**
     * A market counts as pinned only when a favourite for the current sport has the same type;
     * favourites for other sports are ignored.
     */
    public boolean isMarketPinned(String marketType) {
        for (FavouriteMarket favouriteMarket : getFavouriteMarketsForCurrentSport()) {
            if (marketType.equals(favouriteMarket.getType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Closing saves the edits as well, so leaving by close and leaving by Done both persist them.
     */
    @Override
    public void onCloseClick(@Nonnull IMarketsPinningView view) {
        super.onCloseClick(view);
        saveChanges();
    }

    /**
     * Saves before exiting so that the commit is issued while the presenter still holds the edits.
     */
    public void onDoneClicked() {
        saveChanges();
        runViewAction(ISportsbookView::exit);
    }

    /**
     * Replaces the stored favourites with the whole editing list, then commits them through the
     * user data manager.
     */
    private void saveChanges() {
        mClientContext.getUserDataManager().getFavourites().updateFavouriteMarkets(mEditingFavouriteMarkets);
        mClientContext.getUserDataManager().commitFavourites(null);
    }
}
