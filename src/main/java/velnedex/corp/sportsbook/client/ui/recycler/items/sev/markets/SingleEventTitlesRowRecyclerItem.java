/*
 * Binds the header row of a market grid. Up to four title cells map onto the row's child TextViews
 * in order, and empty slots or non-title cells hide their view. The static bindTitleCell is shared
 * with the selections row, which uses it for that row's first cell. A title either stretches by
 * layout weight or is sized to the longest column title so that rows line up.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.sev.markets;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.client.ui.recycler.items.TypedViewHolder;
import velnedex.corp.sportsbook.core.single_event.data.list.SevGridRowTitlesData;
import velnedex.corp.sportsbook.core.single_event.data.list.cell.SevGridCell;
import velnedex.corp.sportsbook.core.single_event.data.list.cell.SevGridTitleCell;

import java.util.List;

import javax.annotation.Nonnull;

public class SingleEventTitlesRowRecyclerItem implements RecyclerItem<SingleEventTitlesRowRecyclerItem.Holder> {

    private final SevGridRowTitlesData mListData;

    public SingleEventTitlesRowRecyclerItem(SevGridRowTitlesData data) {
        mListData = data;
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.SINGLE_EVENT_TITLES_ROW;
    }

    @Override
    public String getId() {
        return mListData.getId();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recyclerView) {
        List<SevGridTitleCell> cells = mListData.getCells();
        for (int i = 0; i < holder.titleViews.length; i++) {
            // Slots past the end of the list get SevGridCell.NONE instead of null, because
            // bindTitleCell calls getType on whatever it receives.
            bindTitleCell(holder.titleViews[i], i < cells.size() ? cells.get(i) : SevGridCell.NONE);
        }
    }

    /**
     * The cell must be non-null, and the view's layout params must be LinearLayout params for the
     * cast below.
     */
    static void bindTitleCell(TextView titleView, @Nonnull SevGridCell cell) {
        switch (cell.getType()) {
            default:
                titleView.setVisibility(View.GONE);
                break;
            case TITLE:
                titleView.setVisibility(View.VISIBLE);
                SevGridTitleCell titleCell = (SevGridTitleCell) cell;
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
                // In weighted mode, width 0 with weight 1 splits the row evenly among weighted
                // views, with 2dp side margins and centred text. The params are changed in place
                // and applied through requestLayout.
                if (titleCell.isUseLayoutWeight()) {
                    layoutParams.width = 0;
                    layoutParams.weight = 1f;
                    layoutParams.rightMargin = layoutParams.leftMargin = UiTools.getPixelForDp(titleView.getContext(), 2);
                    titleView.setGravity(Gravity.CENTER);
                    titleView.requestLayout();
                } else {
                    // In fixed mode, the width is the pixel length of the longest column title in
                    // this view's paint, capped at maxWidth. For example, a 180px measurement with
                    // a 150px cap gives 150. Rows that share the same longest title therefore get
                    // equal widths.
                    int width = (int) titleView.getPaint().measureText(titleCell.getLongestColumnTitle());
                    width = Math.min(width, titleView.getMaxWidth());
                    layoutParams.weight = 0;
                    layoutParams.width = width;
                    layoutParams.leftMargin = 0;
                    layoutParams.rightMargin = titleView.getResources().getDimensionPixelSize(R.dimen.sev_multi_item_separator);
                    titleView.setLayoutParams(layoutParams);
                    titleView.setPadding(0, 0, 0, 0);
                    titleView.setGravity(Gravity.CENTER_VERTICAL);
                    titleView.requestLayout();
                }
                titleView.setText(titleCell.getTitle());
                break;
        }
    }

    public static class Holder extends TypedViewHolder {

        /**
         * Binding walks all four slots, so the row layout is expected to have exactly four
         * TextView children. Children are taken by position, not by id.
         */
        TextView[] titleViews = new TextView[4];

        public Holder(View itemView, RecyclerItemType type) {

            super(itemView, type);

            ViewGroup parent = (ViewGroup) itemView;
            for (int i = 0; i < parent.getChildCount(); i++) {
                titleViews[i] = (TextView) parent.getChildAt(i);
            }
        }
    }
}
