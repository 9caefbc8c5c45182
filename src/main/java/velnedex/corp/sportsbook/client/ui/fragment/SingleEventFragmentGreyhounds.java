/*
 * Greyhound-race variant of the animal-racing single-event screen. It supplies the presenter, the
 * recycler item type used to find event pages, and the item created for each event id.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.client.ui.recycler.items.sev.RecyclerItemGreyhoundsSingleEvent;
import velnedex.corp.sportsbook.client.ui.recycler.items.sev.RecyclerItemSingleEvent;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.single_event.SingleEventPagePresenterGreyhounds;
import velnedex.corp.sportsbook.core.single_event.SingleEventPresenterGreyhounds;

public class SingleEventFragmentGreyhounds extends AbstractAnimalRacingSingleEventFragment<SingleEventPresenterGreyhounds, SingleEventPagePresenterGreyhounds> {

    @Override
    protected SingleEventPresenterGreyhounds createPresenter(IClientContext context) {
        return new SingleEventPresenterGreyhounds(context);
    }

    /**
     * Must match the type of the items made by createEventPageRecyclerItem, because the base
     * fragment filters pager items by this type in getPageView and when detaching rebound page
     * views.
     */
    @Override
    protected RecyclerItemType getEventPageRecyclerType() {
        return RecyclerItemType.GREYHOUNDS_SINGLE_EVENT;
    }

    @Override
    protected RecyclerItemSingleEvent createEventPageRecyclerItem(String eventId) {
        return new RecyclerItemGreyhoundsSingleEvent(eventId);
    }
}
