/*
 * Header row for the horse racing forecast grid, which shows its third column only for a tricast.
 * Its id is the class name, so the list treats any two instances as the same item.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;

public class HorseRacingForecastHeaderRowItem implements RecyclerItem<HorseRacingForecastHeaderRowItem.Holder> {

    private final boolean mTricast;

    public HorseRacingForecastHeaderRowItem(boolean isTricast) {
        mTricast = isTricast;
    }

    @Override
    public String getId() {
        return getClass().getName();
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.HORSE_RACING_FORECAST_HEADER_ROW_ITEM;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recyclerView) {
        // GONE rather than INVISIBLE lets the other columns take up the third column's space when
        // the bet is not a tricast.
        holder.thirdItem.setVisibility(mTricast ? View.VISIBLE : View.GONE);
    }
    
    public static class Holder extends TypedViewHolder {

        final TextView thirdItem;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            // The third column is the view with id item_2.
            thirdItem = itemView.findViewById(R.id.item_2);
        }
    }
}
