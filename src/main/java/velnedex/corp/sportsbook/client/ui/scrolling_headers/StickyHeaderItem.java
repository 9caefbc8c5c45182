package velnedex.corp.sportsbook.client.ui.scrolling_headers;

/**
 * getId is the key of the sticky view map and is matched with equals. It must stay stable and
 * unique for as long as the header is sticky.
 */
public interface StickyHeaderItem {

    /**
     * Pass unique id of Sticky header item, which can be later looked up to remove when header is no more sticky
     */
    String getId();

    /**
     * When set TRUE the header is laid out as a sub header below the previous sticky header
     */
    default boolean isStickySubHeader() {
        return false;
    }

    /**
     * When set TRUE - we can add it in to sticky collection for scrolling switching - otherwise we want to ignore it
     */
    default boolean canBeSticky() {
        return true;
    }
}
