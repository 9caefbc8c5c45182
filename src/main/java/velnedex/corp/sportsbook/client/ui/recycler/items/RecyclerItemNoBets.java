/*
 * Shows an empty-state message in the bets list, with a title and subtitle given at construction;
 * binding copies both strings into the holder's two text views.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;

public class RecyclerItemNoBets implements RecyclerItem<RecyclerItemNoBets.Holder> {
    private String mTitle, mSubtitle;

    public RecyclerItemNoBets(String title, String subtitle) {
        mTitle = title;
        mSubtitle = subtitle;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView parent) {
        holder.title.setText(mTitle);
        holder.subtitle.setText(mSubtitle);
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.MY_BET_NO_BETS;
    }

    @Override
    public String getId() {
        // The id is a fixed string, so every instance has the same id whatever text it shows.
        return "NO_BETS_ITEM";
    }

    static class Holder extends TypedViewHolder {
        private TextView title, subtitle;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);

            title = (TextView) itemView.findViewById(R.id.my_dashboard_empty_title);
            subtitle = (TextView) itemView.findViewById(R.id.my_dashboard_empty_subtitle);
        }
    }
}
