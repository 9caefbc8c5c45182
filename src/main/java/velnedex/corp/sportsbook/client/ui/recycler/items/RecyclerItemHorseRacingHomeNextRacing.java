/*
 * Specialises the generic animal-racing next-races row for horse racing by fixing the row type and
 * supplying the factory that wraps each Event in a HorseRacingHomeEventSummary.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.core.bean.Event;

public class RecyclerItemHorseRacingHomeNextRacing extends RecyclerItemAnimalRacingHomeNextRacing<HorseRacingHomeEventSummary, RecyclerItemHorseRacingHomeNextRacing.HorseRacingNextItemListener> {
    public RecyclerItemHorseRacingHomeNextRacing(String title, Context context, RecyclerView.OnItemTouchListener eventTouchListener, HorseRacingNextItemListener listener, RecyclerItemHorseRacingSummary.SummaryListener summaryListener) {
        super(title, context, eventTouchListener, listener, summaryListener);
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.HORSE_RACING_HOME_NEXT_RACING_ITEM;
    }

    @Override
    public HorseRacingHomeEventSummary onCreateAnimalRacingSummary(Event data, HorseRacingNextItemListener listener, RecyclerItemHorseRacingSummary.SummaryListener summaryListener) {
        return new HorseRacingHomeEventSummary(data, listener, summaryListener);
    }

    /**
     * Combines the summary's listener and the base row's listener, so one object can be passed
     * wherever either is needed.
     */
    public interface HorseRacingNextItemListener extends HorseRacingHomeEventSummary.Listener, RecyclerItemAnimalRacingHomeNextRacing.Listener {}
}
