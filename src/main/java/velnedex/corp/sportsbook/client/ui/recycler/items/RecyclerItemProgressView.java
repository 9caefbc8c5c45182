/*
 * A recycler list row that shows a horizontally centred progress spinner with adjustable top and
 * bottom margins. Binding makes the row visible, sets its height to wrap content and writes the
 * margins into the spinner's layout params. The row's identity is its class name joined to the
 * caller's id.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.ProgressView;

public class RecyclerItemProgressView implements RecyclerItem<RecyclerItemProgressView.Holder> {

    private final String mId;
    private int mMarginTop;

    private boolean withDelay;

    /**
     * The margin is stored only. It reaches the spinner at the next bind, together with the bottom
     * margin.
     */
    public void setMarginTop(int margin) {
        mMarginTop = margin;
    }

    public void setMarginBottom(int mMarginBottom) {
        this.mMarginBottom = mMarginBottom;
    }

    private int mMarginBottom;

    public RecyclerItemProgressView(String id) {
        // The one-argument form always enables the spinner delay.
        this(id, true);
    }
    public RecyclerItemProgressView(String id, boolean delay) {
        mId = id;
        withDelay = delay;
    }

    @Override
    public void onBindViewHolder(Holder holder, int i, RecyclerView recyclerView) {
        holder.itemView.setVisibility(View.VISIBLE);
        holder.progressView.enableDelay(withDelay);
        holder.progressView.showSpinner();
        // The height is reset on every bind, so the row's size comes from the spinner and its
        // margins.
        holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // The cast needs the spinner's parent to be a FrameLayout. The margins are written into
        // the existing params object in place.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.progressView.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = mMarginTop;
        params.bottomMargin = mMarginBottom;
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.PROGRESS_VIEW;
    }

    @Override
    public String getId() {
        // With id "a", this gives the class name, then "_a". Two progress items built with the
        // same id get the same id string.
        return getClass().getName() + "_" + mId;
    }

    static class Holder extends TypedViewHolder {
        final ProgressView progressView;
        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            progressView = itemView.findViewById(R.id.progress_view);
        }
    }
}
