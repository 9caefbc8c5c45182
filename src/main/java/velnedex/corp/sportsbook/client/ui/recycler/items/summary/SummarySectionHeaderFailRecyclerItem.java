/*
 * Header row for the failed-bets section; the title binding is inherited, and only the fail header
 * view type is supplied here.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.summary;

import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;

public class SummarySectionHeaderFailRecyclerItem extends SummarySectionHeaderRecyclerItem {
    public SummarySectionHeaderFailRecyclerItem(String title) {
        super(title);
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.SUMMARY_SECTION_HEADER_FAIL_ITEM;
    }
}
