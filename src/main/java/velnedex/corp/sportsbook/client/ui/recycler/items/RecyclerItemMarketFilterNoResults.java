/*
 * Binds a market-filter header that shows the current filter's name, plus an arrow when there is
 * more than one filter. Tapping the title or arrow opens a popup of filters anchored at the row.
 * Picking a filter is reported to the Listener with the league id and tracked. mSelectionPopup is
 * shared by bind, the tap handler and the popup callbacks. It is set when the popup opens, cleared
 * when the popup view detaches, and on rebind the open popup is closed or refreshed to match the
 * data.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.LockExecutor;
import velnedex.corp.sportsbook.client.ui.fragment.MarketFilterPopup;
import velnedex.corp.sportsbook.client.ui.fragment.Popup;
import velnedex.corp.sportsbook.core.Core;
import velnedex.corp.sportsbook.core.bean.MarketFilter;
import velnedex.corp.sportsbook.core.bet_browser.IMarketFilterPopup;
import velnedex.corp.sportsbook.core.data.MarketFilterListItem;
import velnedex.corp.sportsbook.core.graphics.Point;
import velnedex.corp.sportsbook.core.navigation.Navigation;

import java.util.List;
import velnedex.corp.sportsbook.core.ISportsbookView;

public class RecyclerItemMarketFilterNoResults<VH extends RecyclerItemMarketFilterNoResults.Holder> extends AbstractRecyclerItem<MarketFilterListItem, VH> {

    public interface Listener {
        void onLeagueMarketFilterChanged(String leagueId, MarketFilter marketFilter);
    }

    private final Listener mListener;
    /**
     * Non-null only while a popup opened by this item is attached; it stops a second popup from
     * opening over the first.
     */
    private IMarketFilterPopup mSelectionPopup;

    public RecyclerItemMarketFilterNoResults(MarketFilterListItem data, Listener listener) {
        super(data);
        mListener = listener;
    }

    public RecyclerItemMarketFilterNoResults(String parentId, MarketFilter marketFilter, List<MarketFilter> marketFilters, String leagueId, String leagueName, String regionName, Listener listener) {
        this(new MarketFilterListItem(parentId, marketFilters, marketFilter, leagueId, leagueName, regionName), listener);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recyclerView) {
        // The arrow only appears when there is a choice to make, that is, two or more filters.
        holder.arrow.setVisibility(getData().getMarketFilters().size() > 1 ? View.VISIBLE : View.GONE);
        holder.title.setText(getData().getCurrentMarketFilter().getName());
        // Keeps an open popup in step with rebound data: it is closed when one or no filters
        // remain, and otherwise refreshed with the current list and selection.
        if (mSelectionPopup != null) {
            if (getData().getMarketFilters().size() <= 1) {
                mSelectionPopup.exit();
            } else {
                mSelectionPopup.updatePopupContentByAnchorView(getData().getMarketFilters(), getData().getCurrentMarketFilter());
            }
        }
        final View.OnClickListener listener = v -> {
            //at least 2 filters available before show a dialog
            if (mSelectionPopup == null && getData().getMarketFilters() != null && getData().getMarketFilters().size() > 1) {
                Navigation navigation = Core.getInstance().getNavigation();
                // While navigation is locked the tap is ignored and no popup opens; a later tap
                // can try again.
                if (LockExecutor.getInstance().isLocked(ISportsbookView.ACTION_PRIORITY_NAVIGATION)) {
                    return;
                }
                // The popup position is taken from this row's item view, which is also set as its
                // anchor below.
                Point point = Popup.locationForAnchorView(holder.itemView);
                mSelectionPopup = navigation.openMarketFilterPopup(getData().getCurrentMarketFilter(), getData().getMarketFilters(), point);
                // If no popup is returned, no callbacks are registered and the field stays null,
                // so the next tap tries again.
                if (mSelectionPopup != null) {
                    // Clearing the field on detach lets a later tap open a fresh popup.
                    mSelectionPopup.setOnViewDetachListener(() -> mSelectionPopup = null);
                    mSelectionPopup.setOnItemSelectListener(marketFilter -> {
                        MarketFilterListItem data = getData();
                        if (mListener != null) {
                            mListener.onLeagueMarketFilterChanged(data.getLeagueId(), marketFilter);
                            // The tracked position is 1-based: the third filter in the list is
                            // reported as 3, and a filter not in the list gives indexOf -1,
                            // reported as 0. Tracking only happens when a listener is set.
                            UITrackDispatcher.IMPL.onMEVMarketFilterClick(marketFilter.getName(), marketFilter.getId(), data.getMarketFilters().indexOf(marketFilter) + 1,
                                    data.getLeagueName(), data.getRegionName());
                        }
                    });
                    ((MarketFilterPopup)mSelectionPopup).setAnchorView(holder.itemView);
                }
            }
        };
        // One lambda serves both views and is rebuilt on each bind, so it captures the holder of
        // the current bind.
        holder.title.setOnClickListener(listener);
        holder.arrow.setOnClickListener(listener);
    }

    /**
     * Subclasses override this, and getId builds on it.
     */
    public RecyclerItemType getType() {
        return RecyclerItemType.MARKET_FILTER;
    }

    @Override
    public String getId() {
        // The id is the item type, an underscore, then the data id, so a subclass with another
        // type gets a different id for the same data.
        return getType() + "_" + getData().getId();
    }

    /**
     * Colours are applied once when the holder is built rather than on each bind, since they don't
     * depend on the data.
     */
    static class Holder extends TypedViewHolder {
        final TextView title;
        final TextView subtitle;
        final TextView arrow;
        final TextView startTime;

        public Holder(View itemView, RecyclerItemType recyclerItemType) {
            super(itemView, recyclerItemType);
            title = (TextView)itemView.findViewById(R.id.market_filter_title);
            subtitle = (TextView)itemView.findViewById(R.id.market_filter_subtitle);
            arrow = (TextView)itemView.findViewById(R.id.market_filter_arrow);
            startTime = (TextView)itemView.findViewById(R.id.market_filter_starttime);
            int color = ContextCompat.getColor(itemView.getContext(), R.color.betbrowser_marketfilter_text_color);
            title.setTextColor(color);
            arrow.setTextColor(color);
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.mydashboard_marketfilter_bg));
            itemView.findViewById(R.id.market_filter_divider).setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.recycler_item_divider_color));
        }
    }

}
