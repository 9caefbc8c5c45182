/*
 * List item that wraps the my bets time filter container. On bind, it gives the container the
 * current filter and registers itself for popup picks. A pick goes to the listener and is shown in
 * the container right away.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.ui.view.MyBetsTimeFilterContainer;
import velnedex.corp.sportsbook.core.my_bets.MyBetsTimeFilter;

public class MyBetsTimeFilterItem implements RecyclerItem<MyBetsTimeFilterItem.Holder>, MyBetsTimeFilterContainer.Listener {

    public interface Listener {

        void onMyBetsTimeFilterChanged(MyBetsTimeFilter mMyBetsTimeFilter);
    }

    private final Listener mListener;

    private MyBetsTimeFilter mFilter;

    /**
     * Set on each bind and read by onPopupItemSelect, so a popup pick must come after a bind.
     */
    private Holder mHolder;

    public MyBetsTimeFilterItem(MyBetsTimeFilter filter, Listener listener) {
        mFilter = filter;
        mListener = listener;
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.MY_BETS_TIME_FILTER;
    }

    @Override
    public String getId() {
        return getClass().getName();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recyclerView) {
        mHolder = holder;
        mHolder.container.setListener(this);
        mHolder.container.updateFilters(mFilter);
    }

    @Override
    public void onPopupItemSelect(MyBetsTimeFilter filter) {
        mListener.onMyBetsTimeFilterChanged(filter);
        // Shows the picked filter in the container at once instead of waiting for a rebind.
        mHolder.container.updateFilters(filter);
    }

    static class Holder extends TypedViewHolder {

        MyBetsTimeFilterContainer container;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            // The item's root view is the container itself, so the layout for this type must be a
            // MyBetsTimeFilterContainer.
            container = (MyBetsTimeFilterContainer) itemView;
        }
    }
}
