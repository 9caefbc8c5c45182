/*
 * List item whose type is fixed to INPLAY, both in the string passed to the parent constructor and
 * in getType.
 */
package velnedex.corp.sportsbook.core.data;

public class InplayListItem extends ListItemData {

    public InplayListItem() {
        super(Type.INPLAY.toString());
    }

    @Override
    public Type getType() {
        return Type.INPLAY;
    }
}
