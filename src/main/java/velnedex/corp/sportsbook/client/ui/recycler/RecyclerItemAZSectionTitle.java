/*
 * Row model for an alphabetical section title. It carries an id and a title, and binding writes
 * the title into the holder's text view. getType returns AZ_SECTION_TITLE, which selects this
 * row's view type, and the holder looks up its three views once, when it is constructed.
 */
package velnedex.corp.sportsbook.client.ui.recycler;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.client.ui.recycler.items.TypedViewHolder;

public class RecyclerItemAZSectionTitle<H extends RecyclerItemAZSectionTitle.Holder> implements RecyclerItem<H>
{
    private final String mId;
    /**
     * Defaults to empty so binding before setTitle shows a blank title rather than failing.
     */
    private String mTitle = "";

    public RecyclerItemAZSectionTitle(String id)
    {
        mId = id;
    }

    /**
     * Returns this so creation and the title can be chained.
     */
    public RecyclerItemAZSectionTitle<H> setTitle(String title)
    {
        mTitle = title;
        return this;
    }

    /**
     * Only the title is written; the collapse and pin icons keep whatever state the layout or
     * other code gave them.
     */
    @Override public void onBindViewHolder(H holder, int position, RecyclerView recyclerView)
    {
        holder.title.setText(mTitle);

    }

    @Override public RecyclerItemType getType()
    {
        return RecyclerItemType.AZ_SECTION_TITLE;
    }

    @Override public String getId()
    {
        return mId;
    }

    /**
     * Looks up its views once per holder so binding avoids repeated findViewById calls; an id
     * missing from the inflated layout leaves that field null.
     */
    public static class Holder extends TypedViewHolder
    {
        public final TextView title;
        public final TextView collapseIcon;
        public final TextView pinIcon;

        public Holder(View itemView, RecyclerItemType type)
        {
            super(itemView, type);
            title = (TextView)itemView.findViewById(R.id.category_header);
            collapseIcon = (TextView)itemView.findViewById(R.id.recycler_category_header_arrow);
            pinIcon = (TextView)itemView.findViewById(R.id.recycler_category_header_pin);
        }
    }
}
