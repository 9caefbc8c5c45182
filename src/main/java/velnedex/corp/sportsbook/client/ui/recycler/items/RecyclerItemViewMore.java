/*
 * A toggle row that shows a view more or view less label, with a matching expand or collapse icon,
 * chosen from the isExpanded flag of its ViewMoreListItem. The item holds the data and an optional
 * callback, and binding passes both to Holder.bind. That method sets the text and icon and
 * installs a row-wide click listener that reports the data back. Nothing here changes isExpanded,
 * so the label only changes when the row is rebound with updated data.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.FontIconView;
import velnedex.corp.sportsbook.core.data.ViewMoreListItem;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class RecyclerItemViewMore implements RecyclerItem<RecyclerItemViewMore.Holder> {
	private final ViewMoreListItem           data;
	@Nullable
	private final Holder.Callback mCallback;

	public RecyclerItemViewMore(ViewMoreListItem data, @Nullable RecyclerItemViewMore.Holder.Callback callback) {
		this.data = data;
		mCallback = callback;
	}

	@Override
	public void onBindViewHolder(RecyclerItemViewMore.Holder holder, int position, RecyclerView recyclerView) { holder.bind(mCallback, data); }

	@Override
	public RecyclerItemType getType() { return RecyclerItemType.VIEW_MORE; }

	@Override
	public String getId() { return data.getId() + getType(); }

	public String getDataId() { return data.getId(); }

	public boolean isExpanded() { return data.isExpanded; }

	public static class Holder extends TypedViewHolder {

		final TextView         message;
		final FontIconView     arrow;

		public Holder(@Nonnull View itemView) {
			super(itemView, RecyclerItemType.VIEW_MORE);

			message = itemView.findViewById(R.id.recycler_event_expand_message);
			arrow = itemView.findViewById(R.id.recycler_event_expand_arrow);
		}

		public void bind(@Nullable Callback callback, ViewMoreListItem data) {
			final String text;
			final String arrowText;
			// Expanded data shows the collapse label and icon, and collapsed data shows the expand
			// ones.
			if (data.isExpanded) {
				text = itemView.getContext().getString(R.string.view_less);
				arrowText = itemView.getContext().getResources().getString(R.string.gs_icon_button_collapse);
			} else {
				text = itemView.getContext().getString(R.string.view_more);
				arrowText = itemView.getContext().getResources().getString(R.string.gs_icon_button_expand);
			}
			message.setText(text);
			arrow.setText(arrowText);
			// The listener is replaced on every bind, so a recycled row reports the data of its
			// current item. With a null callback the click does nothing.
			itemView.setOnClickListener(v -> {
				if (callback != null) {
					callback.onViewMoreClicked(data);
				}
			});
		}

		public interface Callback {

			void onViewMoreClicked(ViewMoreListItem data);
		}
	}
}
