/*
 * A row that shows one race's start time and racetrack name, taken from its
 * AnimalRacingAllRacesItemData. A click on the row passes that data's Event to the Listener given
 * at construction.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.single_event.data.AnimalRacingAllRacesItemData;

public class RecyclerAnimalRacingAllRacesItem extends AbstractRecyclerItem<AnimalRacingAllRacesItemData, RecyclerAnimalRacingAllRacesItem.Holder> {

    @Override
    public RecyclerItemType getType() {
        // Reports the HORSE_RACING_HOME_RACE_ITEM row type, which is what pairs this item with its
        // view holder.
        return RecyclerItemType.HORSE_RACING_HOME_RACE_ITEM;
    }

    private final Listener mListener;

    public interface Listener{
        void onAllRaceItemClicked(Event event);
    }

    public RecyclerAnimalRacingAllRacesItem(AnimalRacingAllRacesItemData itemData, Listener listener) {
        super(itemData);
        mListener = listener;
    }


    @Override
    public void onBindViewHolder(Holder holder, final int position, RecyclerView recyclerView) {
        // The lambda calls getData() when the click happens, so it reports whatever event the item
        // holds at that moment.
        holder.itemView.setOnClickListener(v-> mListener.onAllRaceItemClicked(getData().getEvent()));
        holder.mStartTime.setText(getData().getStartTime());
        holder.mRacetrackName.setText(getData().getRacetrackName());
    }

    /**
     * Looks up the two text views once, when the holder is created, so bind only sets their text.
     */
    static class Holder extends TypedViewHolder {
        final TextView mStartTime;
        final TextView mRacetrackName;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            mStartTime = (TextView) itemView.findViewById(R.id.horse_racing_race_time);
            mRacetrackName = (TextView) itemView.findViewById(R.id.horse_racing_race_racetrack_name);
        }
    }
}
