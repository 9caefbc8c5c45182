/*
 * Horizontal adapter whose item decoration pads the outer edges of the first and last items with
 * one margin and splits a smaller inner margin between neighbours. It can also append a stub item
 * when a list of exactly one item is set. The decoration is attached in the constructor and reads
 * item types through getItem, so it follows whatever list the adapter holds at layout time.
 * itemWidth gives callers a width of 90% of the display for sizing items.
 */
package velnedex.corp.sportsbook.client.ui.recycler;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemHorizontalStub;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;

import java.util.List;

public class PercentageWidthRecyclerAdapter extends RecyclerAdapter {

    public static float LOBBY_ITEMS_WIDTH = .9f;

    private final boolean mShowStubView;

    public PercentageWidthRecyclerAdapter(RecyclerView recyclerView){
        this(recyclerView, true);
    }

    public PercentageWidthRecyclerAdapter(RecyclerView recyclerView, boolean showStubView){
        // Stable ids are always turned on here, whichever constructor is used.
        super(recyclerView, true);
        mShowStubView = showStubView;
        recyclerView.addItemDecoration(createRecyclerDecoration(recyclerView.getContext()));
    }


    DividerItemDecoration createRecyclerDecoration(Context context) {
        final int leftRightMargin = context.getResources().getDimensionPixelSize(R.dimen.percentage_adapter_margin);
        final int itemsMargin = context.getResources().getDimensionPixelSize(R.dimen.percentage_adapter_margin_item);
        // Only the offsets matter here; the drawable is set to transparent below, so no visible
        // divider is drawn.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                final int childAdapterPosition = parent.getChildAdapterPosition(view);
                // With a 24 px outer and 16 px inner margin, the first item gets left 24 and right
                // 8, middle items get 8 on each side, and the last gets left 8 and right 24, or 0
                // when it is the stub. A lone item matches position 0 first, so it gets the
                // first-item offsets.
                if (childAdapterPosition == 0) {
                    outRect.left = leftRightMargin;
                    outRect.right = itemsMargin / 2;

                }else if (childAdapterPosition == state.getItemCount() - 1) {
                    outRect.left = itemsMargin / 2;
                    outRect.right = getItem(childAdapterPosition).getType() == RecyclerItemType.RECYCLER_HORIZONTAL_STUB ? 0 : leftRightMargin;

                }else{
                    outRect.left = itemsMargin / 2;
                    outRect.right = itemsMargin / 2;
                }
            }

        };
        dividerItemDecoration.setDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dividerItemDecoration;
    }

    @Override
    void setItems(List<velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem> items) {
        super.setItems(items);
        // The size check and the add run on the caller's list after the base call, so that list
        // must be mutable. With no header or footer, the base class stores this same list, so the
        // stub becomes the second item.
        if (mShowStubView && items.size() == 1) items.add(createStubItem());
    }

    public static int itemWidth(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) (LOBBY_ITEMS_WIDTH * displayMetrics.widthPixels);
    }

    RecyclerItem createStubItem() { return new RecyclerItemHorizontalStub(); }
}
