/*
 * Horse racing summary card for the marquee widget. It receives its selections at construction and
 * is tagged with the MARQUEE_WIDGET bet source, which its odds taps report. Its rows reuse the
 * horse racing selection holder in a compact form: shorter rows, no odds line, and the first
 * details text moved to the third details slot. The full market link uses the outright item's text
 * view.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Participant;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.betting.BetSource;
import velnedex.corp.sportsbook.core.lobby.sports.widget.MarqueeWidgetData;

import java.util.List;

public class HorseRacingMarqueeEventSummary extends AnimalRacingHomeEventSummary<HorseRacingMarqueeEventSummary.Holder, HorseRacingMarqueeEventSummary.Listener> {

    public HorseRacingMarqueeEventSummary(Event event, List<Selection> selections, Listener listener, RecyclerItemHorseRacingSummary.SummaryListener summaryListener) {
        super(event, listener, summaryListener);
        setMarketSelections(selections);
        setBetSource(BetSource.MARQUEE_WIDGET);
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.HORSE_RACING_MARQUEE_EVENT_SUMMARY;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recyclerView) {
        super.onBindViewHolder(holder, position, recyclerView);
        // A disabled video icon is removed entirely, and the icon is never left selected on this
        // card.
        if (!holder.headerHolder.videoIcon.isEnabled()) {
            holder.headerHolder.videoIcon.setVisibility(View.GONE);
        }
        holder.headerHolder.videoIcon.setSelected(false);
    }

    public static class Holder extends AnimalRacingHomeEventSummary.Holder<MarqueeSelectionHolder> {

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
        }

        @Override
        int getSelectionsCount() {
            // The row count comes from MarqueeWidgetData, so it matches the number of selections
            // the widget displays.
            return MarqueeWidgetData.DISPLAY_SELECTIONS_COUNT;
        }

        @Override
        MarqueeSelectionHolder createSelectionHolder(View itemView) {
            return new MarqueeSelectionHolder(itemView, RecyclerItemType.HORSE_RACING_SELECTION_WITH_DESCRIPTION_ITEM);
        }

        @Override
        protected View createFullMarketView(Context context) {
            return RecyclerItemOutright.createViewFullMarketText(context);
        }
    }

    static class MarqueeSelectionHolder extends RecyclerItemHorseRacingSelection.Holder {

        MarqueeSelectionHolder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            Resources resources = itemView.getResources();
            // Row height is the outright item height minus 1 dp.
            itemView.getLayoutParams().height = resources.getDimensionPixelSize(R.dimen.outright_item_height) - UiTools.getPixelForDp(itemView.getContext(), 1);
        }

        @Override
        public void bind(int runnerLabel, boolean marketSuspended, String racePeriodId, Selection selection, Participant participant) {
            super.bind(runnerLabel, marketSuspended, racePeriodId, selection, participant);
            // This runs after super.bind, which fills details1; that text is copied into details3,
            // and then details1 and details2 are hidden.
            this.details3.setText(this.details1.getText());
            this.details1.setVisibility(View.GONE);
            this.details2.setVisibility(View.GONE);
            // Sets the odds view to the outright selection height dimension.
            this.odds.getLayoutParams().height = this.itemView.getResources().getDimensionPixelSize(R.dimen.outright_selection_height);
        }

        @Override
        public boolean showOddsLine() {
            return false;
        }
    }

    public interface Listener extends AnimalRacingHomeEventSummary.Listener {
    }
}
