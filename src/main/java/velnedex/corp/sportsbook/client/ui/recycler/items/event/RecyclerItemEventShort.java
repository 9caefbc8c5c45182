/*
 * A minimal list row showing an event's title with an arrow, used for short event lists. A tap on
 * the row passes its event to a listener that is held only weakly, and subclasses can change the
 * title through getTitle and restyle the row after binding.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.event;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.client.ui.recycler.items.TypedViewHolder;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.data.EventListItemShort;

import java.lang.ref.WeakReference;

public class RecyclerItemEventShort implements RecyclerItem<RecyclerItemEventShort.Holder>, View.OnClickListener {

    final EventListItemShort mEventData;
    /**
     * The weak reference keeps the row from holding its listener alive, and once the listener is
     * collected, taps do nothing.
     */
    private final WeakReference<Listener> mListener;

    public RecyclerItemEventShort(EventListItemShort event, Listener listener) {
        mEventData = event;
        mListener = new WeakReference<Listener>(listener);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView parent) {
        // getTitle is package-visible so subclasses such as the future-race row can extend the
        // title.
        holder.title.setText(getTitle());
        // The arrow is reset to visible because a holder may come back from a future-race row,
        // which hides it.
        holder.arrow.setVisibility(View.VISIBLE);
        // The item itself handles the tap, so the holder keeps no reference of its own.
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Listener listener = mListener.get();
        if (null != listener) {
            listener.onShortEventClicked(mEventData.getEvent());
        }
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.EVENT_SHORT;
    }

    /**
     * The row id comes from the event data, giving the list a stable identity for the row.
     */
    @Override
    public String getId() {
        return mEventData.getId();
    }

    String getTitle() {
        return mEventData.getEvent().getName();
    }

    public static class Holder extends TypedViewHolder {
        final TextView title;
        final TextView arrow;
        final View divider;

        public Holder(View view, RecyclerItemType type) {
            super(view, type);

            title = (TextView) view.findViewById(R.id.short_event_name);
            arrow = (TextView) view.findViewById(R.id.short_event_arrow);
            divider = view.findViewById(R.id.short_event_divider);
        }
    }

    public interface Listener {
        void onShortEventClicked(Event event);
    }
}
