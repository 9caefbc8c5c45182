/*
 * Kinds of grid cell; SevGridCell's default getId returns the constant's name.
 */
package velnedex.corp.sportsbook.core.single_event.data.list.cell;

public enum SevGridCellType {
    NONE,
    EMPTY,
    LOCK,
    TITLE,
    SELECTION
}
