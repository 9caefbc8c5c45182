/*
 * Binds a league header row that adds a market-filter label and arrow on top of the flag header
 * binding from the base class. Tapping either view opens a filter popup through navigation, but
 * only when the league has more than one filter and no popup is already open. The popup reference
 * is kept in a field until the popup reports that it detached, which clears the field. Choosing a
 * filter passes it to the weakly held listener and sends a tracking event. On each rebind, an open
 * popup is closed if the filters dropped to one or fewer; otherwise its content is refreshed.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.LockExecutor;
import velnedex.corp.sportsbook.client.ui.fragment.MarketFilterPopup;
import velnedex.corp.sportsbook.client.ui.fragment.Popup;
import velnedex.corp.sportsbook.core.Core;
import velnedex.corp.sportsbook.core.bet_browser.IMarketFilterPopup;
import velnedex.corp.sportsbook.core.data.Countries;
import velnedex.corp.sportsbook.core.data.LeagueHeaderMFListItem;
import velnedex.corp.sportsbook.core.graphics.Point;
import velnedex.corp.sportsbook.core.navigation.Navigation;
import velnedex.corp.sportsbook.core.ISportsbookView;

public class RecyclerItemLeagueHeaderMarketFilter extends RecyclerItemLeagueHeaderWithFlag<RecyclerItemLeagueHeaderMarketFilter.Holder, LeagueHeaderMFListItem> {

    /**
     * The popup currently shown, or null when none is open; while it is non-null, taps open
     * nothing new, and rebinds update or close this popup.
     */
    private IMarketFilterPopup mSelectionPopup;

    public RecyclerItemLeagueHeaderMarketFilter(LeagueHeaderMFListItem data, Listener listener) {
        super(data, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position, @Nullable RecyclerView parent) {
        // The base binding sets the league name, its arrow, the click handling and the flag before
        // the filter views are filled in.
        super.onBindViewHolder(holder, position, parent);
        if (null != mSelectionPopup) {
            // With one filter or none there is nothing left to choose, so an open popup is exited;
            // its detach callback then resets the field to null.
            if (getData().getMarketFilters().size() <= 1) {
                mSelectionPopup.exit();
            } else {
                mSelectionPopup.updatePopupContentByAnchorView(getData().getMarketFilters(), getData().getCurrentMarketFilter());
            }
        }

        // One listener is shared by the name label and the arrow, so a tap on either opens the
        // same popup.
        View.OnClickListener onClickListener = view -> {
            if ((null ==  mSelectionPopup &&
                    null != getData().getMarketFilters() &&
                    getData().getMarketFilters().size() > 1)) {
                Navigation navigation = Core.getInstance().getNavigation();
                // The tap is dropped while a navigation-priority action holds the lock, so no
                // popup opens during that time.
                if (LockExecutor.getInstance().isLocked(ISportsbookView.ACTION_PRIORITY_NAVIGATION)) {
                    return;
                }
                // The popup's starting point is taken from the on-screen location of the filter
                // name label.
                Point initialPoint = Popup.locationForAnchorView(holder.marketFilterName);
                mSelectionPopup = navigation.openMarketFilterPopup(getData().getCurrentMarketFilter(),
                        getData().getMarketFilters(),
                        initialPoint);
                if (null != mSelectionPopup) {
                    mSelectionPopup.ignoreRightOffset(true);
                    // Clearing the field on detach lets the next tap open a fresh popup.
                    mSelectionPopup.setOnViewDetachListener(() -> mSelectionPopup = null);
                    mSelectionPopup.setOnItemSelectListener(filter -> {
                        RecyclerItemLeagueHeaderWithFlag.Listener listener = mListener.get();
                            if (null != listener) {
                                LeagueHeaderMFListItem item = getData();
                                listener.onLeagueMarketFilterChanged(item.getLeagueCategoryId(), filter);
                                Countries country = item.getCountry();
                                // The position is reported 1-based, so the third filter in the
                                // list is sent as 3; a filter not found in the list gives indexOf
                                // -1 and is sent as 0, and a missing country is sent as an empty
                                // string.
                                UITrackDispatcher.IMPL.onMEVMarketFilterClick(filter.getName(),
                                        filter.getId(),
                                        item.getMarketFilters().indexOf(filter) + 1,
                                        item.getLeagueName(),
                                        country != null ? country.id : "");
                            }
                    });
                    ((MarketFilterPopup) mSelectionPopup).setAnchorView(holder.marketFilterName);
                }
            }
        };

        // Visibility and listeners are set again on every bind because holder views can be reused
        // for other items.
        holder.marketFilterName.setVisibility(View.VISIBLE);
        holder.marketFilterName.setOnClickListener(onClickListener);
        holder.marketFilterName.setText(getData().getCurrentMarketFilter().getName());
        holder.marketFilterArrow.setVisibility(View.VISIBLE);
        holder.marketFilterArrow.setOnClickListener(onClickListener);
    }



    @NonNull
    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.LEAGUE_HEADER_WITH_FLAG_MF;
    }

    @NonNull
    @Override
    public String getId() {
        // The id embeds this row's own type, so it differs from that of a plain flag header built
        // from the same data id.
        return getType() + "_" + getData().getId();
    }

    static class Holder extends RecyclerItemLeagueHeaderWithFlag.Holder {

        final TextView marketFilterName;
        final TextView marketFilterArrow;

        public Holder(@NonNull View itemView, RecyclerItemType recyclerItemType) {
            super(itemView, recyclerItemType);
            marketFilterName = itemView.findViewById(R.id.market_filter_title);
            marketFilterArrow = itemView.findViewById(R.id.market_filter_arrow);
        }
    }
}
