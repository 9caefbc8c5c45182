/*
 * Row for one in-play league filter: it shows the filter name and a checkbox whose changes go to
 * the listener given at construction, and a tap anywhere on the row toggles that checkbox.
 * setFilter swaps the filter data, and the item's id comes from the filter.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.CheckBoxContainer;
import velnedex.corp.sportsbook.core.in_play.InPlayLeagueFilterPresenter;

public class RecyclerItemLeagueFilter implements RecyclerItem<RecyclerItemLeagueFilter.Holder> {

    private InPlayLeagueFilterPresenter.LeagueFilter mFilter;

    private CompoundButton.OnCheckedChangeListener mCheckBoxListener;

    public RecyclerItemLeagueFilter(InPlayLeagueFilterPresenter.LeagueFilter filter, CompoundButton.OnCheckedChangeListener checkBoxListener) {
        mFilter = filter;
        mCheckBoxListener = checkBoxListener;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recyclerView) {
        holder.title.setText(mFilter.name);
        holder.checkBoxContainer.setListener(mCheckBoxListener);
        holder.checkBoxContainer.setChecked(mFilter.isChecked);
        // Makes the whole row a tap target for the checkbox, not just the box itself.
        holder.itemView.setOnClickListener(view -> holder.checkBoxContainer.toggle());
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.IN_PLAY_LEAGUE_FILTER;
    }

    @Override
    public String getId() {
        // Taken from the filter, so replacing the filter with one of another id changes this
        // item's id.
        return mFilter.id;
    }

    /**
     * Does not rebind; the new name and checked state appear only at the next bind.
     */
    public void setFilter(InPlayLeagueFilterPresenter.LeagueFilter filter) {
        mFilter = filter;
    }

    static class Holder extends TypedViewHolder {
        final TextView title;
        final CheckBoxContainer checkBoxContainer;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            title = itemView.findViewById(R.id.league_filter_name);
            checkBoxContainer = itemView.findViewById(R.id.league_filter_check_box);
        }
    }

}
