/*
 * Shows a bet-placement summary for one event: a bold row with the first pick's event name and the
 * total odds, then a bold title and a description for each pick, then a scoreboard. All pick rows
 * are rebuilt on every bind, so a recycled holder never keeps rows from an earlier bind. The first
 * pick supplies the event name, the item id, the live flag that picks the scoreboard colour, and
 * the scoreboard data. Its event id is also used to look up a stored Event. When that Event is
 * found, the scoreboard is drawn from both the text and the event.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.summary;

import android.graphics.Typeface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemWithRedCards;
import velnedex.corp.sportsbook.client.ui.recycler.items.ViewHolderWithRedCards;
import velnedex.corp.sportsbook.client.ui.view.BaseTextView;
import velnedex.corp.sportsbook.client.ui.view.PeriodTimerView;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.betting.data.bet_placement_summary.BetPlacementSummaryData;

import java.util.List;

import javax.annotation.Nonnull;

public class YourBetSummaryRecyclerItem extends RecyclerItemWithRedCards<YourBetSummaryRecyclerItem.Holder> {

    private static final int TITLE_MAX_LINES = 4;

    /**
     * Picks in display order; the code treats element 0 as representative of the whole item's
     * event.
     */
    private final List<BetPlacementSummaryData.PickData> mData;

    /**
     * Already formatted for display; shown as-is in the header row's value column.
     */
    private final String mDisplayTotalOdds;

    public YourBetSummaryRecyclerItem(List<BetPlacementSummaryData.PickData> data, String displayTotalOdds) {
        mData = data;
        mDisplayTotalOdds = displayTotalOdds;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recyclerView) {
        // An empty list binds nothing, leaving whatever the holder last showed.
        if (mData.isEmpty()) {
            return;
        }

        // Rows are added by code, not by the layout, so a reused holder must be emptied first or
        // every rebind would append a duplicate set.
        if (holder.mLayout.getChildCount() > 0) {
            holder.mLayout.removeAllViews();
        }

        drawEventRow(holder, LayoutInflater.from(recyclerView.getContext()), holder.mLayout, mData.get(0).eventName, mDisplayTotalOdds);

        // Theme wrappers and padding are resolved once here and reused for every pick in the loop
        // below.
        ContextThemeWrapper titleThemeWrapper = new ContextThemeWrapper(recyclerView.getContext(), R.style.RecyclerBetslipSecondaryBigText4Line);
        ContextThemeWrapper descriptionThemeWrapper = new ContextThemeWrapper(recyclerView.getContext(), R.style.RecyclerBetslipSecondaryText4Line);
        int layoutLeftPadding = recyclerView.getResources().getDimensionPixelSize(R.dimen.peek_layout_descr_left_margin);

        for (BetPlacementSummaryData.PickData pickData : mData) {
            TextView title = new BaseTextView(titleThemeWrapper, null, R.style.RecyclerBetslipSecondaryBigText4Line);
            TextView description = new BaseTextView(descriptionThemeWrapper, null, R.style.RecyclerBetslipSecondaryText4Line);
            // The style sets the base look, but the bold weight comes from the brand font, not
            // from the style.
            title.setTypeface(Brand.getFontStyle().getBoldFont(title.getContext()));

            holder.mLayout.addView(title);
            holder.mLayout.addView(description);

            // The title is capped at four lines.
            title.setMaxLines(TITLE_MAX_LINES);
            title.setPadding(layoutLeftPadding, 0, 0, 0);
            description.setPadding(layoutLeftPadding, 0, 0, 0);
            // Fills both views from the pick.
            RecyclerItemType.setupPickHumanReadableName(pickData, title, description);
        }

        // The stored Event may be absent (null), which setScoreboard handles by falling back to
        // plain text.
        setScoreboard(holder, mData.get(0), ClientContext.getInstance().getEventsStorage().getEvent(getId()));
        holder.mScoreboard.setTextColor(ContextCompat.getColor(recyclerView.getContext(), mData.get(0).live ? R.color.betslip_item_scoreboard_live : R.color.betslip_item_scoreboard));
    }

    /**
     * Football data, when present, overrides the pick's own scoreboard string. Without a stored
     * event, a null text hides the view. With an event, the view stays visible even if the text is
     * null, because the event is passed along too. In both cases the inherited red-card setup runs
     * last.
     */
    private void setScoreboard(Holder holder, BetPlacementSummaryData.PickData pick, Event event) {
        String scoreboard = pick.footballData == null ? pick.scoreboard : pick.footballData.scoreboardText;
        if (event == null) {
            if (scoreboard == null) {
                holder.mScoreboard.setVisibility(View.GONE);

            } else {
                holder.mScoreboard.setVisibility(View.VISIBLE);
                holder.mScoreboard.setText(scoreboard);
            }

        } else {
            holder.mScoreboard.setVisibility(View.VISIBLE);
            holder.mScoreboard.setText(scoreboard, event);
        }

        setupScoreBoard(holder, pick.footballData);
    }

    /**
     * Inflating with a null parent drops the XML root's layout params, so addView below supplies
     * match-parent width and wrap-content height explicitly. The caller passes the total-odds
     * string as eventId, which ends up in the value column.
     */
    private void drawEventRow(@Nonnull Holder holder, @Nonnull LayoutInflater layoutInflater, 
                              @Nonnull ViewGroup parentLayout, String eventTitle, String eventId) {
        View v = layoutInflater.inflate(R.layout.view_bet_placement_stake_row, null);

        TextView title = v.findViewById(R.id.bet_placement_bet_title);
        TextView value = v.findViewById(R.id.bet_placement_bet_value);
        Typeface boldFont = Brand.getFontStyle().getBoldFont(v.getContext());
        title.setTypeface(boldFont);
        value.setTypeface(boldFont);

        title.setText(eventTitle);
        value.setText(eventId);

        parentLayout.addView(v, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.YOUR_BET_SUMMARY_PICK_ITEM;
    }

    /**
     * Casts assume the item layout defines these ids with these view classes.
     */
    public static class Holder extends ViewHolderWithRedCards {
        LinearLayout mLayout;
        PeriodTimerView mScoreboard;

        public Holder(View view, RecyclerItemType type) {
            super(view, type);
            mLayout = (LinearLayout) view.findViewById(R.id.bet_placement_your_bet_summary_picks);
            mScoreboard = (PeriodTimerView) view.findViewById(R.id.bet_placement_your_bet_scoreboard);
        }
    }

    @Override
    public String getId() {
        return mData.get(0).eventId;
    }
}
