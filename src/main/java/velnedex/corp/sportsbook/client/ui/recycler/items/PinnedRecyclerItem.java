/*
 * Binds a pin toggle and a drag handle onto list rows, with subclasses deciding through
 * isItemPinned whether a row is pinned. The pinned-mode flag decides whether the pin icon shows.
 * Dragging is enabled only when the list is in pinned mode and the row is pinned. Each bind copies
 * that result into the Holder so canBeMoved can answer the item-touch code later. Pin clicks, long
 * presses and drag-icon touches are all sent to a Callback that is held weakly; if it has been
 * collected, they are ignored.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.recycler.helper.ItemTouchHelperViewHolder;

import java.lang.ref.WeakReference;

public abstract class PinnedRecyclerItem<H extends PinnedRecyclerItem.Holder> implements RecyclerItem<H> {

    /**
     * Held weakly so the item does not keep the callback alive, which is why every listener
     * re-reads it and does nothing once it is cleared.
     */
    private final WeakReference<Callback> mCallbackRef;
    /**
     * Changed through setPinnedMode and read only during binding, so a change shows only after the
     * row is bound again.
     */
    boolean mPinnedMode;

    PinnedRecyclerItem(Callback callback) {
        mCallbackRef = new WeakReference<>(callback);
    }

    public void setPinnedMode(boolean pinnedMode) {
        mPinnedMode = pinnedMode;
    }

    @Override
    public void onBindViewHolder(H holder, final int position, final RecyclerView recyclerView) {
        // Read once here for the icon colour and glyph; the click listener asks isItemPinned again
        // at click time, so a toggle acts on the current state, not the state at bind.
        final boolean isPinned = isItemPinned();

        // Holders are recycled between items, so the drag flag must be rewritten on every bind or
        // canBeMoved would report another item's state.
        holder.setDraggingEnabled(isDraggingEnabled());
        holder.pinIcon.setVisibility(mPinnedMode ? View.VISIBLE : View.GONE);
        int pinIconTextColor = isPinned ? getPinIconColorPinned() : getPinIconColor();

        holder.pinIcon.setTextColor(ContextCompat.getColor(recyclerView.getContext(), pinIconTextColor));
        holder.pinIcon.setText(isPinned ? getPinnedIcon() : R.string.gs_icon_pin);
        holder.pinIcon.setOnClickListener((v) -> {
            Callback callback = mCallbackRef.get();
            if (callback != null) {
                if (isItemPinned()) {
                    callback.onItemUnpinned(PinnedRecyclerItem.this);
                } else {
                    callback.onItemPinned(PinnedRecyclerItem.this);
                }
            }
        });
        holder.dragIcon.setVisibility(isDraggingEnabled() ? View.VISIBLE : View.GONE);
        holder.dragIcon.setTextColor(ContextCompat.getColor(recyclerView.getContext(), R.color.recycler_category_drag_icon_color));
        setDragListeners(holder, isDraggingEnabled());
    }

    private void setDragListeners(H holder, boolean isDraggingEnabled) {
        // When dragging is off, the long-click listener is cleared explicitly so a recycled holder
        // does not keep one set for an earlier pinned row.
        if (mPinnedMode && isDraggingEnabled) {
            holder.itemView.setOnLongClickListener(view -> {
                Callback callback = mCallbackRef.get();
                if (callback != null) {
                    callback.startDragging(holder);
                }
                return true;
            });
        } else {
            holder.itemView.setOnLongClickListener(null);
        }

        // Returns false so the touch is not consumed; only ACTION_DOWN starts a drag, and a GONE
        // drag icon receives no touches at all.
        holder.dragIcon.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Callback callback = mCallbackRef.get();
                if (callback != null) {
                    callback.startDragging(holder);
                }
            }
            return false;
        });
    }

    /**
     * Example: pinned mode on and item unpinned gives false, so the pin icon shows but the drag
     * icon stays hidden.
     */
    public boolean isDraggingEnabled() {
        return mPinnedMode && isItemPinned();
    }

    /**
     * Package-visible colour and icon getters let subclasses swap the resources used for the
     * unpinned and pinned states.
     */
    int getPinIconColor() {
        return R.color.recycler_icon_unpinned;
    }

    int getPinIconColorPinned() {
        return R.color.recycler_icon_pinned;
    }

    int getPinnedIcon() {
        return R.string.gs_icon_pin_selected;
    }

    public abstract boolean isItemPinned();

    static abstract public class Holder extends TypedViewHolder implements ItemTouchHelperViewHolder {
        final TextView pinIcon;
        final TextView dragIcon;
        private boolean isDraggingEnabled;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            pinIcon = (TextView) itemView.findViewById(R.id.recycler_icon_pin);
            dragIcon = (TextView) itemView.findViewById(R.id.recycler_icon_drag);
            // Any layout given to this holder must contain both icon views; otherwise construction
            // fails with IllegalArgumentException.
            if (dragIcon == null || pinIcon == null) {
                throw new IllegalArgumentException("Exception creating PinnedRecyclerItem! View should contains views with \"R.id.recycler_icon_drag\" and \"R.id" +
                                                           ".recycler_icon_pin\"");
            }
        }

        void setDraggingEnabled(boolean draggingEnabled) {
            isDraggingEnabled = draggingEnabled;
        }

        @Override
        public boolean canBeMoved() {
            return isDraggingEnabled;
        }
    }


    interface Callback {
        void onItemPinned(PinnedRecyclerItem item);

        void onItemUnpinned(PinnedRecyclerItem item);

        void startDragging(Holder holder);
    }
}
