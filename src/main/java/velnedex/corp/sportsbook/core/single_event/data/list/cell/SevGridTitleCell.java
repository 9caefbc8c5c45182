/*
 * Grid cell that carries a column title, the longest column title and a layout-weight flag, all
 * fixed at construction; getId returns the title, so two title cells with the same text share an
 * id.
 */
package velnedex.corp.sportsbook.core.single_event.data.list.cell;

/**
 * SevGridTitleCell represent title cell for single event grid.
 */
public class SevGridTitleCell implements SevGridCell {

    private final String mTitle;
    /**
     * Kept alongside the title and returned unchanged; this class does no measuring itself.
     */
    private final String mLongestColumnTitle;
    private final boolean mUseLayoutWeight;

    public SevGridTitleCell(final String title, final String longestColumnTitle, final boolean useLayoutWeight) {
        mTitle = title;
        mLongestColumnTitle = longestColumnTitle;
        mUseLayoutWeight = useLayoutWeight;
    }

    @Override
    public SevGridCellType getType() {
        return SevGridCellType.TITLE;
    }

    @Override
    public String getId() {
        return mTitle;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getLongestColumnTitle() {
        return mLongestColumnTitle;
    }

    public boolean isUseLayoutWeight() {
        return mUseLayoutWeight;
    }
}
