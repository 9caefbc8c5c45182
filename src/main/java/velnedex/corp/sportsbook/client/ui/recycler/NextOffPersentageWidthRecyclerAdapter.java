/*
 * Horizontal percentage-width adapter that never appends a stub item, with a width helper for
 * items at 56% of the display width.
 */
package velnedex.corp.sportsbook.client.ui.recycler;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.RecyclerView;

public class NextOffPersentageWidthRecyclerAdapter extends PercentageWidthRecyclerAdapter {

    public static float NEXT_OFF_ITEMS_WIDTH = .56f;

    public NextOffPersentageWidthRecyclerAdapter(RecyclerView recyclerView){
        super(recyclerView, false);
    }

    public static int itemWidth(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // For a 1080-pixel-wide display this gives (int)(0.56 * 1080) = 604 pixels, since the cast
        // truncates toward zero.
        return (int) (NEXT_OFF_ITEMS_WIDTH * displayMetrics.widthPixels);
    }
}
