/*
 * A detail row for one selection of a bet, keeping the whole bet, that selection and its position
 * in the bet's selection list.
 */
package velnedex.corp.sportsbook.core.data;

import velnedex.corp.sportsbook.core.my_bets.data.MyBetData;

public class MyBetDetailItemData extends ListItemData {
    public final MyBetData myBetData;
    public final MyBetData.SelectionData selectionData;
    public final int selectionIndex;

    public MyBetDetailItemData(MyBetData myBetData, int selectionIndex) {
        // For example, betslip "B1" with index 2 gives the id "B1_2".
        super(myBetData.getBetslipId() + "_" + selectionIndex);

        this.myBetData = myBetData;
        // The index must be within the bet's selection list.
        selectionData = myBetData.getSelections().get(selectionIndex);
        this.selectionIndex = selectionIndex;
    }

    @Override
    public Type getType() {
        return Type.MY_BET_DETAIL;
    }
}
