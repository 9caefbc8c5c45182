/*
 * Screen for reordering and pinning the markets of a single event. Markets from the presenter
 * become pinned-market rows in a recycler with drag support. Drag swaps, pin and unpin taps and
 * the Done button all go back to the presenter, and pin changes are also reported to the UI
 * tracker with the tracking data taken from the arguments. The recycler is created in
 * onViewCreated, attached for navigation between onStart and onStop, and released in
 * onDestroyView, so showMarkets and the row callbacks rely on onViewCreated having run.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerImpl;
import velnedex.corp.sportsbook.client.ui.recycler.helper.DragPinnedItemsTouchCallback;
import velnedex.corp.sportsbook.client.ui.recycler.items.PinnedRecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemPinnedMarket;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.single_event.IMarketsPinningView;
import velnedex.corp.sportsbook.core.single_event.MarketsPinningPresenter;
import velnedex.corp.sportsbook.core.single_event.data.SingleEventTrackingData;

import java.util.ArrayList;
import java.util.List;

public class MarketsPinningFragment extends SportsbookAbstractFragment<MarketsPinningPresenter, IMarketsPinningView>
        implements IMarketsPinningView, RecyclerImpl.SwapListener, RecyclerItemPinnedMarket.Callback {
    private RecyclerImpl mRecycler;
    /**
     * Read from the arguments under tracker_data_key and passed unchanged to every pin and unpin
     * tracker call.
     */
    private SingleEventTrackingData trackingData;

    @Override
    public PageType getType() {
        return PageType.MARKETS_PINNING;
    }

    @Override
    protected MarketsPinningPresenter createPresenter(IClientContext clientContext) {
        return new MarketsPinningPresenter(clientContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_markets_pinning, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        trackingData = (SingleEventTrackingData) getSerializable("tracker_data_key");
        mRecycler = new RecyclerImpl((RecyclerView) view.findViewById(R.id.markets_pinning_recycler));
        // The touch callback wraps the recycler to drive dragging. The swap listener set below is
        // what routes finished drags to onItemsSwapped.
        DragPinnedItemsTouchCallback touchCallback = new DragPinnedItemsTouchCallback(mRecycler);
        mRecycler.attachItemTouchHelper(touchCallback);
        mRecycler.setSwapListener(this);
        // The close button has no branch in onViewClick here, so only the base class can act on
        // it; Done is handled below.
        view.findViewById(R.id.button_close).setOnClickListener(this);
        view.findViewById(R.id.markets_pinning_done).setOnClickListener(this);
    }

    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        // The base class sees every click first, including Done, before the presenter is told.
        if (view.getId() == R.id.markets_pinning_done) {
            mPresenter.onDoneClicked();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attach and detach are paired across onStart and onStop, so the recycler is registered
        // for navigation only while the fragment is started.
        attachRecyclerForNavigation(mRecycler);
    }

    @Override
    public void onStop() {
        super.onStop();
        detachRecyclerForNavigation(mRecycler);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRecycler.onDestroy();
        // Clears the swap listener after releasing the recycler, so the recycler no longer holds a
        // reference back to this fragment.
        mRecycler.setSwapListener(null);
    }

    @Override
    public boolean onActivityBackPressed() {
        // Lets the base class act on back first, then always reports the press as consumed so the
        // host does not handle it as well.
        super.onActivityBackPressed();
        return true;
    }

    @Override
    public void showMarkets(List<Market> markets) {
        // Rebuilds every row on each call, and each row gets this fragment as its callback for
        // pinned state, dragging and pin toggles.
        List<RecyclerItem> items = new ArrayList<>();
        for (Market market : markets) {
            items.add(new RecyclerItemPinnedMarket(market, this));
        }
        mRecycler.updateItems(items);
    }

    @Override
    public boolean isMarketPinned(Market market) {
        // Pinned state is looked up by the market's type, not by the market object itself.
        return mPresenter.isMarketPinned(market.getType());
    }

    @Override
    public void onItemsSwapped(PinnedRecyclerItem oldItem, PinnedRecyclerItem newItem) {
        // The casts rely on every row being a RecyclerItemPinnedMarket, which holds because
        // showMarkets creates only that kind.
        mPresenter.swapPinnedMarkets(((RecyclerItemPinnedMarket) oldItem).getMarket(), ((RecyclerItemPinnedMarket) newItem).getMarket());
    }

    @Override
    public void startDragging(PinnedRecyclerItem.Holder holder) {
        mRecycler.startDragging(holder);
    }

    @Override
    public void onItemPinned(PinnedRecyclerItem item) {
        Market market = ((RecyclerItemPinnedMarket) item).getMarket();
        // Pin and unpin use the same presenter call, told apart by the boolean, which also goes to
        // the tracker together with the market name.
        mPresenter.onPinnedIconClicked(market, true);
        UITrackDispatcher.IMPL.onSEVPinnedUnpinIconClick(trackingData, market.getName(), true);
    }

    @Override
    public void onItemUnpinned(PinnedRecyclerItem item) {
        Market market = ((RecyclerItemPinnedMarket) item).getMarket();
        mPresenter.onPinnedIconClicked(market, false);
        UITrackDispatcher.IMPL.onSEVPinnedUnpinIconClick(trackingData, market.getName(), false);
    }

    @Override
    protected IMarketsPinningView getIView() {
        return this;
    }

    @Override
    public boolean isLoginRequired() {
        return true;
    }
}
