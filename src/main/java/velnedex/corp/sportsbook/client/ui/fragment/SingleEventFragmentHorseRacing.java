/*
 * Horse-racing variant of the animal-racing single-event screen. It supplies the presenter, the
 * recycler item type used to find event pages, and the item created for each event id.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.client.ui.recycler.items.sev.RecyclerItemHorseRacingSingleEvent;
import velnedex.corp.sportsbook.client.ui.recycler.items.sev.RecyclerItemSingleEvent;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.single_event.SingleEventPagePresenterHorseRacing;
import velnedex.corp.sportsbook.core.single_event.SingleEventPresenterHorseRacing;

public class SingleEventFragmentHorseRacing extends AbstractAnimalRacingSingleEventFragment<SingleEventPresenterHorseRacing, SingleEventPagePresenterHorseRacing> {

    @Override
    protected SingleEventPresenterHorseRacing createPresenter(IClientContext context) {
        return new SingleEventPresenterHorseRacing(context);
    }

    /**
     * Must match the type of the items made by createEventPageRecyclerItem, because the base
     * fragment filters pager items by this type in getPageView and when detaching rebound page
     * views.
     */
    @Override
    protected RecyclerItemType getEventPageRecyclerType() {
        return RecyclerItemType.HORSE_RACING_SINGLE_EVENT;
    }

    @Override
    protected RecyclerItemSingleEvent createEventPageRecyclerItem(String eventId) {
        return new RecyclerItemHorseRacingSingleEvent(eventId);
    }
}
