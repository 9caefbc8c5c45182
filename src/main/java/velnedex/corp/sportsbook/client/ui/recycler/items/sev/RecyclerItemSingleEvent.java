/*
 * Base recycler item for a whole single-event page, identified by its event id. Each holder
 * creates its page once, in its constructor, through the subclass createPage hook. Binding records
 * that holder's page as the item's attached page and, if a listener is still reachable, hands the
 * item and page to it. The listener is held weakly so the item does not keep it alive; callers
 * read the attached page or clear it with detachPage.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.sev;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.client.ui.recycler.items.TypedViewHolder;
import velnedex.corp.sportsbook.core.single_event.ISingleEventBaseView;

import java.lang.ref.WeakReference;

public abstract class RecyclerItemSingleEvent<V extends ISingleEventBaseView.PageView> implements RecyclerItem<RecyclerItemSingleEvent.Holder<V>> {

    /**
     * Stays null until setListener is called; a reference whose target was collected is treated
     * the same as no listener.
     */
    private WeakReference<Listener<V>> mListener;
    @Override
    public String getId() {
        return getEventId();
    }

    public String getEventId() {
        return mEventId;
    }

    private final String mEventId;
    private V mAttachedPage;

    public void setListener(Listener<V> listener) {
        mListener = new WeakReference<>(listener);
    }

    RecyclerItemSingleEvent(String eventId) {
        mEventId = eventId;
    }

    public abstract static class Holder<V extends ISingleEventBaseView.PageView> extends TypedViewHolder {
        private final V mPage;

        public Holder(View root, RecyclerItemType itemType) {
            super(root, itemType);
            // Runs inside the base constructor, before any subclass field initialisers, so
            // createPage overrides must not depend on subclass fields.
            mPage = createPage();
        }

        abstract V createPage();

        V getPage() {
            return mPage;
        }
    }

    @Override
    public void onBindViewHolder(Holder<V> holder, int indexInAdapter, RecyclerView recyclerView) {
        // The page recorded here is replaced on every bind, so after a holder is reused it points
        // at that holder's page until detachPage clears it.
        mAttachedPage = holder.getPage();
        final Listener<V> listener = mListener == null ? null : mListener.get();
        if (listener != null) {
            listener.onSingleEventRecyclerItemBound(this,mAttachedPage);
        }
    }

    public V getAttachedPage() {
        return mAttachedPage;
    }

    public void detachPage() {
        mAttachedPage = null;
    }

    public interface Listener<V extends ISingleEventBaseView.PageView> {
        void onSingleEventRecyclerItemBound(RecyclerItemSingleEvent<V> item, V page);

    }
}
