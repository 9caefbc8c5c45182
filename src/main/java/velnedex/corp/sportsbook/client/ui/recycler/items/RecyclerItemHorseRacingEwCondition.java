/*
 * Binds a list row that shows sort-order choices and, when the market has each-way terms, a line
 * built from the each-way odds and place count. The row registers itself as the sort-order
 * container's popup listener. A sort choice therefore goes from the container into
 * onPopupItemSelect and then to the Listener given at construction.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.MarketSortOrderContainer;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.MarketSortOrder;
import velnedex.corp.sportsbook.core.bet_browser.PopupPresenter;
import velnedex.corp.sportsbook.core.single_event.data.HorseRacingEwItemData;

public class RecyclerItemHorseRacingEwCondition extends AbstractRecyclerItem<HorseRacingEwItemData, RecyclerItemHorseRacingEwCondition.Holder> implements PopupPresenter.OnItemSelectListener<MarketSortOrder> {

    static class Holder extends TypedViewHolder {
        final TextView places;
        final MarketSortOrderContainer sortOrderContainer;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            places = itemView.findViewById(R.id.list_header_ew_condition_details);
            sortOrderContainer = itemView.findViewById(R.id.list_header_sorting_container);
        }
    }

    public interface Listener {
        void onMarketSortOrderChanged(MarketSortOrder order);
    }

    /**
     * May be null; in that case sort choices are ignored rather than forwarded.
     */
    private final Listener mListener;

    public RecyclerItemHorseRacingEwCondition(HorseRacingEwItemData data, Listener listener) {
        super(data);
        mListener = listener;
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.HORSE_RACING_EW_CONDITION_ITEM;
    }

    /**
     * Returns the class name, so every instance of this row reports the same id.
     */
    @Override
    public String getId() {
        return getClass().getName();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recyclerView) {
        HorseRacingEwItemData data = getData();

        // Refreshed on every bind because a recycled holder may still carry another row's sort
        // state; registering this item as the popup listener routes choices back through
        // onPopupItemSelect.
        holder.sortOrderContainer.update(data.getSortOrders(), data.getSelectedSortOrder());
        holder.sortOrderContainer.setPopupListener(this);

        // Both stay null when there is no market or no each-way terms, which sends the bind into
        // the hidden branch below.
        String odds = null;
        String places = null;
        if (data.getMarket() != null && data.getMarket().getEachWay() != null) {
            Market.EachWay ew = data.getMarket().getEachWay();
            odds = (ew == null ? "" : ew.odds);
            places = (ew == null ? "" : String.valueOf(ew.place));
        }
        // Needs both parts: odds "1/5" and place 3 replace {odds} and {places} in the template
        // with "1/5" and "3". Otherwise the text is cleared and the view is set to GONE, so a
        // recycled holder shows nothing stale.
        if (!Strings.isNullOrEmpty(odds) && !Strings.isNullOrEmpty(places)) {
            String fullString = holder.places.getResources().getString(R.string.horse_racing_best_each_way_condition).replace("{odds}", odds).replace("{places}", places);
            holder.places.setText(fullString);
            holder.places.setVisibility(View.VISIBLE);
        } else {
            holder.places.setText("");
            holder.places.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPopupItemSelect(MarketSortOrder checkedItem) {
        if (mListener != null) {
            mListener.onMarketSortOrderChanged(checkedItem);
        }
    }
}
