package velnedex.corp.sportsbook.client.ui.recycler;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Layout manager of the horizontal lists nested in vertical lists: horizontal by default,
 * prefetches the first items while the outer list scrolls it into view, and doesn't scroll
 * sideways by itself when a child takes the focus (only the user or the code scrolls it).
 */
public class CustomHorizontalLinearLayoutManager extends RecyclerImplLinearLayoutManager {

    private static final int INITIAL_PREFETCH_ITEM_COUNT = 4;

    public CustomHorizontalLinearLayoutManager(Context context) {
        this(context, RecyclerView.HORIZONTAL, false);
    }

    public CustomHorizontalLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        setInitialPrefetchItemCount(INITIAL_PREFETCH_ITEM_COUNT);
    }

    @Override
    public boolean requestChildRectangleOnScreen(@NonNull RecyclerView parent, @NonNull View child,
                                                 @NonNull Rect rect, boolean immediate, boolean focusedChildVisible) {
        return false;
    }
}
