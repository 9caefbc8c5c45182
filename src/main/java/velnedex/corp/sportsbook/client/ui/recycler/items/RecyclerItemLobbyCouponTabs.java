/*
 * Lobby row showing coupon tabs: it stores the widget id, the coupons, the selected coupon id and
 * a listener, and on bind pushes them into the holder's LobbyCouponTabsView. The holder is that
 * tabs view itself, padded once when it is created.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.LobbyCouponTabsView;
import velnedex.corp.sportsbook.client.ui.view.TabsLayout;
import velnedex.corp.sportsbook.core.bean.Coupon;

import java.util.List;

public class RecyclerItemLobbyCouponTabs implements RecyclerItem<RecyclerItemLobbyCouponTabs.Holder> {
    private final String couponWidgetId;
    private final List<Coupon> coupons;
    private final String selectedCouponId;
    private final LobbyCouponTabsView.Listener listener;

    public RecyclerItemLobbyCouponTabs(@NonNull String couponWidgetId, List<Coupon> coupons, String selectedCouponId, LobbyCouponTabsView.Listener listener) {
        this.couponWidgetId = couponWidgetId;
        this.coupons = coupons;
        this.selectedCouponId = selectedCouponId;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position, @Nullable RecyclerView parent) {
        holder.tabsView.update(couponWidgetId, coupons, selectedCouponId);
        holder.tabsView.setListener(listener);
    }

    @NonNull
    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.LOBBY_COUPON_TABS;
    }

    @NonNull
    @Override
    public String getId() {
        // The id is the type name alone, so two rows of this type in one list would share the same
        // id.
        return getType().name();
    }

    static class Holder extends TypedViewHolder {
        TabsLayout mTabs;
        LobbyCouponTabsView tabsView;

        public Holder(LobbyCouponTabsView tabsView, RecyclerItemType recyclerItemType) {
            super(tabsView, recyclerItemType);
            this.tabsView = tabsView;
            // Padding is applied once at holder creation: padding_15 on top, padding_6 at the
            // bottom, and none at the sides.
            int paddingTop = tabsView.getResources().getDimensionPixelSize(R.dimen.padding_15);
            int paddingBottom = tabsView.getResources().getDimensionPixelSize(R.dimen.padding_6);
            this.tabsView.setPadding(0, paddingTop, 0, paddingBottom);
        }
    }
}
