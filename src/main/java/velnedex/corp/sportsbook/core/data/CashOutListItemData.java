/*
 * Wraps a MyBetItemData as a CASHOUT list item, giving its parent a key made of the type, an
 * underscore and the betslip id.
 */
package velnedex.corp.sportsbook.core.data;

public class CashOutListItemData extends ListItemData {
    public final MyBetItemData itemData;

    public CashOutListItemData(MyBetItemData itemData) {
        super(ListItemData.Type.CASHOUT+"_"+itemData.data.getBetslipId());
        this.itemData = itemData;
    }

    @Override
    public Type getType() {
        return Type.CASHOUT;
    }
}
