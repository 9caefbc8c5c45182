/*
 * Provides the greyhound form of the home-screen "next racing" row. The generic animal-racing
 * parent does the building and binding; this class supplies only its item type and, through
 * onCreateAnimalRacingSummary, a GreyhoundsHomeEventSummary made from the given Event and both
 * listeners.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.core.bean.Event;

public class RecyclerItemGreyhoundsHomeNextRacing extends RecyclerItemAnimalRacingHomeNextRacing<GreyhoundsHomeEventSummary, RecyclerItemGreyhoundsHomeNextRacing.GreyhoundsNextItemListener> {

    public RecyclerItemGreyhoundsHomeNextRacing(String id, Context context, RecyclerView.OnItemTouchListener onTouchListener, GreyhoundsNextItemListener listener, RecyclerItemHorseRacingSummary.SummaryListener summaryListener) {
        super(id, context, onTouchListener, listener, summaryListener);
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.GREYHOUND_HOME_NEXT_RACING_ITEM;
    }

    @Override
    public GreyhoundsHomeEventSummary onCreateAnimalRacingSummary(Event event, GreyhoundsNextItemListener listener, RecyclerItemHorseRacingSummary.SummaryListener summaryListener) {
        return new GreyhoundsHomeEventSummary(event, listener, summaryListener);
    }

    /**
     * Joins the summary listener and the next-racing row listener in one type, so the object
     * passed to the constructor can also be handed to each GreyhoundsHomeEventSummary that
     * onCreateAnimalRacingSummary builds.
     */
    public interface GreyhoundsNextItemListener extends AnimalRacingHomeEventSummary.Listener, RecyclerItemAnimalRacingHomeNextRacing.Listener {
    }
}
