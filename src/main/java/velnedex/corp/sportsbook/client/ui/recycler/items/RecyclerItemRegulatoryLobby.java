/*
 * Binds the lobby regulation footer. The item's whole view is a RegulationFooterView, which on
 * each bind receives the stored IRegulationFooterListener and then refreshes itself through
 * update. As with the in-play notice, the id is the type's name, so all instances share one id.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.ui.view.RegulationFooterView;
import velnedex.corp.sportsbook.core.regulation_footer.IRegulationFooterListener;

public class RecyclerItemRegulatoryLobby implements RecyclerItem<RecyclerItemRegulatoryLobby.Holder> {

    private IRegulationFooterListener mIRegulationFooterListener;

    public RecyclerItemRegulatoryLobby(IRegulationFooterListener iRegulationFooterListener) {
        this.mIRegulationFooterListener = iRegulationFooterListener;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recycler) {
        RegulationFooterView regulationFooterView = holder.regulationFooterView;
        // The callback is assigned on each bind because a recycled footer may still hold another
        // item's listener.
        regulationFooterView.setCallback(mIRegulationFooterListener);
        regulationFooterView.update();
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.REGULATORY_ITEM_LOBBY;
    }

    @Override
    public String getId() {
        return getType().toString();
    }

    static class Holder extends TypedViewHolder {
        private final RegulationFooterView regulationFooterView;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            // The inflated item view itself must be a RegulationFooterView, or this cast throws.
            this.regulationFooterView = (RegulationFooterView) itemView;
        }
    }
}
