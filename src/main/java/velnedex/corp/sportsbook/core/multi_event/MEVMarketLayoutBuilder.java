/*
 * Places each selection in the layout column whose index equals its outcome type's position in the
 * layout's column outcome list, giving a column-ordered list for a multi-event market.
 */
package velnedex.corp.sportsbook.core.multi_event;

import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.single_event.data.MarketLayout;

import java.util.Arrays;
import java.util.List;

public class MEVMarketLayoutBuilder {
    public static List<Selection> sortSelectionsByColumnOutcomes(List<Selection> selections,
                                                                 MarketLayout marketLayout) {
        Selection[] sortedData = new Selection[marketLayout.getColumnCount()];
        for(Selection selection : selections) {
            int idx = marketLayout.getColumnOutcomes().indexOf(selection.getOutcomeType());
            // Unlisted outcomes and positions past the column count are dropped, and empty columns
            // stay null. Example: with 3 columns and outcomes matched at 0 and 2, the result is
            // [a, null, c].
            if (idx != -1 && idx < sortedData.length) {
                sortedData[idx] = selection;
            }
        }
        return Arrays.asList(sortedData);
    }
}
