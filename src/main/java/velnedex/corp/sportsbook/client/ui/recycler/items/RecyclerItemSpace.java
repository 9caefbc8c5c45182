/*
 * Adds a blank gap of set height to a list. The holder puts a FrameLayout into the given parent,
 * and each bind writes the item's height into that view's layout params.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemSpace implements RecyclerItem<RecyclerItemSpace.Holder> {

    private String mId;
    private int mHeight;

    public RecyclerItemSpace(String id, int height) {
        mId = id;
        mHeight = height;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView recycler) {
        // The height goes into the existing params object in pixels; a layout constant such as
        // ViewGroup.LayoutParams.WRAP_CONTENT is also accepted.
        holder.mHeightView.getLayoutParams().height = mHeight;
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.SPACE;
    }

    @Override
    public String getId() {
        return mId;
    }

    static class Holder extends TypedViewHolder {

        View mHeightView;

        public Holder(ViewGroup parent, RecyclerItemType type) {
            super(parent, type);
            // The parent passed in serves as the item view, and the FrameLayout is added to it
            // here as a child.
            mHeightView = new FrameLayout(parent.getContext());
            mHeightView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            parent.addView(mHeightView);
        }
    }
}
