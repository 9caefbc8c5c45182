package velnedex.corp.sportsbook.core.single_event.data.list.cell;

/**
 * SevGridCell is interface that define a cell of the list single event grid list.
 */
public interface SevGridCell {

    /** Cell without content. */
    SevGridCell NONE = () -> SevGridCellType.NONE;

    /** Empty cell. */
    SevGridCell EMPTY = () -> SevGridCellType.EMPTY;

    /** Locked cell. */
    SevGridCell LOCK = () -> SevGridCellType.LOCK;

    SevGridCellType getType();

    /**
     * The default id is the type name, so all NONE, EMPTY or LOCK cells of one type share the same
     * id.
     */
    default String getId() {
        return getType().name();
    }
}
