package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder that remembers the {@link RecyclerItemType} which created it. RecyclerAdapter
 * forwards the adapter's recycle/attach/detach callbacks to the holder, so each holder can
 * release or restart what it runs (animations, timers) without the adapter knowing its type.
 */
public class TypedViewHolder extends RecyclerView.ViewHolder {

    private final RecyclerItemType mType;

    public TypedViewHolder(View itemView, RecyclerItemType type) {
        super(itemView);
        mType = type;
    }

    /**
     * Called when the recycler could not recycle the view because of its transient state
     * (running animations).
     *
     * @return true if the holder can be recycled anyway; by default the view is dropped
     */
    public boolean onFailedToRecycleView() {
        return false;
    }

    public void onViewRecycled() {
    }

    public void onViewAttachedToWindow() {
    }

    public void onViewDetachedFromWindow() {
    }
}
