/*
 * A list row that offers to view all races of a category. Its label depends on the category's
 * sport, and both the text and the chevron use the item itself as their click listener. Either
 * click reports the stored category through Callback.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.FontIconView;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.data.Sports;

import javax.annotation.Nonnull;

public class RecyclerItemViewAllAnimalRacing implements RecyclerItem<RecyclerItemViewAllAnimalRacing.Holder>, View.OnClickListener {

	@Nonnull
	private final String          mId;

	@Nonnull
	private final Category        mCategory;

	@Nonnull
	private final RecyclerItemViewAllAnimalRacing.Callback mCallback;

	public RecyclerItemViewAllAnimalRacing(@Nonnull String id, @Nonnull Category category, @Nonnull RecyclerItemViewAllAnimalRacing.Callback callback) {
		// The caller's id is joined to the type's string form with an underscore, so two items
		// with different types get different ids even when built from the same id.
		mId = id + "_" + getType();
		mCategory = category;
		mCallback = callback;
	}

	@Override
	public void onBindViewHolder(RecyclerItemViewAllAnimalRacing.Holder holder, int position, RecyclerView recyclerView) {
		// Any sport other than Greyhounds, not only horse racing, gets the horse racing label.
		holder.message.setText(mCategory.getSport() == Sports.Greyhounds ? R.string.view_all_greyhounds : R.string.view_all_horse_racing);
		holder.message.setOnClickListener(this);
		holder.arrow.setOnClickListener(this);
	}

	@Override
	public RecyclerItemType getType() {
		return RecyclerItemType.VIEW_ALL_HORSE_RACING;
	}

	@Override
	public String getId() {
		// The constructor already appended the type, so the returned id carries it twice: the id,
		// an underscore, then the type two times.
		return mId + getType();
	}

	@Override
	public void onClick(View v) {
		mCallback.onViewAllHorseRacingClicked(mCategory);
	}

	/**
	 * Both clickable views are found once, when the holder is created. onBindViewHolder needs both
	 * ids to be present in the inflated layout.
	 */
	static class Holder extends TypedViewHolder {

		final TextView message;
		final FontIconView arrow;

		public Holder(View itemView, RecyclerItemType type) {
			super(itemView, type);

			message = itemView.findViewById(R.id.view_all_horse_races_text);
			arrow = itemView.findViewById(R.id.view_all_horse_races_chevron);
		}
	}

	public interface Callback {

		void onViewAllHorseRacingClicked(@Nonnull Category category);
	}
}
