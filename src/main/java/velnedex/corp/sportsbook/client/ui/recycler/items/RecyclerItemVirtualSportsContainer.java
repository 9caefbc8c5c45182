/*
 * A single list row that hosts a VirtualSportWidgetRecyclerContainer and leaves filling it to an
 * outside action. On each bind the item passes the holder's container to OnBoundAction, so whoever
 * built the item fills or refreshes the widget.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.ui.view.virtuals.VirtualSportWidgetRecyclerContainer;

import javax.annotation.Nonnull;

public class RecyclerItemVirtualSportsContainer implements RecyclerItem<RecyclerItemVirtualSportsContainer.Holder> {

	@Nonnull
	private final RecyclerItemVirtualSportsContainer.OnBoundAction mBindViewHolderAction;

	public RecyclerItemVirtualSportsContainer(@Nonnull RecyclerItemVirtualSportsContainer.OnBoundAction bindViewHolderAction) {
		mBindViewHolderAction = bindViewHolderAction;
	}

	@Override
	public RecyclerItemType getType() {
		return RecyclerItemType.VIRTUAL_SPORTS_CONTAINER;
	}

	@Override
	public String getId() {
		// The class name is the id, so all instances share it.
		return getClass().getName();
	}

	@Override
	public void onBindViewHolder(Holder holder, int position, RecyclerView recyclerView) {
		// This runs on every bind, including rebinds of a recycled holder, so the action may
		// receive the same container more than once.
		this.mBindViewHolderAction.onRecyclerVirtualSportsContainerViewBound(holder.container);
	}

	static class Holder extends TypedViewHolder {

		VirtualSportWidgetRecyclerContainer container;

		/**
		 * Keeping the typed container lets binding reach it without a cast or a lookup.
		 */
		public Holder(@Nonnull VirtualSportWidgetRecyclerContainer itemView, RecyclerItemType type) {
			super(itemView, type);
			container = itemView;
		}
	}

	public interface OnBoundAction {
		void onRecyclerVirtualSportsContainerViewBound(@Nonnull VirtualSportWidgetRecyclerContainer container);
	}
}
