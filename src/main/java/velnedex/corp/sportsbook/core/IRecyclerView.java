/*
 * Scrolling and refresh operations for a list-backed view addressed by item position, plus
 * fully-visible item queries and betslip blocking notice.
 */
package velnedex.corp.sportsbook.core;

public interface IRecyclerView extends ISportsbookView
{
    void smoothScrollToPosition(int position);

    void scrollToPosition(int position, int delay);

    int findLastCompletelyVisibleItemPosition();

    int findFirstCompletelyVisibleItemPosition();

    void onRecyclerViewBlocked(boolean blockedByBetslip);

    void refreshRecyclerItem(int position);

    void refreshRecyclerView();

    void stopScroll();
}
