/*
 * A header row that binds a group of radio buttons to meeting filters. Each map entry gives a
 * filter and whether its button is enabled. The button for the selected filter is checked, and a
 * click on a button sends its filter to the Listener.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ResourceIdHolder;
import velnedex.corp.sportsbook.client.ui.view.animation.AnimatedRadioGroup;
import velnedex.corp.sportsbook.client.ui.view.animation.FilterAnimatedRadioButton;
import velnedex.corp.sportsbook.core.HeaderFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecyclerHorseRacingFilterItem implements RecyclerItem<RecyclerHorseRacingFilterItem.Holder> {

    private final String mId;
    private final Listener mListener;
    private Map<? extends HeaderFilter, Boolean> mMeetingsFilters;
    private HeaderFilter mSelectedMeetingsFilter;

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.HORSE_RACING_FILTER_ITEM;
    }

    public RecyclerHorseRacingFilterItem(String id, Map<? extends HeaderFilter, Boolean> meetingsFilters, HeaderFilter selectedMeetingsFilter, Listener listener) {
        mId = id;
        mMeetingsFilters = meetingsFilters;
        mSelectedMeetingsFilter = selectedMeetingsFilter;
        mListener = listener;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recyclerView) {
        // Binding happens only when the layout has exactly one button per filter; with, say, 3
        // filters and 4 buttons nothing is bound and the buttons keep their previous state.
        if (mMeetingsFilters.size() == holder.filterContainer.getChildCount()) {
            // Button i gets the i-th key in the map's iteration order, so the order of buttons on
            // screen follows that order.
            List<HeaderFilter> filterValues = new ArrayList<>(mMeetingsFilters.keySet());
            for (int i = 0; i < mMeetingsFilters.size(); i++) {
                HeaderFilter filter = filterValues.get(i);
                Boolean enabled = mMeetingsFilters.get(filter);
                // A filter with no value, or a null value, is shown disabled rather than failing
                // on unboxing.
                if (enabled == null){
                    enabled = false;
                }
                FilterAnimatedRadioButton radioButton = ((FilterAnimatedRadioButton) holder.filterContainer.getChildAt(i));
                radioButton.setOnClickListener(v-> mListener.onHomeMeetingsFilterClicked(filter));
                // The filter is cast to Enum to look up its label, so each filter must be an enum
                // constant or the cast throws ClassCastException.
                radioButton.setText(ResourceIdHolder.stringFromEnum((Enum) filter, recyclerView.getContext()));
                // Compared by identity, which matches here only when the selected filter is the
                // same constant instance.
                radioButton.setChecked(filter == mSelectedMeetingsFilter);
                radioButton.setEnabled(enabled);
            }
        }
    }

    public interface Listener{
        void onHomeMeetingsFilterClicked(HeaderFilter filter);
    }

    static class Holder extends TypedViewHolder {
        AnimatedRadioGroup filterContainer;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            filterContainer = ((AnimatedRadioGroup) itemView.findViewById(R.id.horse_filter_radio_group));
        }
    }
}
