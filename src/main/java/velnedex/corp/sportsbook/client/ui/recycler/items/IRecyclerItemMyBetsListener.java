/*
 * Callbacks a my bets list item sends to its host: item taps, event name taps, info icon taps,
 * requests to block data updates, and the cash out and view more callbacks.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import velnedex.corp.sportsbook.core.my_bets.MyBetsDataManager;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetData;

public interface IRecyclerItemMyBetsListener extends MyBetsDataManager.CashOutClickListener, RecyclerItemViewMore.Holder.Callback {
    void onItemClicked(MyBetData bet, int eventId);
    void onEventNameClicked(MyBetData.SelectionData selection);
    void onBlockDataUpdates(boolean block);
    void onFreeBetInfoClicked();
    void onBOGInfoIconClicked();
}
