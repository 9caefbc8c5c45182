/*
 * Shows a future race as a short event row: it reuses the short row's binding and click handling,
 * hides the arrow, applies future-race colours to the title and divider, and appends the start day
 * and month to the title.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.event;

import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.data.EventListItemShort;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class RecyclerItemEventFutureRace extends RecyclerItemEventShort {

    /**
     * Two-digit day followed by the abbreviated month name in the default locale.
     */
    private static final String DATE_FORMAT = "dd MMM";

    public RecyclerItemEventFutureRace(EventListItemShort event, Listener listener) {
        super(event, listener);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, RecyclerView parent) {
        // The parent binds first and makes the arrow visible, so hiding it here must come after
        // that call.
        super.onBindViewHolder(holder, position, parent);
        holder.arrow.setVisibility(View.GONE);
        holder.title.setTextColor(ContextCompat.getColor(holder.title.getContext(), R.color.horse_racing_future_race_color));
        holder.divider.setBackgroundColor(ContextCompat.getColor(holder.title.getContext(), R.color.horse_racing_future_race_divider_color));
    }

    @Override
    String getTitle() {
        // The date comes from the event's London start time, formatted with the device's default
        // locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        return super.getTitle() + " - " + dateFormat.format(mEventData.getEvent().getStartTimeLondon());
    }

}
