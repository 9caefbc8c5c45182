/*
 * Shows the names of a race's non-runners as one comma-separated line; the list given at
 * construction is kept as a reference and rendered on every bind.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.bean.Participant;

import java.util.List;

/**
 * Used for displaying non-runner horses in the race.
 */
public class RecyclerItemHorseRacingSevNonRunners implements RecyclerItem<RecyclerItemHorseRacingSevNonRunners.Holder> {
    /**
     * Held by reference, so changes made to the list by its owner appear at the next bind.
     */
    private final List<Participant> mNonRunners;

    public RecyclerItemHorseRacingSevNonRunners(List<Participant> nonRunners) {
        this.mNonRunners = nonRunners;
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.HORSE_RACING_SEV_LIST_NON_RUNNERS_ITEM;
    }

    @Override
    public String getId() {
        return this.getClass().getName();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recyclerView) {
        holder.bind(mNonRunners);
    }

    static class Holder extends TypedViewHolder {
        private final TextView nonRunnersText;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            nonRunnersText = itemView.findViewById(R.id.hr_sev_non_runners);
        }

        public void bind(List<Participant> nonRunners) {
            // Cleared first because the loop appends; a recycled holder would otherwise keep the
            // previous item's names, and an empty list leaves the text blank.
            nonRunnersText.setText("");
            //separate the names with commas
            for (int i = 0; i < nonRunners.size(); i++) {
                if (i == 0) {
                    nonRunnersText.append(nonRunners.get(i).getName());
                } else {
                    // Names A, B, C become "A, B, C": only names after the first get the leading
                    // comma and space.
                    nonRunnersText.append(", "+nonRunners.get(i).getName());
                }
            }
        }
    }
}
