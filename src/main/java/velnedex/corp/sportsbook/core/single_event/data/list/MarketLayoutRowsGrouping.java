/*
 * Maps each selection to a row index by a key (outcome type, name or handicap), so selections
 * sharing a key share a row. getCount is the number of distinct keys. group looks the key up in
 * the key list with indexOf, which compares by equals.
 */
package velnedex.corp.sportsbook.core.single_event.data.list;

import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.single_event.data.MarketLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public interface MarketLayoutRowsGrouping {

    /**
     * Returns the zero-based row for the selection, or -1 when its key is not in the list.
     */
    int group(Selection selection);

    int getCount();

    class Outcome implements MarketLayoutRowsGrouping {

        private final List<String> mOutcomes;

        /**
         * Rows follow the layout's outcome order exactly, so outcomes not in that list cannot be
         * placed.
         */
        Outcome(List<String> outcomes) {
            this.mOutcomes = outcomes;
        }

        @Override
        public int group(Selection selection) {
            return mOutcomes.indexOf(selection.getOutcomeType());
        }

        @Override
        public int getCount() {
            return mOutcomes.size();
        }
    }

    class Name implements MarketLayoutRowsGrouping {

        private final List<String> mNames;
        private boolean mUseShortName;

        /**
         * Collects distinct short or full names. Without NAME row sorting, the row order follows
         * HashSet iteration, which Java leaves unspecified.
         */
        Name(Selection[] selections, MarketLayout marketLayout) {
            mUseShortName = marketLayout.isShortSelectionName();
            Set<String> nameSet = new HashSet<>();

            for (Selection selection : selections) {
                nameSet.add(marketLayout.isShortSelectionName() ? selection.getShortName() : selection.getName());
            }

            mNames = new ArrayList<>(nameSet);

            if (MarketLayout.RowSort.NAME == marketLayout.getRowSort()) {
                // Natural String order, case-sensitive.
                Collections.sort(mNames, (o1, o2) -> o1.compareTo(o2));
            }
        }

        @Override
        public int group(Selection selection) {
            return mNames.indexOf(mUseShortName ? selection.getShortName() : selection.getName());
        }

        @Override
        public int getCount() {
            return mNames.size();
        }
    }

    class Hcp implements MarketLayoutRowsGrouping {

        private final List<BigDecimal> mHcpValues;

        /**
         * BigDecimal equality includes scale, so 1.0 and 1.00 become separate rows. Rows are
         * sorted ascending only when the row sort is HCP.
         */
        Hcp(Selection[] selections, MarketLayout marketLayout) {
            Set<BigDecimal> hcpSet = new HashSet<>();

            for (Selection selection : selections) {
                hcpSet.add(selection.getHcp());
            }

            mHcpValues = new ArrayList<>(hcpSet);

            if (MarketLayout.RowSort.HCP == marketLayout.getRowSort()) {
                Collections.sort(mHcpValues, (o1, o2) -> o1.compareTo(o2));
            }
        }

        @Override
        public int group(Selection selection) {
            return mHcpValues.indexOf(selection.getHcp());
        }

        @Override
        public int getCount() {
            return mHcpValues.size();
        }
    }
}
