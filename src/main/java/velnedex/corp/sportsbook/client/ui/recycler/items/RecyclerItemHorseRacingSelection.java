/*
 * Base list row for one horse-racing runner. It holds the event, market, optional selection and
 * participant, and derives one suspended flag from all three levels. On each bind it hands
 * everything to a view holder that fills jockey and trainer text, saddle-cloth numbers, the
 * finishing position, the silk image and the odds-history line. Taps on the odds are forwarded to
 * a weakly held Listener, so the row never keeps that listener alive. Subclasses supply the item
 * type and a concrete holder.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.GraphicUtils;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.Participant;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.data.user.ISettings;

import java.lang.ref.WeakReference;

public abstract class RecyclerItemHorseRacingSelection<T extends AnimalRacingHomeEventSummary.SelectionHolder> implements RecyclerItem<T> {

    final Event mEvent;
    final String mPeriodId;
    final Market mMarket;
    final Participant mParticipant;
    /**
     * Unlike the other fields this is not final, and it may be null: onBindViewHolder and
     * isSuspended check for null before using it.
     */
    Selection mSelection;
    /**
     * Because the reference is weak, the listener can be collected while the row still exists; the
     * click handler checks get() for null and then drops the click.
     */
    private final WeakReference<Listener> mListener;

    RecyclerItemHorseRacingSelection(Event event, Market market, Selection selection, Participant participant, Listener listener) {
        mEvent = event;
        mMarket = market;
        mSelection = selection;
        mParticipant = participant;
        // The race period id is read once here, so a later change on the event shows up only in a
        // newly created item.
        mPeriodId = event.getRacePeriodId();
        mListener = new WeakReference<>(listener);
    }

    @Override
    public String getId() {
        // The id comes straight from the selection, with no null check.
        return mSelection.getId();
    }

    @Override
    public void onBindViewHolder(T holder, int listPosition, RecyclerView parent) {
        // The holder gets the position shifted down by one (list position 3 binds as 2), while the
        // click callback below reports the unshifted listPosition.
        holder.bind(listPosition - 1, isSuspended(), mPeriodId, mSelection, mParticipant);
        // With no selection, no odds click listener is installed during this bind.
        if (mSelection != null) {
            holder.setOnOddsClickedListener(v -> {
                Listener listener = mListener.get();
                if (listener != null) {
                    listener.onSelectionClick(listPosition, mSelection.getId());
                }
            });
        }
    }

    public boolean isSuspended() {
        // The row counts as suspended if any level is: the selection (when present), its market or
        // the whole event. A null selection falls through to the market and event checks.
        return (mSelection != null && mSelection.isSuspended()) || mMarket.isSuspended() || mEvent.isSuspended();
    }

    /**
     * Concrete holder that adds jockey and trainer lines, two number badges and an odds-history
     * line on top of the shared selection holder.
     */
    static class Holder extends AnimalRacingHomeEventSummary.SelectionHolder {
        public final TextView details1;
        public final TextView details2;
        public final TextView horseNumber1;
        public final TextView horseNumber2;
        public final TextView oddsLine;

        public Holder(View view, RecyclerItemType itemType) {
            super(view, itemType);
            details1 = view.findViewById(R.id.horse_racing_option_details_1);
            // Each optional view is forced visible on creation; bind and setupParticipantInfo then
            // hide the ones that have no data.
            details1.setVisibility(View.VISIBLE);
            details2 = view.findViewById(R.id.horse_racing_option_details_2);
            details2.setVisibility(View.VISIBLE);
            horseNumber1 = view.findViewById(R.id.horse_racing_result_horse_number1);
            horseNumber1.setVisibility(View.VISIBLE);
            horseNumber2 = view.findViewById(R.id.horse_racing_result_horse_number2);
            horseNumber2.setVisibility(View.VISIBLE);
            oddsLine = (TextView) view.findViewById(R.id.horse_racing_odds_line);
            oddsLine.setVisibility(View.VISIBLE);
            view.findViewById(R.id.horse_racing_result_horse_number_space).setVisibility(View.VISIBLE);
        }

        @Override
        public void bind(int position, boolean isSuspended, String periodId, Selection selection, Participant participant) {
            super.bind(position, isSuspended, periodId, selection, participant);
            if (showOddsLine()) {
                // The odds format is read from the user settings on every bind, so a format change
                // shows up the next time the row is bound.
                ISettings settings = ClientContext.getInstance().getUserDataManager().getSettings();
                oddsLine.setVisibility(View.VISIBLE);
                // A missing selection or missing horse data leaves the line visible but empty
                // rather than hiding it.
                oddsLine.setText(selection != null && selection.getHorseData() != null ? selection.getHorseData().getOddHistoryAsString(settings.getOddsFormat()) : "");
            } else {
                oddsLine.setVisibility(View.GONE);
            }
        }

        @Override
        public void setupParticipantInfo(String periodId, Selection selection, Participant participant, int position) {
            super.setupParticipantInfo(periodId, selection, participant, position);
            Resources resources = itemView.getResources();
            // Each line starts as the localized abbreviation plus a space, and then gets either
            // the name or "-".
            StringBuilder builder1 = new StringBuilder(resources.getString(R.string.horse_racing_jockey_abbreviation)).append(" ");
            StringBuilder builder2 = new StringBuilder(resources.getString(R.string.horse_racing_trainer_abbreviation)).append(" ");
            String posText = "-";
            String num1 = null;
            String num2 = null;
            if (participant != null && participant.getHorseData() != null) {
                Participant.HorseData horseData = participant.getHorseData();
                builder1.append(Strings.isNullOrEmpty(horseData.getJockey()) ? "-" : horseData.getJockey());
                builder2.append(Strings.isNullOrEmpty(horseData.getTrainer()) ? "-" : horseData.getTrainer());
                // A jersey number of 0 means no badge: num1 stays null and horseNumber1 is hidden
                // below.
                num1 = horseData.getJerseyNumber() == 0 ? null : String.valueOf(horseData.getJerseyNumber());
                // An empty track, or one equal to Strings.DIGITS[0], hides the second badge; any
                // other value such as "3" is shown as "(3)".
                if (!Strings.isNullOrEmpty(horseData.getTrack()) && !horseData.getTrack().equals(Strings.DIGITS[0])) {
                    num2 = "(" + horseData.getTrack() + ")";
                }
                // This local posText shadows the holder's posText field; the field is used only
                // for its Context when the position string is resolved.
                posText = RecyclerItemMyBetRaceParticipant.getPositionString(this.posText.getContext(), horseData.getResultingPosition());
            } else {
                builder1.append("-");
                builder2.append("-");
            }
            this.posText.setText(posText);
            this.details1.setText(builder1);
            this.details2.setText(builder2);
            // Both badges are set on every bind, including setting null text, so a recycled holder
            // never shows numbers left over from another runner.
            this.horseNumber1.setVisibility(num1 != null ? View.VISIBLE : View.GONE);
            this.horseNumber2.setVisibility(num2 != null ? View.VISIBLE : View.GONE);
            this.horseNumber1.setText(num1);
            this.horseNumber2.setText(num2);
        }

        @Override
        public void displayJerseyIcon(int position, Selection selection, Participant participant) {
            String url = null;
            if (participant != null && participant.getHorseData() != null) {
                url = participant.getHorseData().getSilkUrl();
            }
            // With no participant or horse data the url stays null; the jersey_image drawable is
            // passed alongside the url.
            GraphicUtils.displayRecyclerItemImage(jerseyIcon, url, R.drawable.jersey_image);
        }

        @Override
        public void setVisibility(boolean makeVisible) {
            // INVISIBLE rather than GONE keeps the row's space in the list when it is hidden.
            itemView.setVisibility(makeVisible ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * Always true here; it is the hook a subclass overrides so that bind hides the
         * odds-history line.
         */
        public boolean showOddsLine() {
            return true;
        }
    }

    /**
     * Receives the adapter position and the selection id when the odds area is tapped.
     */
    public interface Listener {
        void onSelectionClick(int position, String selectionId);
    }
}
