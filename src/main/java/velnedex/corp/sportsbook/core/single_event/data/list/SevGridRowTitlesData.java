/*
 * List item for a grid row of title cells, typed SEV_GRID_TITLES_ROW. Unlike the selections row,
 * its id is supplied by the caller rather than derived from its cells.
 */
package velnedex.corp.sportsbook.core.single_event.data.list;

import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.single_event.data.list.cell.SevGridTitleCell;

import java.util.List;

public class SevGridRowTitlesData extends ListItemData {

    private final List<SevGridTitleCell> mCells;

    public SevGridRowTitlesData(String id, List<SevGridTitleCell> cells) {
        super(id);
        mCells = cells;
    }

    @Override
    public Type getType() {
        return Type.SEV_GRID_TITLES_ROW;
    }

    public List<SevGridTitleCell> getCells() {
        return mCells;
    }
}
