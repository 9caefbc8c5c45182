/*
 * List item holding one grid row of cells in the single event view. Its id is built from the ids
 * of its selection cells, so rows with the same selections get the same id.
 */
package velnedex.corp.sportsbook.core.single_event.data.list;

import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.single_event.data.list.cell.SevGridCell;

import java.util.List;

public class SevGridRowSelectionsData extends ListItemData {

    private List<SevGridCell> mCells;

    public SevGridRowSelectionsData(List<SevGridCell> cells) {
        super(getId(cells));

        mCells = cells;
    }

    @Override
    public Type getType() {
        return Type.SEV_GRID_SELECTIONS_ROW;
    }

    public List<SevGridCell> getCells() {
        return mCells;
    }

    /**
     * Selection cells with ids a and b, plus a cell of another type, give
     * SEV_GRID_SELECTIONS_ROW_a_b_. A row with no selection cells gets only the prefix, so all
     * such rows share one id.
     */
    private static String getId(List<SevGridCell> cells) {
        StringBuilder result = new StringBuilder(Type.SEV_GRID_SELECTIONS_ROW.name() + "_");

        for (SevGridCell cell : cells) {
            switch (cell.getType()) {
                case SELECTION:
                    result.append(cell.getId()).append("_");
                    break;
                default:
                    break;
            }
        }

        return result.toString();
    }
}
