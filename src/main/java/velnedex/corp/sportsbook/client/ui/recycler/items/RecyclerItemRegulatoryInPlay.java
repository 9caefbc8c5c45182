/*
 * Binds a fixed regulatory notice into an in-play list: a header, and a message whose link text,
 * taken from string resources, is shown as a tappable span. Tapping the link ignores the URL
 * passed back and calls the Listener's onLiveRegulatoryLinkClicked. The item carries no data, so
 * its id comes from its type.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.SpannableTextView;

public class RecyclerItemRegulatoryInPlay implements RecyclerItem<RecyclerItemRegulatoryInPlay.Holder> {

    public interface Listener {
        void onLiveRegulatoryLinkClicked();
    }

    public static class Holder extends TypedViewHolder {

        final TextView regulatoryHeader;
        final SpannableTextView regulatoryMessage;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            regulatoryHeader = (TextView) itemView.findViewById(R.id.recycler_regulatory_header);
            regulatoryMessage = (SpannableTextView) itemView.findViewById(R.id.recycler_regulatory_message);
        }
    }

    private final Listener mListener;

    public RecyclerItemRegulatoryInPlay(Listener listener) {
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recycler) {
        final String regulationMessage = holder.itemView.getResources().getString(R.string.regulatory_message);
        final String regulationHeader = holder.itemView.getResources().getString(R.string.regulatory_important_info);
        final String regulationURLName = holder.itemView.getResources().getString(R.string.regulatory_our_rules);
        // This is a colour resource id, not a resolved colour value, and setTextWithLink receives
        // it unchanged.
        final int linkColor = R.color.recycler_league_header_text;

        holder.regulatoryHeader.setText(regulationHeader);

        // The text and the link listener are set again on every bind, so a recycled holder always
        // points at this item's listener.
        holder.regulatoryMessage.setTextWithLink(
                regulationMessage,
                regulationURLName,
                linkColor
        ).setOnLinkClickListener(url -> mListener.onLiveRegulatoryLinkClicked());
        // A transparent highlight keeps the pressed link from showing a coloured background.
        holder.regulatoryMessage.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.REGULATORY_ITEM_LIVE;
    }

    @Override
    public String getId() {
        // Every instance returns the same id, its type's name.
        return getType().toString();
    }
}
