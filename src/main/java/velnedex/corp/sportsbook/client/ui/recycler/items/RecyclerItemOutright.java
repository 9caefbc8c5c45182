/*
 * Renders one outright event as a recycler row made of an event header, up to three selection
 * rows, a "view full market" link and a divider, all built by Holder. onBindViewHolder reads the
 * bound EventOutrightListItem, fills each selection row from the event's first market, and sends
 * header, link and selection clicks to a weakly held Callback. The header dropdown passes this
 * item to the callback as the listener, so a chosen outright comes back through
 * onSelectedOutrightChanged; that method and updateEvent replace the bound data with a new item
 * for the event while keeping the outright list and league id. Subclasses change which selections
 * appear and how empty slots look through the protected hooks.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Px;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.recycler.items.event.RecyclerItemEvent;
import velnedex.corp.sportsbook.client.ui.view.BaseTextView;
import velnedex.corp.sportsbook.client.ui.view.FontDrawable;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.bet_browser.BetContentPresenter;
import velnedex.corp.sportsbook.core.data.EventOutrightListItem;
import velnedex.corp.sportsbook.core.data.ListItemMevSelection;

import java.lang.ref.WeakReference;
import java.util.List;

import javax.annotation.Nonnull;

public class RecyclerItemOutright<H extends RecyclerItemOutright.Holder> extends AbstractRecyclerItem<EventOutrightListItem, H>
        implements BetContentPresenter.OntSelectedOutrightChangedListener, RecyclerItemUpdatableEvent
{
    /**
     * Held weakly so that this item does not keep the callback reachable; each click handler
     * checks for null and does nothing once the callback is gone.
     */
    protected final WeakReference<Callback> mCallbackRef;

    public RecyclerItemOutright(EventOutrightListItem eventOutrightListItem, Callback listener)
    {
        super(eventOutrightListItem);

        mCallbackRef = new WeakReference<>(listener);
    }

    @Override
    public void onBindViewHolder(final H holder, final int position, RecyclerView recyclerView)
    {
        super.onBindViewHolder(holder, position, recyclerView);

        // Read once per bind, and the lambdas below capture this value rather than re-reading the
        // weak reference when a click arrives.
        final Callback callback = mCallbackRef.get();
        Event event = getData().getEvent();

        holder.viewFullMarketText.setOnClickListener(v -> {
            if (callback != null) callback.onViewAllClicked(event, position);
        });

        // Passes the header title view and this item, so the chosen outright is delivered back to
        // onSelectedOutrightChanged.
        View.OnClickListener listener = v -> {
            if (callback != null) callback.onDropdownOutrightClick(event, getData().getOutrights(), getData().getLeagueId(), holder.filterHolder.title, position, RecyclerItemOutright.this);
        };

        // Start time is always shown here; the header's bind only shows the dropdown arrow and
        // attaches this listener when the item has more than one outright.
        holder.filterHolder.bind(event, getData().getOutrights(), true, listener);

        Market market = event.getFirstMarket();
        // The header bind already set the subtitle to VISIBLE or GONE; this line re-decides the
        // no-each-way case through the hook, so the marquee subclass can return INVISIBLE and keep
        // the space.
        holder.filterHolder.subtitle.setVisibility((market != null && market.getEachWay() != null) ? View.VISIBLE : getEmptySubtitleVisibility());

        ClientContext pc = ClientContext.getInstance();

        // A market with exactly one selection uses UNLIMITED display and hides the link and
        // divider below; a null market or one with several selections uses LIMITED.
        boolean isSingleSelectionState = isSingleSelectionState(market);
        ListItemMevSelection.DisplayType displayType = isSingleSelectionState ? ListItemMevSelection.DisplayType.UNLIMITED : ListItemMevSelection.DisplayType.LIMITED;

        // Every one of the MAX_SELECTIONS slots is visited on each bind so a recycled holder keeps
        // no stale row; a market with two selections fills slots 0 and 1 and gives slot 2 the
        // empty-row visibility.
        for (int index = 0; index < Holder.MAX_SELECTIONS; ++index)
        {
            RecyclerItemMEVSelection.Holder selectionHolder = holder.selectionHolders[index];

            // A null or removed market, or too few selections, sends the slot to the empty-row
            // branch; getSelections may be called more than once per slot, so an override should
            // return the same contents each time.
            if (market != null && !market.isRemoved() && getSelections(market).length > index)
            {
                // The length was already checked, so null here only arises from a null entry in
                // the array.
                Selection selection = (getSelections(market).length > index) ? getSelections(market)[index] : null;
                if (selection != null)
                {
                    selectionHolder.itemView.setVisibility(View.VISIBLE);
                    // The selected state mirrors whether the betslip already contains this
                    // selection's id.
                    selectionHolder.selectionView.setSelected(selection.getId(), pc.getBetslip().containsID(selection.getId()));
                    selectionHolder.selectionView.setValue(selection.getFormattedOdds(pc.getUserDataManager().getSettings().getOddsFormat()));
                    // The lambda stores the current odds as the previous value when the indicator
                    // invokes it.
                    selectionHolder.selectionView.setOddsChangesIndicator(selection.getOddsChangeIndicator(), () -> selection.setPreviousOddsValue(selection.getOdds().value));
                    selectionHolder.selectionView.setOnClickListener(v -> {
                        if (callback != null) callback.onSelectionClicked(position, event, market, selection, getData().getBetSource());
                    });
                    selectionHolder.title.setText(selection.getName());
                }
                else
                {
                    selectionHolder.itemView.setVisibility(getEmptyRowVisibility());
                    // Clearing the id stops a recycled view from keeping the selected state of an
                    // earlier selection.
                    selectionHolder.selectionView.setSelected(null, false);
                }

                selectionHolder.applyDisplayType(displayType);

                // Clickable styling needs a selection that is neither suspended nor removed, in a
                // market and event that are not suspended.
                selectionHolder.selectionView.setActivated(selection != null && !selection.isSuspended() && !selection.isRemoved() && !market.isSuspended() && !event.isSuspended());
            }
            else
            {
                selectionHolder.itemView.setVisibility(getEmptyRowVisibility());
            }
        }

        // Link and divider are hidden only in the single-selection state.
        holder.viewFullMarketText.setVisibility(isSingleSelectionState ? View.GONE : View.VISIBLE);
        holder.bottomDivider.setVisibility(isSingleSelectionState ? View.GONE : View.VISIBLE);
    }

    @Override
    public RecyclerItemType getType()
    {
        return RecyclerItemType.COUPON_OUTRIGHT;
    }

    /**
     * Selection click of a RecyclerItemOutrightClickListener, handled as the row's own click.
     */
    void handleClick(Callback callback, int position, Event event, Market market, Selection selection, View view)
    {
        // The caller must pass a non-null callback; the bet source comes from the bound data.
        callback.onSelectionClicked(position, event, market, selection, getData().getBetSource());
    }

    @Override
    public void onSelectedOutrightChanged(@Nonnull String marketId, @Nonnull Event newEvent)
    {
        // Matches by id against the stored outright list and binds that stored instance, not
        // newEvent itself; with no match the data stays unchanged, and duplicate ids make the last
        // match win.
        for (Event e : getData().getOutrights())
        {
            if (e.getId().equals(newEvent.getId()))
            {
                setData(new EventOutrightListItem(e, getData().getOutrights(), getData().getLeagueId()));
            }
        }
    }

    protected Selection[] getSelections(@Nonnull Market market)
    {
        return market.getSelections();
    }

    protected boolean isSingleSelectionState(Market market)
    {
        // Null-safe, and it counts market.getSelections() directly rather than going through the
        // getSelections hook.
        return market != null && market.getSelections().length == 1;
    }

    protected int getEmptySubtitleVisibility()
    {
        return View.GONE;
    }

    protected int getEmptyRowVisibility()
    {
        return View.GONE;
    }

    @Override
    public void updateEvent(Event event)
    {
        // Keeps the outright list and league id, so the dropdown and its listener still work after
        // the event is refreshed.
        setData(new EventOutrightListItem(event, getData().getOutrights(), getData().getLeagueId()));
    }

    @Override
    public Event getEvent()
    {
        return getData().getEvent();
    }

    /**
     * Builds the link in code: full width, right-aligned text, and an arrow glyph drawn by a
     * FontDrawable at the end; right padding is twice padding_8 and bottom padding is padding_8
     * plus padding_2.
     */
    public static BaseTextView createViewFullMarketText(Context context)
    {
        BaseTextView viewFullMarketText = new BaseTextView(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewFullMarketText.setLayoutParams(lp);
        viewFullMarketText.setText(context.getString(R.string.horse_racing_view_full_market));
        viewFullMarketText.setTextColor(ContextCompat.getColor(context, R.color.horse_racing_view_full_market));
        // getDimensionPixelSize already yields pixels, so the size is applied with COMPLEX_UNIT_PX
        // to avoid a second scaling.
        viewFullMarketText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.default_text_size));
        viewFullMarketText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        @Px final int padding8 = context.getResources().getDimensionPixelSize(R.dimen.padding_8);
        viewFullMarketText.setPadding(0, padding8, padding8*2, padding8 + context.getResources().getDimensionPixelSize(R.dimen.padding_2));

        FontDrawable arrow = new FontDrawable(context);
        arrow.setColor(ContextCompat.getColor(context, R.color.horse_racing_view_full_market));
        arrow.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_market_filter));
        arrow.setCurrentString(R.string.gs_icon_arrow02);
        viewFullMarketText.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);
        viewFullMarketText.setCompoundDrawablePadding(padding8 * 2);

        return viewFullMarketText;
    }

    /**
     * Builds all child views in code and adds them to the item view, which must be a ViewGroup
     * because of the cast below; children are added in order as header, three selection rows,
     * link, divider.
     */
    public static class Holder extends TypedViewHolder
    {
        /**
         * Fixed number of selection slots; binding never shows more than this.
         */
        public static final int MAX_SELECTIONS = 3;

        final RecyclerItemOutrightEventHeader.Holder filterHolder;
        final RecyclerItemMEVSelection.Holder[] selectionHolders;
        final TextView viewFullMarketText;
        final View bottomDivider;

        public Holder(View v, RecyclerItemType type)
        {
            super(v, type);

            final Context context = v.getContext();

            LayoutInflater inflater = LayoutInflater.from(context);
            ViewGroup parent = (ViewGroup) v;
            // Inflated without attaching, then added explicitly with match-parent width and
            // wrap-content height.
            filterHolder = new RecyclerItemOutrightEventHeader.Holder(inflater.inflate(R.layout.layout_market_filter, parent, false), RecyclerItemType.MARKET_FILTER);
            parent.addView(filterHolder.itemView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                             ViewGroup.LayoutParams.WRAP_CONTENT));

            selectionHolders = new RecyclerItemMEVSelection.Holder[MAX_SELECTIONS];

            for (int i = 0; i < selectionHolders.length; i++)
            {
                selectionHolders[i] = new RecyclerItemMEVSelection.Holder(inflater.inflate(R.layout.recycler_item_mev_selection, parent, false));
                parent.addView(selectionHolders[i].itemView);
            }
            viewFullMarketText = RecyclerItemOutright.createViewFullMarketText(context);
            parent.addView(viewFullMarketText);
            bottomDivider = new View(context);
            bottomDivider.setBackgroundColor(ContextCompat.getColor(context, R.color.recycler_item_divider_color));
            parent.addView(bottomDivider, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.horse_racing_home_race_divider_item_height)));
        }
    }

    /**
     * Adds the link and dropdown events to the betslip callbacks; the dropdown receives the
     * listener that must be told which outright was chosen.
     */
    public interface Callback extends RecyclerItemEvent.BetslipCallback
    {
        void onViewAllClicked(Event event, int itemPosition);

        void onDropdownOutrightClick(Event event, List<Event> events, String leagueId, View view, int position, BetContentPresenter.OntSelectedOutrightChangedListener listener);
    }
}
