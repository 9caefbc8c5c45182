/*
 * A-Z sports browser page that turns the presenter's list data into recycler rows, names the tabs,
 * and forwards user actions back to the presenter or the UI tracker. The page description travels
 * in the fragment arguments under page_description_key. createPresenter reads it from there, and
 * updateDescriptionArguments writes a new one back and also passes it to navigation. The row
 * building lives in onCreateListItems, so a subclass can put its own rows in front of the ones
 * made here.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.recycler.items.PinnedRecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemCategory;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemCoupon;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemMarketFilter;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemOutright;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemRegulatoryInPlay;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.client.ui.recycler.items.event.RecyclerItemEvent;
import velnedex.corp.sportsbook.client.ui.recycler.items.event.RecyclerItemEventShort;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.UpdateAnimation;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.ISportsBrowserView;
import velnedex.corp.sportsbook.core.bet_browser.sports.MEVOverviewPresenter;
import velnedex.corp.sportsbook.core.bet_browser.sports.SportsBrowserTabs;
import velnedex.corp.sportsbook.core.data.EventListItem;
import velnedex.corp.sportsbook.core.data.EventListItemShort;
import velnedex.corp.sportsbook.core.data.EventOutrightListItem;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.data.MarketFilterListItem;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.navigation.PageType;

import java.util.ArrayList;
import java.util.List;

public class MEVFragment extends AbstractBetBrowserFragment<MEVOverviewPresenter> {

    @Override
    protected MEVOverviewPresenter createPresenter(IClientContext clientContext) {
        // Stays null when the fragment has no arguments, and the presenter is then built with a
        // null description.
        BetBrowserModel.PageDescription pageDescription = null;
        Bundle arguments = getArguments();
        if (arguments != null) {
            pageDescription = (BetBrowserModel.PageDescription) arguments.getSerializable("page_description_key");
        }
        return new MEVOverviewPresenter(clientContext, pageDescription);
    }

    /**
     * Builds a fresh list of rows on each call and passes the whole list to the recycler with the
     * given animation, rather than patching the existing rows.
     */
    @Override
    public void showListItems(List<ListItemData> items, UpdateAnimation animation) {
        List<RecyclerItem> recyclerItems = new ArrayList<>();
        onCreateListItems(items, recyclerItems);
        mRecycler.updateItems(recyclerItems, animation);
    }

    /**
     * Maps each data item to one row by its type and keeps the input order. Any other type, such
     * as LEAGUE_HEADER_MEV, produces no row here, which leaves room for subclasses to add those
     * rows themselves.
     */
    public void onCreateListItems(List<ListItemData> items, List<RecyclerItem> recyclerItems) {
        for (ListItemData item : items) {
            if (item.getType() == ListItemData.Type.MARKET_FILTER) {
                // Filter changes go to the presenter together with the sender, so it can tell
                // which filter row changed.
                recyclerItems.add(new RecyclerItemMarketFilter((MarketFilterListItem) item,
                        (sender, marketFilter) -> (mPresenter).onLeagueMarketFilterChanged(sender, marketFilter)));
            } else if (item.getType() == ListItemData.Type.EVENT_OUTRIGHT) {
                recyclerItems.add(new RecyclerItemOutright((EventOutrightListItem) item, mOutrightCallback));
            } else if (item.getType() == ListItemData.Type.EVENT) {
                // Event rows are created through the instantiate factory and get the shared event
                // callbacks plus this fragment.
                recyclerItems.add(RecyclerItemEvent.instantiate((EventListItem) item, mEventCallbacks, this));
            } else if (item.getType() == ListItemData.Type.EVENT_SHORT) {
                // A tap on a short event row hands that event to the presenter.
                recyclerItems.add(new RecyclerItemEventShort((EventListItemShort) item,
                        event -> mPresenter.onShortEventClicked(event)));
            } else if (item.getType() == ListItemData.Type.INPLAY) {
                recyclerItems.add(new RecyclerItemRegulatoryInPlay(() -> (mPresenter).onLiveRegulatoryLinkClicked()));
            }
        }
    }

    @Override
    public void showDefaultHeader() {
        setHeaderTitle(getString(R.string.a_z));
    }

    @Override
    public void updateDescriptionArguments(BetBrowserModel.PageDescription description) {
        // Stores the description under the same key createPresenter reads, so a recreated
        // presenter starts from it. Unlike createPresenter, this line assumes the arguments bundle
        // is non-null.
        getArguments().putSerializable("page_description_key", description);
        getNavigation().updateAzDescription(description);
    }

    @Override
    public void onCategoryClick(Category category, int position) {
        // Only reports the click and its position to the UI tracker; this method does nothing else
        // with it.
        UITrackDispatcher.IMPL.onAZCategoryItemClick(category, position);
    }

    @Override
    public void onItemsSwapped(PinnedRecyclerItem oldItem, PinnedRecyclerItem newItem) {
        // Forwards a drag swap only when both rows are categories or both are coupons. A mixed
        // pair, or any other row type, is ignored.
        if (oldItem.getType() == RecyclerItemType.CATEGORY
                && newItem.getType() == RecyclerItemType.CATEGORY) {
            mPresenter.swapCategories(((RecyclerItemCategory) oldItem).getCategory(),
                    ((RecyclerItemCategory) newItem).getCategory());
        } else if (oldItem.getType() == RecyclerItemType.COUPON
                && newItem.getType() == RecyclerItemType.COUPON) {
            mPresenter.swapCoupons(((RecyclerItemCoupon) oldItem).getCoupon(),
                    ((RecyclerItemCoupon) newItem).getCoupon());
        }
    }

    @Override
    Spannable getTabName(SportsBrowserTabs type, boolean isMatchesTabVisible) {
        int text;
        switch (type) {
            case MEV_OUTRIGHTS:
                text = R.string.outrights;
                break;
            case MEV_SPECIALS:
                text = R.string.specials;
                break;
            default:
                // The default tab takes its label from the current description's sport: a Politics
                // description shows elections, and every other sport shows matches.
                if (getCurrentDescription().dataDescription.sport == Sports.Politics) {
                    text = R.string.elections;
                } else {
                    text = R.string.matches;
                }
                break;
        }
        // Wraps the chosen string resource in a SpannableString to match the Spannable return
        // type.
        return new SpannableString(getString(text));
    }

    @Override
    public PageType getType() {
        return PageType.AZ;
    }

    @Override
    public ISportsBrowserView getIView() {
        return this;
    }

}
