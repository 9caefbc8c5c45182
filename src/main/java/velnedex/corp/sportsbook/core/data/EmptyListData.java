/*
 * Holds the title and subtitle for an empty-list row; every instance passes the constant
 * EMPTY_VIEW name to ListItemData and reports that type.
 */
package velnedex.corp.sportsbook.core.data;

/**
 * View data that represents Empty View in the list
 */
public class EmptyListData extends ListItemData {
    public final String title;
    public final String subtitle;

    /**
     * The no-argument form uses empty strings for both texts.
     */
    public EmptyListData() {
        this("", "");
    }

    public EmptyListData(String title, String subtitle) {
        super(Type.EMPTY_VIEW.name());
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    public Type getType() {
        return Type.EMPTY_VIEW;
    }
}
