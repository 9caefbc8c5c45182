/*
 * A plain header row that puts a fixed title string into a TextView.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import javax.annotation.Nonnull;

public class RecyclerItemVirtualFootballTitle implements RecyclerItem<RecyclerItemVirtualFootballTitle.Holder> {

	@Nonnull
	private final String mTitle;

	public RecyclerItemVirtualFootballTitle(@Nonnull String title) {
		mTitle = title;
	}

	@Override
	public void onBindViewHolder(Holder holder, int position, RecyclerView recyclerView) {
		holder.textView.setText(mTitle);
	}

	@Override
	public RecyclerItemType getType() {
		return RecyclerItemType.VIRTUAL_FOOTBALL_NEXT_MATCHES_HEADER;
	}

	@Override
	public String getId() {
		// The id is the class name, so any two instances report the same id whatever their titles.
		return getClass().getName();
	}

	static class Holder extends TypedViewHolder {

		final TextView textView;

		public Holder(View itemView, RecyclerItemType type) {
			super(itemView, type);
			// The item view itself must be a TextView, otherwise this cast throws
			// ClassCastException.
			textView = (TextView)itemView;
		}
	}

}
