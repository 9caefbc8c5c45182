/*
 * Horse-racing single-event page that relies on the shared animal racing page for building the
 * list. It supplies only the horse-racing participant row and the horse-racing forecast row.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.sev;

import android.view.View;

import velnedex.corp.sportsbook.client.ui.recycler.items.HorseRacingForecastRowItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemHorseRacingParticipant;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemHorseRacingSelection;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemHorseRacingSelectionWithDescription;
import velnedex.corp.sportsbook.core.IView;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Participant;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.single_event.HorseRacingForecastSelectionListener;
import velnedex.corp.sportsbook.core.single_event.SingleEventPagePresenterHorseRacing;
import velnedex.corp.sportsbook.core.single_event.data.ForecastSelectionData;

public class SingleEventPageHorseRacing extends AbstractAnimalRacingSingleEventPage<SingleEventPagePresenterHorseRacing> {

    public SingleEventPageHorseRacing(IView parentView, View root) {
        super(parentView, root);
    }

    @Override
    protected RecyclerItemHorseRacingSelection getParticipantRecyclerItem(Sports sport, Event event, Participant participant, boolean cash, RecyclerItemHorseRacingSelection.Listener selectionListener, RecyclerItemHorseRacingSelectionWithDescription.DetailsListener detailsListener) {
        // Unlike the greyhound pages, this passes the cash flag and both the selection and details
        // listeners through to the participant row.
        return new RecyclerItemHorseRacingParticipant(event, participant,cash, selectionListener, detailsListener);
    }

    @Override
    protected RecyclerItem createForecastRowItem(HorseRacingForecastSelectionListener forecastListener, ForecastSelectionData greyhoundsData) {
        // The forecast data and listener go straight to the row, with no filtering at this level.
        return new HorseRacingForecastRowItem(greyhoundsData, forecastListener);
    }

}
