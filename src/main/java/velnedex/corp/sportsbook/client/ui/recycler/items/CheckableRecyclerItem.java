/*
 * A removable list item that can also report whether checking is enabled and receive check
 * changes.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

public interface CheckableRecyclerItem extends RemovableRecyclerItem {
    boolean isCheckEnabled();

    void onItemChecked(boolean checked);
}
