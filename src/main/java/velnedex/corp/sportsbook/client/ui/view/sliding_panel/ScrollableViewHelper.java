/*
 * Estimates how far a ScrollView, ListView or RecyclerView is scrolled, measured either from its
 * top or as the distance left to its bottom. For list types, the estimate assumes every row has
 * the height of one visible row. Any other view type, a null view, an empty list or a missing
 * adapter gives 0.
 */
package velnedex.corp.sportsbook.client.ui.view.sliding_panel;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollableViewHelper {

    /**
     * @param view     the scrollable UI element you need to scroll position of.
     * @param fromTop  whether to calculate the scroll position starting from top or from bottom
     * @return the vertical scroll position of a scrollable UI element, measured in some arbitrary units.
     */
    public int getScrollableViewScrollPosition(View view, boolean fromTop) {
        if (view == null) {
            return 0;
        }

        if (view instanceof ScrollView) {
            if (fromTop) {
                return view.getScrollY();
            } else {
                ScrollView scrollView = (ScrollView) view;
                View child = scrollView.getChildAt(0);
                // This is the number of pixels of content still below the visible area: a child
                // bottom of 1000, a height of 400 and scrollY 500 leave 100.
                return child.getBottom() - (scrollView.getHeight() + scrollView.getScrollY());
            }
        } else

        if (view instanceof ListView) {
            ListView lv = (ListView) view;
            if (lv.getChildCount() > 0) {


                ListAdapter listAdapter = lv.getAdapter();
                if (listAdapter == null) {
                    return 0;
                }

                if (fromTop) {
                    View firstChild = lv.getChildAt(0);
                    int firstVisibleItem = lv.getFirstVisiblePosition();
                    // The offset is the rows above multiplied by the first row's height, plus the
                    // part of that row scrolled off. For example, position 3, height 100 and top
                    // -20 give 320.
                    return firstVisibleItem * firstChild.getHeight() - firstChild.getTop();
                } else {
                    View lastChild = lv.getChildAt(lv.getChildCount() - 1);

                    // The rows not yet shown below are multiplied by the last row's height, and
                    // the amount by which the last row's bottom passes the list's bottom is added.
                    return (listAdapter.getCount() - lv.getLastVisiblePosition() - 1) * lastChild.getHeight() + lastChild.getBottom() - lv.getBottom();
                }
            }
        } else

        if (view instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) view;
            if (rv.getChildCount() > 0) {


                RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
                RecyclerView.Adapter adapter = rv.getAdapter();

                if (adapter == null) {
                    return 0;
                }

                if (fromTop) {
                    View firstChild = rv.getChildAt(0);
                    int firstVisibleItem = rv.getChildLayoutPosition(firstChild);
                    // Decorated sizes include item decorations, so spacing between items counts
                    // toward the offset.
                    return firstVisibleItem * layoutManager.getDecoratedMeasuredHeight(firstChild) - layoutManager.getDecoratedTop(firstChild);
                } else {
                    View lastChild = rv.getChildAt(rv.getChildCount() - 1);
                    int lastVisibleItem = rv.getChildLayoutPosition(lastChild);

                    return (rv.getAdapter().getItemCount() - lastVisibleItem - 1) * layoutManager.getDecoratedMeasuredHeight(lastChild) + layoutManager.getDecoratedBottom(lastChild) - rv.getBottom();
                }
            }
        }

        return 0;
    }
}
