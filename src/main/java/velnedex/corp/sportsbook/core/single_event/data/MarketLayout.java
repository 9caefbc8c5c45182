/*
 * Describes how a market is laid out as a grid of columns and rows, read from one JSON object with
 * a streaming Jackson parser. parse fills fields by name and skips unknown fields. Enum-valued
 * fields are matched case-insensitively and become null when the name is unknown. Outcome lists
 * default to empty, and isColumnsValid checks the column settings against a given event.
 */
package velnedex.corp.sportsbook.core.single_event.data;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

public class MarketLayout {

    /**
     * Numeric fields stay 0 and flags stay false when their JSON field is absent.
     */
    private long mId;
    private int mColumnCount;

    @Nullable
    private ColumnGroup mColumnGroup;
    @Nullable
    private ColumnTitle mColumnTitle;
    /**
     * Empty by default so the size check and loop in isColumnsValid work even when the JSON has no
     * columnOutcomes.
     */
    private List<String> mColumnOutcomes = Collections.emptyList();

    @Nullable
    private RowGroup mRowGroup;
    @Nullable
    private RowTitle mRowTitle;
    /**
     * Left null when rowSort is absent or its name does not match a constant.
     */
    private RowSort mRowSort;
    private List<String> mRowOutcomes = Collections.emptyList();

    private int mRowCollapseCount;
    private boolean mSelectionNameHidden;
    private boolean mShortSelectionName;

    /**
     * Expects the parser to sit on the object's START_OBJECT, so the first nextToken lands on a
     * field name or END_OBJECT. It returns with the parser on the matching END_OBJECT, or at end
     * of input if the object is cut short.
     */
    public static MarketLayout parse(JsonParser parser) throws IOException {
        final MarketLayout marketLayout = new MarketLayout();

        JsonToken token = parser.nextToken();
        while (token != null && token != JsonToken.END_OBJECT) {
            // The current token is a field name here; its name is taken before the parser moves on
            // to the value.
            String fieldName = parser.getCurrentName();
            token = parser.nextToken();

            switch (fieldName) {
                case "id":
                    marketLayout.mId = parser.getValueAsLong();
                    break;
                case "columnCount":
                    marketLayout.mColumnCount = parser.getValueAsInt();
                    break;
                case "columnGroup":
                    marketLayout.mColumnGroup = ColumnGroup.byJsonName(parser.getValueAsString());
                    break;
                case "columnTitle":
                    marketLayout.mColumnTitle = ColumnTitle.byJsonName(parser.getValueAsString());
                    break;
                case "columnOutcomes":
                    // A JSON null keeps the empty default. Otherwise the parser is on START_ARRAY,
                    // and each element up to END_ARRAY is added as a string; for example,
                    // ["HOME","AWAY"] gives a list of two.
                    if (parser.currentToken() != JsonToken.VALUE_NULL) {
                        marketLayout.mColumnOutcomes = new ArrayList<>();
                        while (parser.nextToken() != JsonToken.END_ARRAY) {
                            marketLayout.mColumnOutcomes.add(parser.getValueAsString());
                        }
                    }
                    break;
                case "rowGroup":
                    marketLayout.mRowGroup = RowGroup.byJsonName(parser.getValueAsString());
                    break;
                case "rowTitle":
                    marketLayout.mRowTitle = RowTitle.byJsonName(parser.getValueAsString());
                    break;
                case "rowSort":
                    marketLayout.mRowSort = RowSort.byJsonName(parser.getValueAsString());
                    break;
                case "rowOutcomes":
                    // Same array reading as columnOutcomes; a JSON null keeps the empty default
                    // list.
                    if (parser.currentToken() != JsonToken.VALUE_NULL) {
                        marketLayout.mRowOutcomes = new ArrayList<>();
                        while (parser.nextToken() != JsonToken.END_ARRAY) {
                            marketLayout.mRowOutcomes.add(parser.getValueAsString());
                        }
                    }
                    break;
                case "rowCollapseCount":
                    marketLayout.mRowCollapseCount = parser.getValueAsInt();
                    break;
                case "selectionNameHidden":
                    marketLayout.mSelectionNameHidden = parser.getValueAsBoolean();
                    break;
                case "shortSelectionName":
                    marketLayout.mShortSelectionName = parser.getValueAsBoolean();
                    break;
                default:
                    // Skips the nested object or array of an unknown field so the loop resumes at
                    // the next field name; scalar values need no skipping.
                    parser.skipChildren();
                    break;
            }
            // Moves to the next field name, or to the closing END_OBJECT, which ends the loop.
            token = parser.nextToken();
        }

        return marketLayout;
    }

    public long getId() {
        return mId;
    }

    public int getColumnCount() {
        return mColumnCount;
    }

    public ColumnGroup getColumnGroup() {
        return mColumnGroup;
    }

    public ColumnTitle getColumnTitle() {
        return mColumnTitle;
    }

    public List<String> getColumnOutcomes() {
        return mColumnOutcomes;
    }

    public RowGroup getRowGroup() {
        return mRowGroup;
    }

    public RowTitle getRowTitle() {
        return mRowTitle;
    }

    public RowSort getRowSort() {
        return mRowSort;
    }

    public List<String> getRowOutcomes() {
        return mRowOutcomes;
    }

    public int getRowCollapseCount() {
        return mRowCollapseCount;
    }

    public boolean isSelectionNameHidden() {
        return mSelectionNameHidden;
    }

    public boolean isShortSelectionName() {
        return mShortSelectionName;
    }

    /**
     * The default empty list gives false, as does a null list.
     */
    boolean hasRowOutcomes() {
        return !CollectionUtils.nullOrEmpty(mRowOutcomes);
    }

    boolean hasColumnOutcomes() {
        return !CollectionUtils.nullOrEmpty(mColumnOutcomes);
    }

    /**
     * Column settings pass only if there are 1 to 3 columns and the grouping matches: PARTICIPANT
     * needs one column per event participant, and OUTCOME needs one listed outcome per column.
     * Every listed outcome name must also map to a known OutcomeType. For example, 2 columns with
     * OUTCOME and ["HOME","AWAY"] pass, while ["HOME","1x"] fail because OutcomeType.from is
     * case-sensitive and "1x" gives UNDEFINED.
     */
    public boolean isColumnsValid(Event event) {
        if (mColumnCount < 1 || mColumnCount > 3) {
            return false;
        }
        if (ColumnGroup.PARTICIPANT == mColumnGroup && event.getParticipantsCount() != mColumnCount) {
            return false;
        }
        if (ColumnGroup.OUTCOME == mColumnGroup && mColumnOutcomes.size() != mColumnCount) {
            return false;
        }
        // Outcome names are checked whatever the grouping, including when the grouping is null.
        for (final String columnOutcome : mColumnOutcomes) {
            final OutcomeType outcomeType = OutcomeType.from(columnOutcome);
            if (outcomeType == OutcomeType.UNDEFINED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Grouping that isColumnsValid checks column count against: listed outcomes for OUTCOME, event
     * participants for PARTICIPANT.
     */
    public enum ColumnGroup {
        OUTCOME("OUTCOME"),
        PARTICIPANT("PARTICIPANT");

        private final String jsonField;

        ColumnGroup(String jsonField) {
            this.jsonField = jsonField;
        }

        /**
         * Linear, case-insensitive match, so "participant" gives PARTICIPANT; a null or unknown
         * name gives null, which parse stores as is.
         */
        @Nullable
        static ColumnGroup byJsonName(String name) {
            for (ColumnGroup value : values()) {
                if (value.jsonField.equalsIgnoreCase(name)) {
                    return value;
                }
            }
            return null;
        }
    }

    public enum ColumnTitle {
        OUTCOME_NAME("OUTCOME_NAME"),
        PARTICIPANT_NAME("PARTICIPANT_NAME");

        private final String jsonField;

        ColumnTitle(String jsonField) {
            this.jsonField = jsonField;
        }

        /**
         * Same case-insensitive lookup as ColumnGroup; a null or unknown name gives null.
         */
        @Nullable
        static ColumnTitle byJsonName(String name) {
            for (ColumnTitle value : values()) {
                if (value.jsonField.equalsIgnoreCase(name)) {
                    return value;
                }
            }
            return null;
        }
    }

    public enum RowGroup {
        HCP("HCP"),
        NAME("NAME"),
        OUTCOME("OUTCOME");

        private final String jsonField;

        RowGroup(String jsonField) {
            this.jsonField = jsonField;
        }

        /**
         * Same case-insensitive lookup; a null or unknown name gives null.
         */
        @Nullable
        static RowGroup byJsonName(String name) {
            for (RowGroup value : values()) {
                if (value.jsonField.equalsIgnoreCase(name)) {
                    return value;
                }
            }
            return null;
        }
    }

    public enum RowTitle {
        HCP("HCP"),
        NAME("NAME");

        private final String jsonField;

        RowTitle(String jsonField) {
            this.jsonField = jsonField;
        }

        /**
         * Same case-insensitive lookup; a null or unknown name gives null.
         */
        @Nullable
        static RowTitle byJsonName(String name) {
            for (RowTitle value : values()) {
                if (value.jsonField.equalsIgnoreCase(name)) {
                    return value;
                }
            }
            return null;
        }
    }

    public enum RowSort {
        HCP("HCP"),
        NAME("NAME"),
        FIRST_COL_ODDS("FIRST_COL_ODDS");

        private final String jsonField;

        RowSort(String jsonField) {
            this.jsonField = jsonField;
        }

        /**
         * Same case-insensitive lookup; a null or unknown name gives null, which leaves mRowSort
         * null.
         */
        @Nullable
        static RowSort byJsonName(String name) {
            for (RowSort value : values()) {
                if (value.jsonField.equalsIgnoreCase(name)) {
                    return value;
                }
            }
            return null;
        }
    }
}
