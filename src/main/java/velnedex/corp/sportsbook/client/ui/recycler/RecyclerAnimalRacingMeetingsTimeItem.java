/*
 * List item that binds a time button with a title and an optional indicator, and reports clicks to
 * a weakly held listener along with its id and sport. Binding makes the item itself the button's
 * click handler, and onClick reads the reference that setListener stores. The id mixes the tab
 * name into the meeting id, and the adapter keys stable ids and per-item state on that id.
 */
package velnedex.corp.sportsbook.client.ui.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.client.ui.recycler.items.TypedViewHolder;
import velnedex.corp.sportsbook.client.ui.view.animation.HorseRacingTimeButton;
import velnedex.corp.sportsbook.core.data.Sports;

import java.lang.ref.WeakReference;

public class RecyclerAnimalRacingMeetingsTimeItem implements RecyclerItem<RecyclerAnimalRacingMeetingsTimeItem.Holder>, View.OnClickListener {

    private final String mTabName;
    private final String mId;
    private final Sports mSport;
    private WeakReference<Listener> mListener;
    private final String mTitle;
    private final boolean mShowIndicator;

    public RecyclerAnimalRacingMeetingsTimeItem(final String evWithError, final String id, final Sports sport,
                                                final String title, boolean showIndicator) {
        // The first constructor argument is kept as the tab name and prefixed onto the id in
        // getId.
        mTabName = evWithError;
        mId = id;
        mSport = sport;
        mTitle = title;
        mShowIndicator = showIndicator;
    }

    public interface Listener {
        /**
         * Event handling for any click on RecyclerAnimalRacingMeetingsTimeItem
         * @param item item clicked
         * @param id id of HR meeting
         * @param sport sport of HR meeting
         */
        void onRacingRecyclerItemClicked(RecyclerItem item, final String id, final Sports sport);
    }

    public void setListener(final Listener listener) {
        // A weak reference keeps the item from holding the listener alive. Once the listener has
        // been collected, clicks are silently dropped.
        mListener = new WeakReference<>(listener);
    }


    @Override
    public void onBindViewHolder(final Holder holder, int position, RecyclerView recyclerView) {
        holder.mButton.setText(mTitle);
        holder.mButton.showIndicator(mShowIndicator);
        // The click handler is set again on every bind, so a recycled button always reports to the
        // item that was last bound to it.
        holder.mButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final Listener listener = mListener.get();
        if (listener != null) {
            listener.onRacingRecyclerItemClicked(this, mId, mSport);
        }
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.HORSE_RACING_MEETINGS_TIME_ITEM;
    }

    @Override
    public String getId() {
        // Two items with the same meeting id but different tab names get different ids, and so
        // different hashes for the adapter's stable ids and state keys.
        return mTabName + mId;
    }

    public boolean isShowIndicator() {
        return mShowIndicator;
    }

    public static class Holder extends TypedViewHolder {

        final HorseRacingTimeButton mButton;

        public Holder(View v, RecyclerItemType type) {
            super(v, type);
            // The item view itself must be a HorseRacingTimeButton, because any other view fails
            // this cast.
            mButton = (HorseRacingTimeButton) v;
        }
    }
}
