package velnedex.corp.sportsbook.core.data;

/**
 * Special marker list item data for no data state
 */
public class NoDataItem extends ListItemData {
    public NoDataItem() {
        // Using the class name as the id gives every no-data row the same id.
        super(NoDataItem.class.getName());
    }

    @Override
    public Type getType() {
        return Type.NO_DATA;
    }
}
