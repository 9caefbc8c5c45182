/*
 * Shows a home widget title. The item holds the text and an id, and each bind writes the text into
 * the holder's TextView.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;

public class RecyclerItemHomeWidgetTitle implements RecyclerItem<RecyclerItemHomeWidgetTitle.Holder> {
    private final String mTitle;
    private final String mId;

    public RecyclerItemHomeWidgetTitle(@NonNull String title, @NonNull String id) {
        mTitle = title;
        mId = id;
    }

    @Override
    public void onBindViewHolder(Holder holder, int index, RecyclerView recyclerView) {
        holder.textView.setText(mTitle);
        // Only "top_coupons_title" and "top_events_title" give the view a fixed resource id. For
        // any other id the switch sets nothing, so the view keeps whatever id it already had.
        switch (getId()) {
            case "top_coupons_title":
                holder.textView.setId(R.id.lobby_sports_top_coupons_title);
                break;
            case "top_events_title":
                holder.textView.setId(R.id.lobby_sports_top_events_title);
                break;
        }
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.HOME_WIDGETS_EVENTS_TITLE;
    }

    @Override
    public String getId() {
        return mId;
    }

    static class Holder extends TypedViewHolder {
        final TextView textView;

        public Holder(@NonNull View itemView, RecyclerItemType type) {
            super(itemView, type);
            // The row's root view must itself be a TextView, or this cast throws
            // ClassCastException.
            textView = (TextView) itemView;
        }
    }
}
