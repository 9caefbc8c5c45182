/*
 * A title row showing how many legs of a bet have settled out of all legs; every instance has the
 * same id, the type's name.
 */
package velnedex.corp.sportsbook.core.data;

public class MyBetDetailsSettledLegsData extends ListItemData {
    public final int settledLegs;
    public final int allLegs;

    public MyBetDetailsSettledLegsData(int settledLegsNumber, int allLegsNumber) {
        super(Type.MY_BET_DETAILS_SETTLED_LEGS_TITLE.name());

        settledLegs = settledLegsNumber;
        allLegs = allLegsNumber;
    }

    @Override
    public Type getType() {
        return Type.MY_BET_DETAILS_SETTLED_LEGS_TITLE;
    }
}
