/*
 * Decides how many columns (1, 2 or 3) a market's selections are shown in, and slices any
 * selections array into rows of a given width. getDefaultSelectionsColumnsCount measures the
 * longest display label or formatted odds string. build cuts the array into consecutive
 * fixed-width rows and pads the last row with nulls.
 */
package velnedex.corp.sportsbook.core.single_event.data.list;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.Selection;

import java.util.ArrayList;
import java.util.List;

public class DefaultMarketLayoutBuilder
{
    private static final int MAX_CHARACTERS_2_LINES = 22;//Per column
    private static final int MAX_CHARACTERS_3_LINES = 14;//Per column

    private DefaultMarketLayoutBuilder()
    {

    }

    /**
     * Walks the array in steps of columnsCount, so 5 selections in 2 columns give [s0,s1],
     * [s2,s3], [s4,null]. columnsCount must be positive: zero never advances the index, and a
     * negative value fails when the row array is created.
     */
    public static List<Selection[]> build(Selection[] selections, int columnsCount)
    {
        List<Selection[]> rowSelections = new ArrayList<>();
        int index = 0;
        while ( index < selections.length)
        {
            int indexFrom = index;
            int indexTo = indexFrom+columnsCount;
            Selection[] row = new Selection[columnsCount];
            for(int i=indexFrom;i<indexTo;i++)
            {
                Selection selection = null;
                if ( i<selections.length )
                {
                    selection = selections[i];
                }
                // indexFrom is always a multiple of columnsCount, so the modulo turns the absolute
                // index into the slot within the current row.
                row[i%columnsCount] = selection;
            }
            rowSelections.add(row);

            index+=columnsCount;
        }

        return rowSelections;
    }

    /**
     * The longest name or odds string picks the width. More than 2 selections and at most 14
     * characters gives 3 columns. Otherwise, more than 1 selection and at most 22 characters gives
     * 2, and anything else gives 1. Winning markets with exactly 2 or 3 selections skip the length
     * check.
     */
    public static int getDefaultSelectionsColumnsCount(Market market, IClientContext context)
    {
        Selection[] selections = market.getSelections();

        int maxSelectionNameLength = 0;
        for(int i=0;i<selections.length;i++)
        {
            Selection selection = selections[i];
            String selectionName = getSelectionName(market, market.getSelections(), i);

            // Selections with a null or empty label are skipped entirely, so their odds length is
            // not measured either.
            if (Strings.isNullOrEmpty(selectionName) == false ) {


                // Odds are measured in the user's chosen odds format, because different formats
                // give strings of different lengths.
                int oddsLength = selection.getFormattedOdds(context.getUserDataManager().getSettings().getOddsFormat()).length();
                int nameLength = selectionName.length();


                maxSelectionNameLength = Math.max(maxSelectionNameLength,Math.max(nameLength, oddsLength));
            }
        }

        int size = market.getSelections().length;
        if (market.isWinningMarket())
        {
            if (size==2)
                return 2;
            else if(size==3)
                return 3;
        }

        int result = 1;
        if ( size>2 && maxSelectionNameLength<=MAX_CHARACTERS_3_LINES) {
            result = 3;
        }
        else if (size>1 && maxSelectionNameLength<=MAX_CHARACTERS_2_LINES) {
            result = 2;
        }

        // A 3-selection market is never laid out in 2 columns, which would leave one selection
        // alone on a second row. For example, a longest length of 18 gives 2 above, then 1 here.
        if (size==3&&result==2) {result = 1;}
        return result;
    }

    /**
     * Three-selection markets whose name contains "Match" or "Winner" are measured by the short
     * labels 1, x and 2 instead of their names. Any other non-empty array uses the selection's own
     * name, and an empty array yields "".
     */
    private static String getSelectionName(Market market, Selection[] selections, int index)
    {
        if(selections.length==3 &&  market.getName() != null && (market.getName().contains("Match") || market.getName().contains("Winner"))) {
            if(index==0){
                return "1";
            }else if(index==1){
                return "x";
            }else if(index==2){
                return "2";
            }
        }else if(selections.length>0){
            return selections[index].getName();
        }

        return "";
    }
}
