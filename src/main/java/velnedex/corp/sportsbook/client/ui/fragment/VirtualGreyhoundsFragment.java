/*
 * Greyhound version of the virtual animal-racing screen, supplying only the sport-specific pieces
 * the base fragment builds with. It creates the event presenter from the "categoryId" fragment
 * argument. It makes one greyhound recycler item per event id and reports the matching recycler
 * item type.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.client.ui.recycler.items.sev.RecyclerItemVirtualGreyhounds;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.single_event.SingleEventPagePresenterGreyhoundsVirtual;
import velnedex.corp.sportsbook.core.single_event.VirtualGreyhoundsEventPresenter;

public class VirtualGreyhoundsFragment extends VirtualAnimalRacingFragment<VirtualGreyhoundsEventPresenter, SingleEventPagePresenterGreyhoundsVirtual> {

    @Override
    protected VirtualGreyhoundsEventPresenter createPresenter(IClientContext clientContext) {
        // The category id comes from the fragment arguments, which must be set before the
        // presenter is created.
        return new VirtualGreyhoundsEventPresenter(clientContext, getArgument("categoryId"));
    }

    @Override
    protected RecyclerItemVirtualGreyhounds createEventPageRecyclerItem(String eventId) {
        return new RecyclerItemVirtualGreyhounds(eventId);
    }

    @Override
    protected RecyclerItemType getEventPageRecyclerType() {
        // Must match the kind of item that createEventPageRecyclerItem returns, which is
        // VIRTUAL_GREYHOUNDS here.
        return RecyclerItemType.VIRTUAL_GREYHOUNDS;
    }
}
