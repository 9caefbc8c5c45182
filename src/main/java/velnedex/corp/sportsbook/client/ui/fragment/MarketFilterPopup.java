package velnedex.corp.sportsbook.client.ui.fragment;

import android.view.ViewGroup;

import com.google.gson.Gson;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.MarketFilter;
import velnedex.corp.sportsbook.core.bet_browser.IMarketFilterPopup;
import velnedex.corp.sportsbook.core.bet_browser.MarketFilterPopupPresenter;

/**
 * The filter list and the current selection arrive as JSON strings under "all_filter" and
 * "selected_filter". They are parsed with Gson each time they are read.
 */
public class MarketFilterPopup extends Popup<MarketFilterPopupPresenter, IMarketFilterPopup, MarketFilter> implements IMarketFilterPopup {
    @Override
    protected MarketFilterPopupPresenter createPresenter(IClientContext clientContext) {
        return new MarketFilterPopupPresenter(clientContext, readItemsFromArgs(), readSelectedItemFromArgs());
    }

    @Override
    MarketFilter readSelectedItemFromArgs() {
        // Requires an arguments bundle. If "selected_filter" is missing, Gson returns null for the
        // selection.
        return new Gson().fromJson(getArguments().getString("selected_filter"), MarketFilter.class);
    }

    @Override
    MarketFilter[] readItemsFromArgs() {
        return new Gson().fromJson(getArguments().getString("all_filter"), MarketFilter[].class);
    }

    @Override
    ViewGroup createItemView(ViewGroup parent, MarketFilter item, int position) {
        final int textSize = parent.getContext().getResources().getDimensionPixelSize(R.dimen.text_market_filter_popup);
        return createDefaultItemView(parent, item, item.getName(), textSize, 0, position);
    }

    @Override
    protected IMarketFilterPopup getIView() {
        return this;
    }
}
