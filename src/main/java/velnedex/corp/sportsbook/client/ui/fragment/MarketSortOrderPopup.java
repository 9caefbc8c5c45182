package velnedex.corp.sportsbook.client.ui.fragment;

import android.view.ViewGroup;

import com.google.gson.Gson;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ResourceIdHolder;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.MarketSortOrder;
import velnedex.corp.sportsbook.core.bet_browser.IMarketSortOrderPopup;
import velnedex.corp.sportsbook.core.bet_browser.MarketSortOrderPopupPresenter;

/**
 * Uses the same argument keys and JSON format as MarketFilterPopup, but with MarketSortOrder
 * values.
 */
public class MarketSortOrderPopup extends Popup<MarketSortOrderPopupPresenter, IMarketSortOrderPopup, MarketSortOrder> implements IMarketSortOrderPopup {
    @Override
    protected MarketSortOrderPopupPresenter createPresenter(IClientContext clientContext) {
        return new MarketSortOrderPopupPresenter(ClientContext.getInstance(), readItemsFromArgs(), readSelectedItemFromArgs());
    }

    @Override
    MarketSortOrder readSelectedItemFromArgs() {
        return new Gson().fromJson(getArguments().getString("selected_filter"), MarketSortOrder.class);
    }

    @Override
    MarketSortOrder[] readItemsFromArgs() {
        return new Gson().fromJson(getArguments().getString("all_filter"), MarketSortOrder[].class);
    }

    @Override
    ViewGroup createItemView(ViewGroup parent, MarketSortOrder item, int position) {
        final int textSize = parent.getContext().getResources().getDimensionPixelSize(R.dimen.text_market_filter_popup);
        // The label is resolved from app resources through ResourceIdHolder, not taken from a name
        // on the item, so each sort order needs a matching resource.
        return createDefaultItemView(parent, item, ResourceIdHolder.stringFromEnum(item, parent.getContext()), textSize, 0, position);
    }

    @Override
    protected IMarketSortOrderPopup getIView() {
        return this;
    }
}
