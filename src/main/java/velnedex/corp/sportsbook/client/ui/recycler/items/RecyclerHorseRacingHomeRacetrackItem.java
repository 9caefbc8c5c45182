/*
 * One button in a strip of race buttons. It either stands for an event, showing its start time
 * over a shortened racetrack name, or acts as a placeholder with id "-1" that shows the all-races
 * text. Text colour and the badge show whether the race is off or finished, and a bold font marks
 * the selected button. A click reports the view, the bound position and the id to a Listener held
 * weakly.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.util.HorseRacingDataFormatter;

import java.lang.ref.WeakReference;

import javax.annotation.Nonnull;

public class RecyclerHorseRacingHomeRacetrackItem implements RecyclerItem<RecyclerHorseRacingHomeRacetrackItem.Holder> {

    private String mId;
    private final WeakReference<Listener> mListener;
    private Event mEvent;
    private String mRacetrackName;
    private String mStartTime;
    private boolean mSelected;

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.HORSE_RACING_HOME_RACETRACK_ITEM;
    }

    RecyclerHorseRacingHomeRacetrackItem(Event event, boolean selected, Listener listener) {
        // With a null event, mEvent stays null, so binding takes the placeholder branch under the
        // id "-1".
        if (event != null){
            updateItem(event);
        } else{
            mId = "-1";
        }
        mSelected = selected;
        mListener = new WeakReference<>(listener);
    }

    private void updateStartTime(String startTime) {
        // Keeps at most five characters: "14:30:00" becomes "14:30", "9:05" is unchanged and null
        // stays null.
        mStartTime = startTime != null && startTime.length() > 5 ? startTime.substring(0, 5) : startTime;
    }

    private void updateRaceTrackName(String racetrackName) {
        // Same five-character cut for the name, e.g. "Cheltenham" becomes "Chelt"; an empty name
        // stays empty.
        mRacetrackName = racetrackName != null && racetrackName.length() > 5 ? racetrackName.substring(0, 5) : racetrackName;
    }

    @Override
    public String getId() {
        return mId;
    }

    void updateItem(@Nonnull Event event){
        // The check is by identity: the same Event instance is skipped, while a different instance
        // with the same id still re-derives every field.
        if (event != mEvent) {
            mEvent = event;
            mId = event.getId();

            updateStartTime(HorseRacingDataFormatter.formatRaceHourName(event));
            // An event with no horse data gets an empty racetrack name instead of failing.
            updateRaceTrackName(event.getHorseData() == null ? "" : event.getHorseData().getRacetrackShortName());
        }
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position, RecyclerView recyclerView) {
        // The position is fixed when the row is bound, while mId is read when the click happens.
        holder.itemView.setOnClickListener(v -> {
            Listener listener = mListener.get();
            if (listener != null) {
                listener.onNextRacingItemClicked(holder.itemView, position, mId);
            }
        });

        // Event rows show two lines, e.g. "14:30" over "Chelt"; the placeholder takes its two-row
        // text from resources.
        final String nameAndTime = mEvent != null
                ? mStartTime + "\n" + mRacetrackName
                : holder.itemView.getResources().getString(R.string.horse_racing_all_races_two_rows);

        if (mEvent != null) {
            // A race that is off gets the accent colour, and a finished race shows the badge.
            holder.mStartTimeAndName.setTextColor(ContextCompat.getColor(recyclerView.getContext(), mEvent.isRaceOff() ? R.color.sb_colour_accent : R.color.horse_racing_time_button_text));
            holder.mRaceOffBadge.setVisibility(mEvent.isFinished() ? View.VISIBLE : View.GONE);
        } else {
            holder.mStartTimeAndName.setTextColor(ContextCompat.getColor(recyclerView.getContext(), R.color.horse_racing_time_button_text));
            holder.mRaceOffBadge.setVisibility(View.GONE);
        }

        holder.mStartTimeAndName.setText(nameAndTime);
        setChecked(holder.mStartTimeAndName, mSelected);
    }

    private void setChecked(TextView textView, boolean checked){
        textView.setTypeface(checked ? Brand.getFontStyle().getBoldFont(textView.getContext()) : Brand.getFontStyle().getRegularFont(textView.getContext()));
    }

    /**
     * Takes effect only when the row is bound again, where setChecked chooses bold or regular.
     */
    public void setSelected(boolean selected){
        mSelected = selected;
    }

    public interface Listener{
        void onNextRacingItemClicked(View view, int position, String eventId);
    }

    public static class Holder extends TypedViewHolder {
        final TextView mStartTimeAndName;
        final View mRaceOffBadge;

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
            mStartTimeAndName = (TextView) itemView.findViewById(R.id.horse_racing_home_racetrack_time_and_name);
            mRaceOffBadge = itemView.findViewById(R.id.horse_racing_home_race_off_badge);
        }
    }
}
