/*
 * Shows one greyhound as a row of a forecast grid: a trap-number image, the name, and four
 * selection views. Each view's state comes from the entry at the same index of the data's
 * selections array. A tap on any view reports the data and that index to the listener.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.HorseRacingForecastSelectionView;
import velnedex.corp.sportsbook.core.single_event.HorseRacingForecastSelectionListener;
import velnedex.corp.sportsbook.core.single_event.data.ForecastSelectionData;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public class GreyhoundsForecastRowItem implements RecyclerItem<GreyhoundsForecastRowItem.Holder> {
    private ForecastSelectionData mSelectionData;
    private final HorseRacingForecastSelectionListener mListener;

    public GreyhoundsForecastRowItem(@Nonnull ForecastSelectionData forecastSelectionData,
                                     HorseRacingForecastSelectionListener listener) {
        mSelectionData = forecastSelectionData;
        mListener = listener;
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.GREYHOUNDS_FORECAST_ROW_ITEM;
    }

    @Override
    public String getId() {
        return mSelectionData.getId();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView parent) {
        // One handler serves all four views. indexOf finds which view was tapped by its place in
        // the holder list, so item_0 gives 0 and item_all gives 3.
        View.OnClickListener forecastSelectionListener = view -> {
            if (mListener != null) {
                int selectionIndex = holder.selections.indexOf(view);
                mListener.onSelectionItemSelected(mSelectionData, selectionIndex);
            }
        };

        Context context = holder.numberImg.getContext();
        // Builds a drawable name from the trap number, so number 3 gives ic_greyhound_trap_3, and
        // looks it up at runtime; getIdentifier returns 0 when no drawable has that name.
        int imageResId = context.getResources().getIdentifier("ic_greyhound_trap_" + mSelectionData.getHorseNumberAsInt(), "drawable", context.getPackageName());
        holder.numberImg.setImageResource(imageResId);
        holder.name.setText(mSelectionData.getName());
        // The selections array must have at least as many entries as there are views, four here,
        // or indexing into it fails.
        for (int i = 0; i < holder.selections.size(); ++i) {
            HorseRacingForecastSelectionView selectionView = holder.selections.get(i);
            selectionView.setState(mSelectionData.getSelections()[i]);
            selectionView.setOnClickListener(forecastSelectionListener);
        }
    }

    public static class Holder extends TypedViewHolder {
        private final ImageView numberImg;
        private final TextView name;
        private final List<HorseRacingForecastSelectionView> selections;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            numberImg = itemView.findViewById(R.id.number);
            name = itemView.findViewById(R.id.name);

            // The order of this list fixes the index reported on a tap and the array entry each
            // view shows.
            List<HorseRacingForecastSelectionView> list = new ArrayList<>(4);
            list.add((HorseRacingForecastSelectionView) itemView.findViewById(R.id.item_0));
            list.add((HorseRacingForecastSelectionView) itemView.findViewById(R.id.item_1));
            list.add((HorseRacingForecastSelectionView) itemView.findViewById(R.id.item_2));
            list.add((HorseRacingForecastSelectionView) itemView.findViewById(R.id.item_all));
            selections = list;
        }
    }
}
