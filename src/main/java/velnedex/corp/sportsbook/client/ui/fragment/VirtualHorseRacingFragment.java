/*
 * Horse-racing version of the virtual animal-racing screen, giving the base fragment its
 * presenter, page items and item type. The presenter is built from the "categoryId" fragment
 * argument. Each event id gets its own horse-racing recycler item, tagged with the matching
 * recycler type so the shared base logic can handle the pages.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.client.ui.recycler.items.sev.RecyclerItemVirtualHorseRacing;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.single_event.SingleEventPagePresenterHorseRacingVirtual;
import velnedex.corp.sportsbook.core.single_event.VirtualHorseRacingEventPresenter;

public class VirtualHorseRacingFragment extends VirtualAnimalRacingFragment<VirtualHorseRacingEventPresenter, SingleEventPagePresenterHorseRacingVirtual> {

    @Override
    protected VirtualHorseRacingEventPresenter createPresenter(IClientContext clientContext) {
        // The category id is read from the fragment arguments, so they must hold it when the
        // presenter is created.
        return new VirtualHorseRacingEventPresenter(clientContext, getArgument("categoryId"));
    }

    @Override
    protected RecyclerItemVirtualHorseRacing createEventPageRecyclerItem(String eventId) {
        return new RecyclerItemVirtualHorseRacing(eventId);
    }

    @Override
    protected RecyclerItemType getEventPageRecyclerType() {
        // Kept in step with the recycler item built above, which is VIRTUAL_HORSE_RACING here.
        return RecyclerItemType.VIRTUAL_HORSE_RACING;
    }
}
