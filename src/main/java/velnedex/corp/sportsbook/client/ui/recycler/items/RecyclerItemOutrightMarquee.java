/*
 * Shows an outright event as a marquee card sized to a percentage of the list width, reusing the
 * outright row's bind and then adjusting it. After the parent bind it hides the divider, clears
 * the header background, bolds the title and makes the whole header open the full market through
 * the weakly held callback. The hooks take selections from the supplied list when it has entries,
 * keep empty slots INVISIBLE so cards keep their height, and never enter the single-selection
 * state.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.graphics.Typeface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.ui.recycler.PercentageWidthRecyclerAdapter;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.data.EventOutrightListItem;

import java.util.List;

import javax.annotation.Nonnull;

public class RecyclerItemOutrightMarquee extends RecyclerItemOutright<RecyclerItemOutrightMarquee.Holder>
{
    /**
     * Chooses whether a missing each-way subtitle still takes up space, keeping headers aligned.
     */
    private boolean mHasMarqueeEachWay;
    private List<Selection> mSelectionList;

    public RecyclerItemOutrightMarquee(@Nonnull List<Selection> selections, EventOutrightListItem eventOutrightListItem, Callback callback)
    {
        super(eventOutrightListItem, callback);
        mSelectionList = selections;
    }

    public RecyclerItemOutrightMarquee setHasMarqueeEachWay(boolean hasMarqueeEachWay)
    {
        mHasMarqueeEachWay = hasMarqueeEachWay;
        return this;
    }

    @Override
    public RecyclerItemType getType()
    {
        return RecyclerItemType.MARQUEE_OUTRIGHT;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recyclerView)
    {
        super.onBindViewHolder(holder, position, recyclerView);
        holder.bottomDivider.setVisibility(View.GONE);
        holder.filterHolder.itemView.setBackground(null);
        // Overwrites the width on the existing layout params with the adapter's computed card
        // width.
        holder.itemView.getLayoutParams().width = PercentageWidthRecyclerAdapter.itemWidth(recyclerView.getContext());
        // Derives the bold style from the title's current typeface rather than loading a new font.
        holder.filterHolder.title.setTypeface(holder.filterHolder.title.getTypeface(), Typeface.BOLD);

        // Unlike the parent's handlers, this one reads the weak reference at click time.
        final View.OnClickListener listener = (view) -> {
            Callback cb = mCallbackRef.get();
            if (cb != null) cb.onViewAllClicked(getEvent(), position);
        };
        // Replaces the dropdown click that the header bind may have put on the title, so in a
        // marquee the header always opens the full market.
        holder.filterHolder.itemView.setOnClickListener(listener);
        holder.filterHolder.title.setOnClickListener(listener);
    }

    @Override
    protected Selection[] getSelections(@Nonnull Market market)
    {
        // Falls back to the market's own selections when the list is null or empty; a new array is
        // built on each call.
        if (mSelectionList != null && !mSelectionList.isEmpty())
        {
            return mSelectionList.toArray(new Selection[mSelectionList.size()]);
        }
        else
        {
            return market.getSelections();
        }
    }

    @Override
    protected int getEmptySubtitleVisibility()
    {
        return mHasMarqueeEachWay ? View.INVISIBLE : View.GONE;
    }

    @Override
    protected int getEmptyRowVisibility()
    {
        return View.INVISIBLE;
    }

    @Override
    protected boolean isSingleSelectionState(Market market)
    {
        // Always false, so rows stay LIMITED and the link stays visible even for a one-selection
        // market.
        return false;
    }

    static class Holder extends RecyclerItemOutright.Holder
    {
        public Holder(View v, RecyclerItemType type)
        {
            super(v, type);
            v.setBackground(Brand.getUiFactory().getTopEventsBackground(v.getContext(), false));
        }
    }
}
