/*
 * A system-bet row for one selection, keeping the whole bet, that selection and two layout flags
 * for the bottom divider and top padding.
 */
package velnedex.corp.sportsbook.core.data;

import velnedex.corp.sportsbook.core.my_bets.data.MyBetData;

public class MyBetSystemRowItemData extends ListItemData {
    public final MyBetData betData;
    public final MyBetData.SelectionData selectionData;
    public final boolean showBottomDivider;
    public final boolean applyTopPadding;

    public MyBetSystemRowItemData(MyBetData betData, int selectionIndex, boolean showBottomDivider, boolean applyTopPadding) {
        // For example, betslip "B1" with index 0 gives "B1_0"; the index must be within the bet's
        // selection list.
        super(betData.getBetslipId() + "_" + selectionIndex);

        this.betData = betData;
        selectionData = betData.getSelections().get(selectionIndex);
        this.showBottomDivider = showBottomDivider;
        this.applyTopPadding = applyTopPadding;
    }

    @Override
    public Type getType() {
        return Type.MY_BET_SYSTEM_ROW;
    }
}
