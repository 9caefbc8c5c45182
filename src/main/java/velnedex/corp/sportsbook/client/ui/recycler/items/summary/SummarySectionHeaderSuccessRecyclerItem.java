/*
 * Header row for the successful-bets section; it differs from the base header only in the view
 * type it reports.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.summary;

import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;

public class SummarySectionHeaderSuccessRecyclerItem extends SummarySectionHeaderRecyclerItem {
    public SummarySectionHeaderSuccessRecyclerItem(String title) {
        super(title);
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.SUMMARY_SECTION_HEADER_SUCCESS_ITEM;
    }
}
