/*
 * List row whose type is PROGRESS and whose id is the class name, so every instance carries the
 * same id.
 */
package velnedex.corp.sportsbook.core.data;

public class ProgressItemData extends ListItemData {
    public ProgressItemData() {
        super(ProgressItemData.class.getName());
    }

    @Override
    public Type getType() {
        return Type.PROGRESS;
    }


}
