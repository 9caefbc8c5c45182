/*
 * Sub-header for the failed-bets section. Like the base, it produces one bet-type title per map
 * entry joined by newlines, but it prefixes a title with "Nx " when that entry's count is greater
 * than 1.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.summary;

import android.content.Context;

import velnedex.corp.sportsbook.client.ResourceIdHolder;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.betting.BetType;

import java.util.Map;

public class SummarySectionSubHeaderFailRecyclerItem extends SummarySectionSubHeaderRecyclerItem {
    public SummarySectionSubHeaderFailRecyclerItem(Map<BetType, Integer> systemTypes, String picksCount) {
        super(systemTypes, picksCount);
    }

    @Override
    protected String getText(Context context) {
        String text = "";
        int i = 0;
        for(BetType type: mSystemTypes.keySet()) {
            Integer val = mSystemTypes.get(type);
            // A count of 3 gives "3x " before the title; a null count or a count of 1 adds no
            // prefix.
            if(val != null && val > 1){
                text = text.concat(val+"x ");
            }
            // A null or empty picks count passes 0; any other value is parsed with
            // Integer.valueOf, which throws NumberFormatException on non-numeric text.
            text = text.concat(ResourceIdHolder.getTitleByBetType(context, type, Strings.isNullOrEmpty(mPicksCount) ? 0 : Integer.valueOf(mPicksCount)));
            // A newline goes after every entry except the last, so the text never ends with one.
            if(i++ < mSystemTypes.size()-1){
                text = text.concat("\n");
            }
        }
        return text;
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.SUMMARY_SUB_HEADER_FAIL;
    }
}
