/*
 * Binds one cash-out entry from my bets to a row whose item view is the cash-out button itself,
 * forwarding taps to the listener with the entry's data.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.CashOutButton;
import velnedex.corp.sportsbook.core.data.CashOutListItemData;
import velnedex.corp.sportsbook.core.my_bets.MyBetsDataManager;

public class RecyclerItemCashOut extends AbstractRecyclerItem<CashOutListItemData, RecyclerItemCashOut.Holder> {
    private final MyBetsDataManager.CashOutClickListener mListener;

    public RecyclerItemCashOut(CashOutListItemData data, MyBetsDataManager.CashOutClickListener listener) {
        super(data);
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView parent) {
        super.onBindViewHolder(holder, position, parent);
        // The click lambda reads getData() when tapped, so it uses the item's data at that time.
        holder.cashoutButton.bindData(getData().itemData, v -> mListener.onCashOutClicked(getData().itemData.data));
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.cashoutButton.getLayoutParams();
        // The top margin is written into the existing layout params object on every bind.
        layoutParams.topMargin = holder.itemView.getResources().getDimensionPixelSize(R.dimen.padding_8);
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.CASH_OUT;
    }

    static class Holder extends TypedViewHolder {
        CashOutButton cashoutButton;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            // The cast requires the row's root view to be a CashOutButton.
            cashoutButton = (CashOutButton) itemView;
        }
    }
}
