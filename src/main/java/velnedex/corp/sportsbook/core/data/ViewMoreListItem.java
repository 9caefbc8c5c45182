/*
 * A list row of type VIEW_MORE that carries its item text and an expanded flag fixed at
 * construction.
 */
package velnedex.corp.sportsbook.core.data;

public class ViewMoreListItem extends ListItemData {

    public final boolean isExpanded;

    public ViewMoreListItem(final String item, final boolean isExpanded) {
        super(item);
        this.isExpanded = isExpanded;
    }

    @Override
    public Type getType() {
        return Type.VIEW_MORE;
    }
}
