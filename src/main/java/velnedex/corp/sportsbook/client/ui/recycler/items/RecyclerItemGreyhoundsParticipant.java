/*
 * Shows a greyhound runner from an Event and a Participant only, with no market or selection. The
 * item takes its id and suspended state from the event. Its holder builds on the greyhound
 * selection holder: it shows the finishing position only in result periods, uses the participant's
 * name directly, and shows the starting price in an odds view that is disabled, not activated and
 * not selected.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Participant;
import velnedex.corp.sportsbook.core.bean.Selection;

import javax.annotation.Nonnull;

public class RecyclerItemGreyhoundsParticipant extends RecyclerItemGreyhoundsSelection {
    public RecyclerItemGreyhoundsParticipant(Event event, @Nonnull Participant participant, RecyclerItemHorseRacingSelection.Listener listener) {
        // Market and selection are passed as null, so the item relies on the event for its id and
        // suspended state.
        super(event, null, null, participant, listener);
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.GREYHOUNDS_PARTICIPANT_ITEM;
    }

    @Override
    public boolean isSuspended() {
        return mEvent.isSuspended();
    }

    @Override
    public String getId() {
        // Every participant item built for the same event returns this same id.
        return mEvent.getId();
    }

    public static class GreyhoundParticipantHolder extends GreyhoundSelectionHolder {
        private final View spaceView;

        GreyhoundParticipantHolder(@NonNull View itemView) {
            super(itemView, RecyclerItemType.GREYHOUNDS_PARTICIPANT_ITEM);
            spaceView = itemView.findViewById(R.id.horse_racing_result_horse_number_space);
        }

        @Override
        public void setupParticipantInfo(@NonNull String periodCode, @Nullable Selection selection, @Nullable  Participant participant, int bestPlace) {
            // The parent runs first, then the position label's visibility and text are set again
            // here. The spacer follows the label, so both appear only for QUICK_RESULT or
            // GAME_OVER.
            super.setupParticipantInfo(periodCode, selection, participant, bestPlace);
            boolean quickResult = periodCode.equals("QUICK_RESULT");
            boolean gameOver = periodCode.equals("GAME_OVER");
            posText.setVisibility(quickResult || gameOver ? View.VISIBLE : View.GONE);
            spaceView.setVisibility(quickResult || gameOver ? View.VISIBLE : View.GONE);
            if (participant != null) {
                Participant.HorseData horseData = participant.getHorseData();
                if (horseData != null) {
                    posText.setText(RecyclerItemMyBetRaceParticipant.getPositionString(posText.getContext(), horseData.getResultingPosition()));
                }
            }
        }

        @Override
        public void setupName(@Nullable Selection selection, @Nullable Participant participant) {
            // Falls back to an empty name when there is no participant, and does not call the
            // parent.
            selectionName.setText(participant != null ? participant.getName() : "");
        }

        @Override
        public void setupOdds(@NonNull Selection selection, @Nullable Participant participant, boolean incrementGlobalFavorite) {
            // Here the odds view only displays a starting price: it is disabled without the lock,
            // and any activated or selected state left from an earlier bind is cleared.
            odds.setDisabledNoLock(true);
            odds.setActivated(false);
            odds.setSelected(false);
            Participant.HorseData horseData = participant != null && participant.getHorseData() != null ? participant.getHorseData() : null;
            if (horseData != null && !Strings.isNullOrEmpty(horseData.getStartingPrice())) {
                odds.setValue(horseData.getStartingPrice());
                odds.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the odds' space, so rows with and without a
                // starting price stay aligned.
                odds.setVisibility(View.INVISIBLE);
            }
        }
    }
}
