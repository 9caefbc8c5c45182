/*
 * An info row for one bet feature; the id is the info type's name, so two rows of the same type
 * share an id.
 */
package velnedex.corp.sportsbook.core.data;

public class MyBetDetailsInfoData extends ListItemData {
    public enum InfoType {
        FREE_BET, BOG, RULE_4_DEDUCTION, DEAD_HEAT
    }

    public final InfoType type;

    public MyBetDetailsInfoData(InfoType type) {
        super(type.name());
        this.type = type;
    }

    @Override
    public Type getType() {
        return Type.MY_BET_DETAILS_INFO_ROW;
    }
}
