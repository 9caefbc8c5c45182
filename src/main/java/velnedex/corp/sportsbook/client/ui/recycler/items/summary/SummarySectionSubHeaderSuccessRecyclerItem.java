/*
 * Sub-header for the successful-bets section; it uses the base newline-joined bet-type titles
 * without counts and only supplies its own view type.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.summary;

import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.core.betting.BetType;

import java.util.Map;

public class SummarySectionSubHeaderSuccessRecyclerItem extends SummarySectionSubHeaderRecyclerItem {
    public SummarySectionSubHeaderSuccessRecyclerItem(Map<BetType, Integer> systemTypes, String picksCount) {
        super(systemTypes, picksCount);
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.SUMMARY_SUB_HEADER_SUCCESS;
    }
}
