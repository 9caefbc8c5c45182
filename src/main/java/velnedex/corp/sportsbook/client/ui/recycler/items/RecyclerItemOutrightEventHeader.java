/*
 * Shows the header row of an outright event and supplies the Holder whose bind the outright row
 * reuses for its own header. onBindViewHolder calls Holder.bind without a dropdown listener, then
 * applies the item's flags: it may hide the each-way subtitle, shows or hides the expand arrow
 * from the data, and chooses a bold or regular title font. The title and the expand arrow both
 * report to Listener with the bound item. Holder.bind fills the title, a start time or "started"
 * label, the each-way condition, and shows the dropdown arrow only when there is more than one
 * outright.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.data.OutrightEventHeaderListItem;

import java.util.Collection;

public class RecyclerItemOutrightEventHeader extends AbstractRecyclerItem<OutrightEventHeaderListItem, RecyclerItemOutrightEventHeader.Holder>
{
    /**
     * Listener is held strongly and called without a null check, so it must be non-null when a
     * click arrives.
     */
    private final Listener mListener;
    private boolean showStartTime = true;
    private boolean showEW = true;
    private boolean boldTitle;

    public RecyclerItemOutrightEventHeader(OutrightEventHeaderListItem item, Listener listener)
    {
        super(item);
        mListener = listener;
    }

    public void setShowStartTime(boolean value)
    {
        showStartTime = value;
    }

    public void setBoldTitle(boolean title)
    {
        boldTitle = title;
    }

    public void setShowEW(boolean showEW)
    {
        this.showEW = showEW;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recyclerView)
    {
        // Passing null means that, with several outrights, the dropdown arrow shows but bind
        // attaches no click to it; the title click set by bind is replaced a few lines below.
        holder.bind(getData().getEvent(), getData().getOutrights(), showStartTime, null);

        // Only ever hides the subtitle; when showEW is true the visibility bind chose is kept.
        if (!showEW)
        {
            holder.subtitle.setVisibility(View.GONE);
        }

        // Holder.bind always hides the expand arrow first, so this line is what makes it visible
        // for items that ask for it.
        holder.expandArrow.setVisibility(getData().isShowExpandArrow() ? View.VISIBLE : View.GONE);
        holder.expandArrow.setText(getData().isExpanded() ? R.string.gs_icon_arrow04 : R.string.gs_icon_arrow01);
        holder.expandArrow.setOnClickListener((v) -> mListener.onOutrightEventExpandClicked(getData()));
        // Set after bind, so this expand handler overrides whatever title click bind installed.
        holder.title.setOnClickListener((v) -> mListener.onOutrightEventExpandClicked(getData()));

        Context context = holder.itemView.getContext();
        holder.title.setTypeface(boldTitle ? Brand.getFontStyle().getBoldFont(context) : Brand.getFontStyle().getRegularFont(context));
    }

    @Override
    public RecyclerItemType getType()
    {
        return RecyclerItemType.OUTRIGHT_EVENT_HEADER;
    }

    @Override
    public String getId()
    {
        // Appends the type to the base id, keeping this header's id apart from another item type
        // built with the same base id.
        return super.getId() + getType();
    }

    /**
     * Extends the market filter holder, which supplies the title, startTime, subtitle and arrow
     * views used in bind.
     */
    static class Holder extends RecyclerItemMarketFilterNoResults.Holder
    {
        TextView expandArrow;

        public Holder(View v, RecyclerItemType type)
        {
            super(v, type);
            expandArrow = (TextView) v.findViewById(R.id.market_filter_expand_arrow);
        }

        public void bind(Event event, Collection<Event> events, boolean showStartTime, View.OnClickListener listener)
        {
            // Hidden by default so rows that reuse this bind, such as the outright row, never show
            // an expand arrow.
            expandArrow.setVisibility(View.GONE);

            title.setText(event.getShortName());

            startTime.setVisibility(showStartTime ? View.VISIBLE : View.GONE);
            if (showStartTime) {
                // Both branches set text and colour, because a recycled view could otherwise keep
                // the in-play colour of an earlier event.
                if (event.inPlayReal()) {
                    startTime.setText(startTime.getResources().getString(R.string.scoreboard_started));
                    startTime.setTextColor(ContextCompat.getColor(startTime.getContext(), R.color.mev_scoreboard_inplay));
                } else {
                    startTime.setText(event.getStartTimeAsString());
                    startTime.setTextColor(ContextCompat.getColor(startTime.getContext(), R.color.betbrowser_marketfilter_text_color));
                }
            }

            Market market = event.getFirstMarket();

            subtitle.setVisibility((market != null && market.getEachWay() != null) ? View.VISIBLE : View.GONE);
            // The visibility test doubles as the null check for market and its each-way data used
            // on the next line.
            if (subtitle.getVisibility() == View.VISIBLE)
            {
                // Replaces the {odds} and {places} placeholders in the localised template with the
                // market's each-way odds and place values.
                String eachWayTxt = itemView.getContext().getString(R.string.horse_racing_best_each_way_condition).replace("{odds}", market.getEachWay().odds).replace("{places}", market.getEachWay().place);
                subtitle.setText(eachWayTxt);
            }

            // With one outright there is nothing to switch to, so arrow and title listeners are
            // cleared, also removing handlers left by a recycled view.
            if (events.size() > 1)
            {
                arrow.setVisibility(View.VISIBLE);
                arrow.setOnClickListener(listener);
                title.setOnClickListener(listener);
            }
            else
            {
                arrow.setVisibility(View.GONE);
                arrow.setOnClickListener(null);
                title.setOnClickListener(null);
            }
        }
    }

    public interface Listener
    {
        void onOutrightEventExpandClicked(OutrightEventHeaderListItem item);
    }
}
