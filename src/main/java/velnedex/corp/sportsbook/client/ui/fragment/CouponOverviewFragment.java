/*
 * The A-Z bet browser page. Its presenter is built from a PageDescription stored in the fragment
 * arguments, and new descriptions are written back to the same key, so a recreated fragment starts
 * from the latest one. showListItems turns the presenter's list data into recycler items, choosing
 * the class by item type and wiring each item's callbacks back to the presenter or the shared
 * event and outright callbacks. Tab selection and pinned-item swaps are ignored on this page.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.os.Bundle;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.recycler.items.PinnedRecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemLeagueHeader;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemMarketFilter;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemOutright;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemRegulatoryInPlay;
import velnedex.corp.sportsbook.client.ui.recycler.items.event.RecyclerItemEvent;
import velnedex.corp.sportsbook.client.ui.recycler.items.event.RecyclerItemEventShort;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.UpdateAnimation;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.ISportsBrowserView;
import velnedex.corp.sportsbook.core.bet_browser.sports.CouponOverviewMainPresenter;
import velnedex.corp.sportsbook.core.bet_browser.sports.SportsBrowserTabs;
import velnedex.corp.sportsbook.core.data.EventListItem;
import velnedex.corp.sportsbook.core.data.EventListItemShort;
import velnedex.corp.sportsbook.core.data.EventOutrightListItem;
import velnedex.corp.sportsbook.core.data.LeagueHeaderMevListItem;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.data.MarketFilterListItem;
import velnedex.corp.sportsbook.core.navigation.PageType;

import java.util.ArrayList;
import java.util.List;

public class CouponOverviewFragment extends AbstractBetBrowserFragment<CouponOverviewMainPresenter>
{

	@Override
	public void showDefaultHeader()
	{
		setHeaderTitle(getString(R.string.a_z));
	}

	@Override
	protected CouponOverviewMainPresenter createPresenter(IClientContext clientContext)
	{
		Bundle arguments = getArguments();
		// If there are no arguments, the presenter is created with a null description.
		BetBrowserModel.PageDescription description = arguments != null ? (BetBrowserModel.PageDescription) arguments.getSerializable("page_description_key") : null;
		return new CouponOverviewMainPresenter(clientContext, description);
	}

	@Override
	public void updateDescriptionArguments(BetBrowserModel.PageDescription betPagePresenterModel)
	{
		Bundle arguments = getArguments();
		// Assumes arguments exist. Writing under the key createPresenter reads keeps state across
		// recreation; navigation is then told about the new description.
		arguments.putSerializable("page_description_key", betPagePresenterModel);
		getNavigation().updateAzDescription(betPagePresenterModel);
	}

	@Override
	public void onCategoryClick(Category c, int pos)
	{
		// Only reports the click and its position to tracking; navigation is not done here.
		UITrackDispatcher.IMPL.onAZCategoryItemClick(c, pos);
	}

	@Override
	public void resetDescription(BetBrowserModel.PageDescription description)
	{
		mPresenter.resetDescription(description);
	}

	@Override
	public void showListItems(List<ListItemData> itemData, UpdateAnimation updateAnimation)
	{
		// A raw list is used because it holds recycler items of several unrelated classes.
		List itemList = new ArrayList<>();
		for (ListItemData data : itemData)
		{
			// Order follows the input. Any data whose type matches none of these branches is
			// dropped from the list.
			if (data.getType() == ListItemData.Type.LEAGUE_HEADER_MEV)
			{
				// League headers get no callback here.
				itemList.add(new RecyclerItemLeagueHeader((LeagueHeaderMevListItem) data, null));
			}
			else if (data.getType() == ListItemData.Type.MARKET_FILTER)
			{
				itemList.add(new RecyclerItemMarketFilter((MarketFilterListItem) data, (league,filter) -> mPresenter.onLeagueMarketFilterChanged(league, filter)));
			}
			else if (data.getType() == ListItemData.Type.EVENT_OUTRIGHT)
			{
				itemList.add(new RecyclerItemOutright((EventOutrightListItem) data, this.mOutrightCallback));
			}
			else if (data.getType() == ListItemData.Type.EVENT)
			{
				itemList.add(RecyclerItemEvent.instantiate((EventListItem) data, mEventCallbacks, this));
			}
			else if (data.getType() == ListItemData.Type.EVENT_SHORT)
			{
				itemList.add(new RecyclerItemEventShort((EventListItemShort) data, event-> mPresenter.onShortEventClicked(event)));
			}
			else if (data.getType() == ListItemData.Type.INPLAY)
			{
				itemList.add(new RecyclerItemRegulatoryInPlay(()-> mPresenter.onLiveRegulatoryLinkClicked()));
			}
		}
		// All items are replaced in one update, using the animation the presenter chose.
		mRecycler.updateItems(itemList, updateAnimation);
	}

	@Override
	public void onTabSelected(SportsBrowserTabs item)
	{
	}

	@Override
	public void onItemsSwapped(PinnedRecyclerItem oldSelectedItem, PinnedRecyclerItem currentSelectedItem)
	{
	}

	@Override
	public PageType getType()
	{
		return PageType.AZ;
	}

	@Override
	public ISportsBrowserView getIView()
	{
		return this;
	}
}
