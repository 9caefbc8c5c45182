/*
 * Virtual greyhound page that keeps the virtual horse-racing page's behaviour and swaps in
 * greyhound rows for selections, participants and forecasts. The selection and participant rows
 * get this page as an argument in place of the separate listeners.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.sev;

import android.view.View;

import velnedex.corp.sportsbook.client.ui.recycler.items.GreyhoundsForecastRowItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemGreyhoundsParticipant;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemGreyhoundsSelection;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemHorseRacingSelection;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemHorseRacingSelectionWithDescription;
import velnedex.corp.sportsbook.core.IView;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.Participant;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.single_event.HorseRacingForecastSelectionListener;
import velnedex.corp.sportsbook.core.single_event.data.ForecastSelectionData;

public class VirtualGreyhoundsPage extends VirtualHorseRacingPage {

    public VirtualGreyhoundsPage(IView parentView, View rootView) {
        super(parentView, rootView);
    }

    @Override
    protected RecyclerItem getSelectionRecyclerItem(Event event, Market market, Selection selection, Participant participant, boolean isHighlight) {
        // isHighlight is not passed on, so greyhound selection rows here are built the same way
        // whatever the highlight state.
        return new RecyclerItemGreyhoundsSelection(event, market, selection, participant, this);
    }

    @Override
    protected RecyclerItemGreyhoundsParticipant getParticipantRecyclerItem(Sports sport, Event event, Participant participant, boolean cashout, RecyclerItemHorseRacingSelection.Listener selectionListener, RecyclerItemHorseRacingSelectionWithDescription.DetailsListener detailsListener) {
        // The override narrows the return type to RecyclerItemGreyhoundsParticipant, which must
        // therefore be a RecyclerItemHorseRacingSelection; sport, cashout and both listeners go
        // unused.
        return new RecyclerItemGreyhoundsParticipant(event, participant, this);
    }

    @Override
    protected RecyclerItem createForecastRowItem(HorseRacingForecastSelectionListener forecastListener, ForecastSelectionData greyhoundsData) {
        // Builds the greyhound forecast row from the given data and listener, the same row the
        // non-virtual greyhound page uses.
        return new GreyhoundsForecastRowItem(greyhoundsData, forecastListener);
    }
}
