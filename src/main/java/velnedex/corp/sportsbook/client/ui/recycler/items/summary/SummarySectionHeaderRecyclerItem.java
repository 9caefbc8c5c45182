/*
 * Base for the summary section headers: it holds a title string and writes it into the holder's
 * header_title view on every bind. Subclasses only choose the view type.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.summary;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.client.ui.recycler.items.TypedViewHolder;

/**
 * Bet details summary view
 */
public abstract class SummarySectionHeaderRecyclerItem implements RecyclerItem<SummarySectionHeaderRecyclerItem.Holder> {

    private final String mTitle;

    public SummarySectionHeaderRecyclerItem(String title) {
        mTitle = title;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recyclerView) {
        holder.mTitleView.setText(mTitle);
    }

    @Override
    public String getId() {
        // The id is the concrete class name, so two headers of the same subclass share an id
        // whatever their titles are.
        return String.valueOf(getClass().getName());
    }

    public static class Holder extends TypedViewHolder {

        /**
         * Looked up once per holder and reused on every bind.
         */
        final TextView mTitleView;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            mTitleView = (TextView) itemView.findViewById(R.id.header_title);
        }
    }
}
