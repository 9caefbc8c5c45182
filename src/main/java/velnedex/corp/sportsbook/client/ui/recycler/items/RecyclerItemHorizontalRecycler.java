/*
 * Shows a horizontally scrolling list of child items inside one row; the subclasses differ only in
 * their item type. Each bind pushes the items into the holder's RecyclerImpl. It then either
 * scrolls back to the start once when asked, or restores a saved scroll position from a weakly
 * held listener if no child is fully visible yet. Finally it ties that listener's registration on
 * the inner list to the row being attached.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.ui.fragment.LobbySportsPage;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerImpl;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class RecyclerItemHorizontalRecycler implements RecyclerItem<RecyclerItemHorizontalRecycler.Holder> {
    private final String mId;
    /**
     * Stored as given, not copied, so addItems changes the caller's list and getItems hands out
     * that same list.
     */
    private final List<RecyclerItem> mItems;
    /**
     * One-shot request: setResetScrollPosition sets it, and the next bind that acts on it clears
     * it.
     */
    private boolean resetScrollPosition = false;
    /**
     * Held weakly so this item does not keep the listener alive. Once the listener is collected,
     * the restore and scroll-listener steps are skipped.
     */
    WeakReference<LobbySportsPage.ScrollListenerWithSavedPosition> mListenerRef = null;

    RecyclerItemHorizontalRecycler(
            @NonNull String id,
            @NonNull List<RecyclerItem> items
    ) {
        // Without a listener the row never restores a scroll position or registers a scroll
        // listener.
        this(id, items, null);
    }

    RecyclerItemHorizontalRecycler(
            @NonNull String id,
            @NonNull List<RecyclerItem> items,
            @Nullable LobbySportsPage.ScrollListenerWithSavedPosition scrollPositionListener
    ) {
        mId = id;
        mItems = items;
        if (scrollPositionListener != null) {
            mListenerRef = new WeakReference<>(scrollPositionListener);
        }
    }

    @Override
    public void onBindViewHolder(Holder holder, int index, RecyclerView recyclerView) {
        // The full list is handed over again on every bind.
        holder.recycler.updateItems(mItems);
        if (resetScrollPosition) {
            // A reset wins over a restore. The flag is cleared so only this bind jumps to the
            // start.
            holder.recycler.scrollToPosition(0, 0);
            resetScrollPosition = false;
        } else {
            if (mListenerRef != null && mListenerRef.get() != null) {
                // Restores only when the layout manager reports no fully visible item (a negative
                // position), so a list the user has already scrolled is not moved.
                if (holder.recycler.getLayoutManager().findFirstCompletelyVisibleItemPosition() < 0) {
                    holder.recycler.scrollToPosition(mListenerRef.get().getFirstVisibleItem(), mListenerRef.get().getItemOffset());
                }
            }
        }
        // The scroll listener is registered only while the row is attached and is removed on
        // detach. The attach listener stays on the view until the next bind replaces it.
        if (holder.attachListener != null) {
            // The view is reused across binds, so the previous attach listener is removed first.
            // Otherwise listeners would pile up and an old item's callbacks would keep firing.
            holder.itemView.removeOnAttachStateChangeListener(holder.attachListener);
        }
        // Adding this listener does not fire onViewAttachedToWindow for a row that is already
        // attached, so in that case the scroll listener is added only at the next attach.
        holder.attachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (mListenerRef != null && mListenerRef.get() != null) {
                    holder.recycler.addOnScrollListener(mListenerRef.get());
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (mListenerRef != null && mListenerRef.get() != null) {
                    holder.recycler.removeOnScrollListener(mListenerRef.get());
                }
            }
        };
        holder.itemView.addOnAttachStateChangeListener(holder.attachListener);
    }

    @Override
    public String getId() {
        return mId;
    }

    /**
     * Takes effect on the next bind.
     */
    public void setResetScrollPosition(boolean reset) {
        resetScrollPosition = reset;
    }

    /**
     * Appends to the shared list. The inner recycler gets the new items when the row is next
     * bound.
     */
    public void addItems(List<RecyclerItem> items) {
        mItems.addAll(items);
    }

    public List<RecyclerItem> getItems() {
        return mItems;
    }

    public static class Holder extends TypedViewHolder {
        public RecyclerImpl recycler;
        /**
         * The attach listener installed by the latest bind, kept so the next bind can remove it.
         */
        private View.OnAttachStateChangeListener attachListener;

        public Holder(@NonNull RecyclerImpl recycler, RecyclerItemType type) {
            // The inner RecyclerView serves as the row's item view.
            this(recycler.getRecyclerView(), recycler, type);
        }

        public Holder(@NonNull View itemView, @NonNull RecyclerImpl recycler, RecyclerItemType type) {
            super(itemView, type);
            this.recycler = recycler;
            // Every holder forces the inner list to horizontal orientation.
            this.recycler.setOrientation(RecyclerView.HORIZONTAL);
        }
    }

    public static class LobbySports extends RecyclerItemHorizontalRecycler {

        public LobbySports(
                @NonNull String id,
                @NonNull List<RecyclerItem> items,
                @Nullable LobbySportsPage.ScrollListenerWithSavedPosition scrollPositionListener
        ) {
            super(id, items, scrollPositionListener);
        }

        @Override
        public RecyclerItemType getType() {
            return RecyclerItemType.RECYCLER_LOBBY_SPORTS;
        }
    }

    public static class NextOff extends RecyclerItemHorizontalRecycler {

        public NextOff(
                @NonNull String id,
                @NonNull List<RecyclerItem> items,
                @Nullable LobbySportsPage.ScrollListenerWithSavedPosition scrollPositionListener
        ) {
            super(id, items, scrollPositionListener);
        }

        @Override
        public RecyclerItemType getType() {
            return RecyclerItemType.RECYCLER_NEXT_OFF;
        }
    }

    public static class LobbyTopEvents extends RecyclerItemHorizontalRecycler {

        public LobbyTopEvents(
                @NonNull String id,
                @NonNull List<RecyclerItem> items,
                @Nullable LobbySportsPage.ScrollListenerWithSavedPosition scrollPositionListener
        ) {
            super(id, items, scrollPositionListener);
        }

        @Override
        public RecyclerItemType getType() {
            return RecyclerItemType.RECYCLER_LOBBY_TOP_EVENTS;
        }
    }

    public static class LobbyInPlayEvents extends RecyclerItemHorizontalRecycler {

        public LobbyInPlayEvents(
                @NonNull String id,
                @NonNull List<RecyclerItem> items,
                @Nullable LobbySportsPage.ScrollListenerWithSavedPosition scrollPositionListener
        ) {
            super(id, items, scrollPositionListener);
        }

        @Override
        public RecyclerItemType getType() {
            return RecyclerItemType.RECYCLER_LOBBY_INPLAY_EVENTS;
        }
    }

    public static class LobbyMarqueeEvents extends RecyclerItemHorizontalRecycler {

        public LobbyMarqueeEvents(
                @NonNull String id,
                @NonNull List<RecyclerItem> items,
                @Nullable LobbySportsPage.ScrollListenerWithSavedPosition scrollPositionListener
        ) {
            super(id, items, scrollPositionListener);
        }

        @Override
        public RecyclerItemType getType() {
            return RecyclerItemType.RECYCLER_LOBBY_MARQUEE_EVENTS;
        }
    }

    public static class QuickLinksRecyclerItem extends RecyclerItemHorizontalRecycler {

        public QuickLinksRecyclerItem(
                @NonNull String id,
                @NonNull List<RecyclerItem> items
        ) {
            // No scroll listener is passed, so quick links neither restore nor track their scroll
            // position.
            super(id, items);
        }

        @Override
        public RecyclerItemType getType() {
            return RecyclerItemType.RECYCLER_QUICK_LINKS;
        }
    }

    public static class LobbyRriceBoost extends RecyclerItemHorizontalRecycler {

        public LobbyRriceBoost(
                @NonNull String id,
                @NonNull List<RecyclerItem> items,
                @Nullable LobbySportsPage.ScrollListenerWithSavedPosition scrollPositionListener
        ) {
            super(id, items, scrollPositionListener);
        }

        @Override
        public RecyclerItemType getType() {
            return RecyclerItemType.RECYCLER_LOBBY_PRICE_BOOST;
        }
    }
}
