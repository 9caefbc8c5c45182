/*
 * Binds one runner row of the forecast grid: the runner number, the name and four toggle views,
 * one for each place column plus an "all" column. Each toggle takes its state from the row data's
 * selections array by position. A tap passes the row data and the tapped view's position to the
 * forecast listener.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.HorseRacingForecastSelectionView;
import velnedex.corp.sportsbook.core.single_event.HorseRacingForecastSelectionListener;
import velnedex.corp.sportsbook.core.single_event.data.ForecastSelectionData;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public class HorseRacingForecastRowItem implements RecyclerItem<HorseRacingForecastRowItem.Holder> {

    private final HorseRacingForecastSelectionListener mListener;

    private ForecastSelectionData mSelectionData;

    public HorseRacingForecastRowItem(@Nonnull ForecastSelectionData selectionData, HorseRacingForecastSelectionListener listener) {
        mSelectionData = selectionData;
        mListener = listener;
    }

    @Override
    public String getId() {
        return mSelectionData.getId();
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.HORSE_RACING_FORECAST_ROW_ITEM;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recyclerView) {

        View.OnClickListener listener = view -> {
            if (mListener != null) {
                // The index is the tapped view's position in the holder list: 0 to 2 for item_0 to
                // item_2, and 3 for item_all. A view not in the list gives -1.
                final int index = holder.selections.indexOf(view);
                mListener.onSelectionItemSelected(mSelectionData, index);
            }
        };

        holder.horseNumber.setText(mSelectionData.getHorseNumber());
        holder.name.setText(mSelectionData.getName());

        for (int i = 0; i < holder.selections.size(); i++) {
            HorseRacingForecastSelectionView view = holder.selections.get(i);
            // Assumes getSelections() holds at least four entries, one per view; entry i drives
            // view i.
            view.setState(mSelectionData.getSelections()[i]);
            view.setOnClickListener(listener);
        }
    }

    public static class Holder extends TypedViewHolder {

        private final TextView horseNumber;

        private final TextView name;

        private final List<HorseRacingForecastSelectionView> selections;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);

            horseNumber = itemView.findViewById(R.id.horse_number);
            name = itemView.findViewById(R.id.name);

            // The order of these views fixes both the index passed to onSelectionItemSelected and
            // the selections array entry each view shows.
            List<HorseRacingForecastSelectionView> tmp = new ArrayList<>(4);
            tmp.add(itemView.findViewById(R.id.item_0));
            tmp.add(itemView.findViewById(R.id.item_1));
            tmp.add(itemView.findViewById(R.id.item_2));
            tmp.add(itemView.findViewById(R.id.item_all));
            selections = tmp;
        }
    }
}
