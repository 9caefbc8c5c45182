/*
 * Shows a text item whose description toggles between a one-line short form and an unlimited full
 * form. onBindViewHolder decides from the full description whether a toggle exists at all. The
 * holder then sets the text, icon and line limit from the data's expanded flag. A tap on the icon
 * reports the requested state to the Listener, and the row itself never changes the flag.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.single_event.data.RacingPostItemData;

public class RecyclerItemHorseRacingPost implements RecyclerItem<RecyclerItemHorseRacingPost.Holder> {

    public static final int RACING_POST_COLLAPSE_LINE_COUNT = 1;
    /**
     * Integer.MAX_VALUE lets the text use as many lines as it needs.
     */
    public static final int RACING_POST_EXPAND_LINE_COUNT = Integer.MAX_VALUE;

    public interface Listener {
        void onRacingPostToggle(boolean isExpand);
    }

    private RacingPostItemData mData;
    private final Listener mListener;

    static class Holder extends TypedViewHolder {
        private final TextView horseName;
        /**
         * Set by onBindViewHolder before each bind; true only when a full description exists.
         */
        private boolean isCollapseButtonVisible;

        private final TextView buttonFilterExpand;

        public Holder(final View v) {
            super(v, RecyclerItemType.HORSE_RACING_POST_ITEM);
            horseName = v.findViewById(R.id.racing_post_name);
            buttonFilterExpand = v.findViewById(R.id.race_post_icon_expand);
        }

        public void bind(final RacingPostItemData data) {
            if(isCollapseButtonVisible) {
                horseName.setText(data.isExpanded() ? data.getFullDescription() : data.getDescription());
                buttonFilterExpand.setVisibility(data.isExpanded() ? View.GONE : View.VISIBLE);
                buttonFilterExpand.setVisibility(View.VISIBLE);
                // The arrow icon is a string resource shown as text, and the click handler
                // compares against that same text.
                final int icon = data.isExpanded() ? R.string.gs_icon_arrow04 : R.string.gs_icon_arrow01;
                buttonFilterExpand.setText(buttonFilterExpand.getContext().getResources().getText(icon));
                horseName.setMaxLines(data.isExpanded() ? RACING_POST_EXPAND_LINE_COUNT : RACING_POST_COLLAPSE_LINE_COUNT);
                horseName.requestLayout();
            } else {
                buttonFilterExpand.setVisibility(View.GONE);
                horseName.setText(data.getDescription());
            }
        }

        public void addExpandListener(final View.OnClickListener listener) {
            buttonFilterExpand.setOnClickListener(listener);
        }
    }

    public RecyclerItemHorseRacingPost(RacingPostItemData data, Listener listener) {
        setData(data);
        mListener = listener;
    }

    public void setData(RacingPostItemData data) {
        mData = data;
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.HORSE_RACING_POST_ITEM;
    }

    @Override
    public String getId() {
        return this.getClass().getName();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recyclerView) {
        // The toggle is offered only when the full description is non-empty; otherwise only the
        // short description is shown.
        holder.isCollapseButtonVisible = !Strings.isNullOrEmpty(mData.getFullDescription());
        holder.bind(mData);
        holder.addExpandListener(v -> {
            TextView tv = ((TextView) v);
            // Infers the new state from the icon: if it currently shows gs_icon_arrow01, the text
            // is collapsed and true is sent to expand it; any other icon sends false.
            mListener.onRacingPostToggle(tv.getText().equals(v.getContext().getResources().getString(R.string.gs_icon_arrow01)));
        });
    }
}
