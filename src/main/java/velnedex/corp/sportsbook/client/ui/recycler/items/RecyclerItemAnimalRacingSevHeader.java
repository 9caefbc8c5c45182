/*
 * Binds the header row of an animal racing event list; its single label shows one of two
 * abbreviation strings, picked by the event's sport.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.data.Sports;

public class RecyclerItemAnimalRacingSevHeader implements RecyclerItem<RecyclerItemAnimalRacingSevHeader.Holder> {

    private final Event mEvent;

    public RecyclerItemAnimalRacingSevHeader(Event event) {
        mEvent = event;
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.ANIMAL_RACING_SEV_LIST_HEADER_ITEM;
    }

    @Override
    public String getId() {
        // Every instance returns its class name, so any two of these headers count as the same
        // item by id.
        return this.getClass().getName();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recyclerView) {
        // Every sport other than HorseRacing falls to the greyhounds string.
        holder.horseTitle.setText(mEvent.getSport() == Sports.HorseRacing ? R.string.horse_racing_horse_information_abbreviation : R.string.greyhounds_information_abbreviation);
    }

    static class Holder extends TypedViewHolder {
        private final TextView horseTitle;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);

            horseTitle = itemView.findViewById(R.id.hr_sev_header_horse);
        }
    }
}
