/*
 * Header row with a league name, an optional sport name and sport icon, and arrows shown only
 * where a category id exists. Chained setters return this, so text size, icon and coupon tracking
 * are configured before binding. The two click listeners are built once in the constructor and
 * read mItem and the coupon fields at click time. Each forwards category ids and names to a weakly
 * held listener and, when a coupon id is set, also reports the click to the tracker.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ResourceIdHolder;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.core.data.LeagueHeaderMevListItem;
import velnedex.corp.sportsbook.core.data.Sports;

import java.lang.ref.WeakReference;

public class RecyclerItemLeagueHeader implements RecyclerItem<RecyclerItemLeagueHeader.Holder> {
    private final WeakReference<Listener> mListener;
    private LeagueHeaderMevListItem mItem;

    private boolean showIcon = false;

    private int textSize;

    private String couponId;
    private int couponTabPosition;

    /**
     * Both shorter constructors end with a null listener, so the weak reference is empty and
     * clicks do nothing.
     */
    public RecyclerItemLeagueHeader(String categoryId, String leagueName) {
        this(categoryId, leagueName, null);
    }

    public RecyclerItemLeagueHeader(String categoryId, String leagueName, String sportName) {
        this(new LeagueHeaderMevListItem(categoryId, null, leagueName, null, sportName), null);
    }

    public RecyclerItemLeagueHeader(LeagueHeaderMevListItem item, Listener listener) {
        mItem = item;
        // Default size in dip, applied on each bind and overridable through setTextSize.
        textSize = 16;
        mListener = new WeakReference<>(listener);

        sportClickListener = view -> {
            Listener callback = mListener.get();
            // A click does nothing when the callback is gone or the item has no sport category id;
            // in that case bind also hides the sport arrow.
            if (null != callback && null != mItem.getSportCategoryId()) {
                callback.onLeagueHeaderSportNameClicked(mItem.getSportCategoryId(), mItem.getSportName(), mItem.isGroupedSport());
                // Tracking is reported only after setCouponTrackingData has supplied a non-null
                // coupon id.
                if (null != couponId) {
                    UITrackDispatcher.IMPL.onTabbedWidgetSportClicked(couponId, mItem.getSportCategoryId(), couponTabPosition);
                }
            }
        };

        leagueClickListener = view -> {
            Listener callback = mListener.get();
            if (null != callback && null != mItem.getLeagueCategoryId()) {
                callback.onLeagueHeaderNameClicked(mItem.getLeagueCategoryId(), mItem.getLeagueName(), mItem.isGroupedSport());
                if (null != couponId) {
                    UITrackDispatcher.IMPL.onTabbedWidgetLeagueClicked(couponId, mItem.getLeagueCategoryId(), couponTabPosition);
                }
            }
        };

    }

    public RecyclerItemLeagueHeader setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
        return this;
    }


    public RecyclerItemLeagueHeader setCouponTrackingData(String couponId, Integer couponPosition){
        this.couponId = couponId;
        // The Integer is unboxed here, so a null position throws NullPointerException.
        this.couponTabPosition = couponPosition;
        return this;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recyclerView) {
        holder.leagueName.setText(mItem.getLeagueName());
        // The icon is shown only when enabled by setShowIcon and the item has a sport id; its text
        // is the string that ResourceIdHolder maps for the sport enum.
        if (showIcon && mItem.getSportId() != null) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setText(ResourceIdHolder.stringFromEnum(Sports.getSport(mItem.getSportId()), recyclerView.getContext()));
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        // A null sport name hides both the sport name and its arrow; a name without a sport
        // category id is shown with no arrow.
        if (mItem.getSportName() == null) {
            holder.sportName.setVisibility(View.GONE);
            holder.sportNameArrow.setVisibility(View.GONE);
        } else {
            holder.sportName.setVisibility(View.VISIBLE);
            holder.sportNameArrow.setVisibility(mItem.getSportCategoryId() == null ? View.GONE : View.VISIBLE);
            holder.sportName.setText(mItem.getSportName());
        }

        holder.leagueName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        holder.leagueNameArrow.setVisibility(mItem.getLeagueCategoryId() == null ? View.GONE : View.VISIBLE);
        // Name and arrow share one listener so either area triggers the same callback; all four
        // listeners are reattached on every bind because holders are recycled.
        holder.leagueName.setOnClickListener(leagueClickListener);
        holder.leagueNameArrow.setOnClickListener(leagueClickListener);
        holder.sportName.setOnClickListener(sportClickListener);
        holder.sportNameArrow.setOnClickListener(sportClickListener);
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.LEAGUE_HEADER;
    }

    @Override
    public String getId() {
        // Prefixing the type's string form keeps this id apart from items of other types whose
        // item id is the same.
        return getType() + "_" + mItem.getId();
    }

    public RecyclerItemLeagueHeader setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    /**
     * Declared here but assigned in the constructor, so they are never null when bind runs.
     */
    private View.OnClickListener sportClickListener;
    private View.OnClickListener leagueClickListener;

    static class Holder extends TypedViewHolder {
        final TextView leagueName;
        final TextView sportName;
        final TextView leagueNameArrow;
        final TextView sportNameArrow;
        final TextView icon;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            leagueName = itemView.findViewById(R.id.recycler_league_header_name);
            sportName = itemView.findViewById(R.id.recycler_league_header_sport);
            leagueNameArrow = itemView.findViewById(R.id.recycler_league_header_arrow);
            sportNameArrow = itemView.findViewById(R.id.recycler_league_header_sport_arrow);
            icon = itemView.findViewById(R.id.icon);
        }
    }

    public interface Listener {
        void onLeagueHeaderSportNameClicked(String categoryId, String sportName, boolean groupedMarket);

        void onLeagueHeaderNameClicked(String categoryId, String leagueName, boolean groupedMarket);
    }
}
