/*
 * Binds a header row that shows the best each-way condition, filled in from the item's odds and
 * places strings, and hides the row's text view when either is missing.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.single_event.data.HorseRacingEwHeaderListItem;

public class RecyclerItemHorseRacingEwHeader extends AbstractRecyclerItem<HorseRacingEwHeaderListItem, RecyclerItemHorseRacingEwHeader.Holder> {
    static class Holder extends TypedViewHolder {
        final TextView header;

        public Holder(View v, RecyclerItemType type) {
            super(v, type);
            header = v.findViewById(R.id.list_ew_header_text);
        }

        /**
         * Fills the {odds} and {places} placeholders of the string resource: with odds "1/4" and
         * places "3", both markers become those values. A null or empty value in either clears the
         * text and sets the view to GONE.
         */
        void updateHeader(String odds, String places) {
            if (!Strings.isNullOrEmpty(odds) && !Strings.isNullOrEmpty(places)) {
                String fullString = header.getResources().getString(R.string.horse_racing_best_each_way_condition).replace("{odds}", odds).replace("{places}", places);
                header.setText(fullString);
                header.setVisibility(View.VISIBLE);
            } else {
                header.setText("");
                header.setVisibility(View.GONE);
            }
        }
    }

    public RecyclerItemHorseRacingEwHeader(HorseRacingEwHeaderListItem data) {
        super(data);
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.HORSE_RACING_EW_HEADER_ITEM;
    }

    @Override
    public String getId() {
        // The class name is the id, shared by every instance.
        return getClass().getName();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recyclerView) {
        HorseRacingEwHeaderListItem data = getData();
        holder.updateHeader(data.getOdds(), data.getPlaces());
    }
}
