/*
 * Shows a plain text header between coupon rows; it has no tap handling and its id is derived from
 * its type.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;

public class RecyclerItemCouponHeader implements RecyclerItem<RecyclerItemCouponHeader.Holder> {

	private final String headerName;
	private final String id;

	public RecyclerItemCouponHeader(String id, String header) {
		this.id = id;
		headerName = header;
	}

	@Override
	public void onBindViewHolder(Holder holder, int position, RecyclerView parent) {
		holder.headerName.setText(headerName);
	}

	@Override
	public RecyclerItemType getType() {
		return RecyclerItemType.COUPON_HEADER;
	}

	@Override
	public String getId() {
		// Prefixes the id with the type's string form so a header id differs from another item's
		// bare id of the same value.
		return getType() + id;
	}

	static class Holder extends TypedViewHolder {
		final TextView headerName;
		public Holder(View view, RecyclerItemType type) {
			super(view, type);
			
			headerName = view.findViewById(R.id.recycler_header_name);
		}
	}
}
