/*
 * Arranges a market's selections into grid rows described by a MarketLayout, and returns null when
 * the layout cannot be applied to this market and event. Each selection is first placed in a
 * column, either by participant position or by outcome type, and row n takes the nth entry of
 * every column. If the layout defines a row grouping, these rows are then redistributed so each
 * row holds one handicap, name or outcome key. Rows may then be sorted by first-column odds, and
 * empty slots are filled with Selection.EMPTY.
 */
package velnedex.corp.sportsbook.core.single_event.data.list;

import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.Participant;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.single_event.data.MarketLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

public class MarketLayoutBuilder {

    private MarketLayoutBuilder() {

    }

    @Nullable
    public static List<Selection[]> build(Event event, Market market, @Nullable MarketLayout layout) {
        if (layout == null || !layout.isColumnsValid(event)) {
            return null;
        }
        if (layout.getColumnGroup() == null) {
            // no columns group, unsupported
            return null;
        }

        List<Selection[]> rows = groupSelectionsToColumns(event, market, layout);

        if (rows == null) {
            return null;
        }

        MarketLayoutRowsGrouping rowsGrouping = createSelectionsRowGrouping(market.getSelections(), layout);

        if (rowsGrouping != null) {
            // Fewer keys than the tallest column means two selections in that column share a key.
            // For example, 3 selections in one column with only 2 distinct handicaps would have to
            // land in the same cell.
            if (rowsGrouping.getCount() < rows.size()) {
                // rows grouped incorrectly
                return null;
            }

            rows = groupSelectionsToRows(rows, rowsGrouping, layout);
        }

        // Sorting runs after regrouping, so whole rows move together and columns stay aligned.
        if (rows != null && MarketLayout.RowSort.FIRST_COL_ODDS == layout.getRowSort()) {
            sortSelectionsByFirstOddsColumn(rows);
        }

        // Only row 0 is padded here; null slots in any later rows are left as they are.
        if (rows != null && rows.size() > 0 && rowsGrouping == null) {
            // result can't have 1 row (no row grouping) if some slots are null

            Selection[] row = rows.get(0);

            for (int i = 0; i < row.length; i++) {
                if (row[i] == null) {
                    row[i] = Selection.EMPTY;
                }
            }
        }

        return rows;
    }

    @Nullable
    private static List<Selection[]> groupSelectionsToColumns(Event event, Market market, MarketLayout layout) {
        List<List<Selection>> columns = new ArrayList<>(layout.getColumnCount());
        for (int i = 0; i < layout.getColumnCount(); i++) {
            columns.add(new ArrayList<>());
        }

        int maxRows = 0;

        for (Selection selection : market.getSelections()) {
            int columnIndex = groupSelectionToColumn(event, layout, selection);

            if (columnIndex == -1) {
                // selection grouped incorrectly
                return null;
            }

            List<Selection> column = columns.get(columnIndex);
            column.add(selection);

            // The tallest column decides how many rows are produced.
            maxRows = Math.max(maxRows, column.size());
        }

        // Columns are sorted only without row grouping, because regrouping places selections by
        // their key index and would ignore this order. FIRST_COL_ODDS is not applied here; build
        // applies it to whole rows.
        if (layout.getRowGroup() == null && layout.getRowSort() != null) {
            for (List<Selection> rowSelection : columns) {
                switch (layout.getRowSort()) {
                    case NAME:
                        // Uses String.compareTo on the short or full name, as the layout asks, so
                        // ordering is case-sensitive and lexicographic.
                        Collections.sort(rowSelection, (s1, s2) -> (layout.isShortSelectionName() ? s1.getShortName() : s1.getName()).compareTo(layout.isShortSelectionName() ? s2.getShortName() : s2.getName()));
                        break;
                    case HCP:
                        Collections.sort(rowSelection, (s1, s2) -> s1.getHcp().compareTo(s2.getHcp()));
                        break;
                }
            }
        }

        List<Selection[]> rows = new ArrayList<>();

        for (int i = 0; i < maxRows; i++) {
            int columnsCount = columns.size();
            Selection[] row = new Selection[columnsCount];

            for (int c = 0; c < columnsCount; c++) {
                List<Selection> column = columns.get(c);
                Selection selection = i < column.size() ? column.get(i) : null;
                row[c] = selection;
            }

            rows.add(row);
        }

        return rows;
    }

    /**
     * Returns -1 when no participant or outcome matches, which makes the whole build fail.
     */
    private static int groupSelectionToColumn(Event event, MarketLayout layout, Selection selection) {
        switch (layout.getColumnGroup()) {
            case PARTICIPANT:
                int index = 0;
                // The event's participant iteration order defines the column order; the column
                // index is the position of the participant whose id equals the selection's
                // participant id.
                for (Iterator<Participant> iterator = event.getParticipants(); iterator.hasNext(); ) {
                    if (iterator.next().getId().equals(selection.getParticipantId())) {
                        return index;
                    }
                    index++;
                }
                break;
            case OUTCOME:
                return layout.getColumnOutcomes().indexOf(selection.getOutcomeType());
        }

        return -1;
    }

    @Nullable
    private static MarketLayoutRowsGrouping createSelectionsRowGrouping(Selection[] selections, MarketLayout layout) {
        if (layout.getRowGroup() == null) {
            // no grouping
            return null;
        }

        switch (layout.getRowGroup()) {
            case HCP:
                return new MarketLayoutRowsGrouping.Hcp(selections, layout);
            case NAME:
                return new MarketLayoutRowsGrouping.Name(selections, layout);
            case OUTCOME:
                return new MarketLayoutRowsGrouping.Outcome(layout.getRowOutcomes());
        }

        return null;
    }

    @Nullable
    private static List<Selection[]> groupSelectionsToRows(List<Selection[]> rows, MarketLayoutRowsGrouping rowsGrouping, MarketLayout layout) {
        List<Selection[]> groupedRows = new ArrayList<>(rowsGrouping.getCount());

        for (int i = 0; i < rowsGrouping.getCount(); i++) {
            groupedRows.add(new Selection[layout.getColumnCount()]);
        }

        for (int r = 0; r < rows.size(); r++) {
            for (int c = 0; c < layout.getColumnCount(); c++) {
                Selection selection = rows.get(r)[c];

                if (selection != null) {
                    int targetRowIndex = rowsGrouping.group(selection);

                    if (targetRowIndex == -1) {
                        // selection grouped incorrectly
                        return null;
                    }

                    groupedRows.get(targetRowIndex)[c] = selection;
                }
            }
        }

        // Every grouped row is fully padded with EMPTY, unlike the ungrouped case, where only the
        // first row is padded.
        for (Selection[] row : groupedRows) {
            for (int i = 0; i < row.length; i++) {
                if (row[i] == null) {
                    row[i] = Selection.EMPTY;
                }
            }
        }

        return groupedRows;
    }

    /**
     * Orders rows by the first cell's odds, ascending, and puts rows whose first cell is null or
     * EMPTY last. For example, 2.5, EMPTY and 1.8 become 1.8, 2.5, EMPTY. Collections.sort is
     * stable, so ties keep their previous order.
     */
    private static void sortSelectionsByFirstOddsColumn(List<Selection[]> rows) {
        Collections.sort(rows, (a, b) -> {
            BigDecimal firstAOdds = null;
            BigDecimal firstBOdds = null;
            if (a[0] != null && a[0] != Selection.EMPTY) {
                firstAOdds = a[0].getOdds().value;
            }
            if (b[0] != null && b[0] != Selection.EMPTY) {
                firstBOdds = b[0].getOdds().value;
            }
            if (firstAOdds != null) {
                return firstBOdds != null ? firstAOdds.compareTo(firstBOdds) : -1;
            } else if (firstBOdds != null) {
                return 1;
            } else {
                return 0;
            }
        });
    }
}
