/*
 * Renders one coupon row with its name, a prematch count and a live-event badge, and forwards row
 * taps to the weakly held Callback. Whether the row counts as pinned is asked of the callback's
 * favourites, and in pinned mode pinned rows hide both counts; Holder caches its two background
 * colours for drag feedback.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.bean.Coupon;

import java.lang.ref.WeakReference;

public class RecyclerItemCoupon extends PinnedRecyclerItem<RecyclerItemCoupon.Holder> {
	
	private final Coupon mCoupon;
	/**
	 * Held weakly; once the callback is collected, taps are ignored and isItemPinned returns
	 * false.
	 */
	private final WeakReference<Callback> mCallbackRef;
	
	public RecyclerItemCoupon(Coupon coupon, Callback callback) {
		super(callback);
		
		mCoupon = coupon;
		mCallbackRef = new WeakReference<>(callback);
	}

	@Override
	public void onBindViewHolder(Holder holder, int position, RecyclerView parent) {
		super.onBindViewHolder(holder, position, parent);

		final int inplayEventsCount = mCoupon.getInplayEventsCount();
		// Both counts are read directly from the coupon; e.g. 0 prematch and 2 live shows "-" and
		// a badge of 2.
		final int prematchEventsCount = mCoupon.getPrematchEventsCount();
		
		holder.label.setText(mCoupon.getName());
		
		holder.eventsCount.setText(prematchEventsCount > 0 ? String.valueOf(prematchEventsCount) : "-");
		holder.eventsLiveCount.setVisibility(inplayEventsCount > 0 ? View.VISIBLE : View.GONE);
		holder.eventsLiveCount.setText(String.valueOf(inplayEventsCount));
		// In pinned mode a favourite coupon hides its counts.
		holder.eventsCount.setVisibility(mPinnedMode && isItemPinned() ? View.GONE : View.VISIBLE);
		// This setting replaces the one made above, and also hides the badge when there are no
		// live events.
		holder.eventsLiveCount.setVisibility(mPinnedMode && isItemPinned() || inplayEventsCount == 0 ? View.GONE : View.VISIBLE);

		
		holder.itemView.setOnClickListener(view -> {
			Callback callback = mCallbackRef.get();
			
			if (callback != null) {
				callback.onCouponClicked(mCoupon);
			}
		});
	}

	@Override
	public boolean isItemPinned() {
		final Callback callback = mCallbackRef.get();
		return callback != null && callback.isFavouriteCoupon(mCoupon);
	}

	@Override
	public RecyclerItemType getType() {
		return RecyclerItemType.COUPON;
	}

	@Override
	public String getId() {
		return mCoupon.getId();
	}

	static class Holder extends PinnedRecyclerItem.Holder {
		final ViewGroup layout;
		final TextView label;
		final View countsContainer;
		final TextView eventsCount;
		final TextView eventsLiveCount;
		final int draggedBgColor;
		final int bgColor;
		
		public Holder(View view, RecyclerItemType type) {
			super(view, type);
			
			layout = view.findViewById(R.id.recycler_item_layout);
			label = view.findViewById(R.id.recycler_coupon_name);
			countsContainer = view.findViewById(R.id.recycler_coupon_counts);
			eventsCount = view.findViewById(R.id.recycler_coupon_events_count);
			eventsLiveCount = view.findViewById(R.id.recycler_coupon_events_live_count);
			// Both colours are resolved once per holder, so drag start and clear only apply a
			// stored value.
			draggedBgColor = ContextCompat.getColor(view.getContext(), R.color.recycler_category_bg_dragged);
			bgColor = ContextCompat.getColor(view.getContext(), R.color.recycler_category_bg);
		}

		@Override
		public void onItemDragging() {
			itemView.setBackgroundColor(draggedBgColor);
		}

		@Override
		public void onItemClear() {
			itemView.setBackgroundColor(bgColor);
		}
	}

	public Coupon getCoupon() {
		return mCoupon;
	}
	
	/**
	 * Adds coupon taps and the favourites query used for pinning to the base pinned-item callback.
	 */
	public interface Callback extends PinnedRecyclerItem.Callback {
		void onCouponClicked(Coupon coupon);

		boolean isFavouriteCoupon(Coupon coupon);
	}
}
