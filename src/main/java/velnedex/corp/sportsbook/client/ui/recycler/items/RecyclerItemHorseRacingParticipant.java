/*
 * Shows one runner in a horse race, identified by its participant, and adapts the inherited
 * selection row to the race state. The result states GAME_OVER and QUICK_RESULT show the finishing
 * position, hide the collapse control and hide the expanded form details. The odds line is never
 * shown.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;

import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Participant;
import velnedex.corp.sportsbook.core.bean.Selection;

public class RecyclerItemHorseRacingParticipant extends RecyclerItemHorseRacingSelectionWithDescription {

    public RecyclerItemHorseRacingParticipant(Event event, Participant participant, boolean isWithdrawn, RecyclerItemHorseRacingSelection.Listener listener, RecyclerItemHorseRacingSelectionWithDescription.DetailsListener detailsListener) {
        // Passes null for two of the base constructor's arguments and supplies the event,
        // participant and withdrawn flag.
        super(event, null, null, participant, isWithdrawn, listener, detailsListener);
    }

    @Override
    public boolean isSuspended() {
        // Suspension follows the whole event, not an individual selection.
        return mEvent.isSuspended();
    }

    @Override
    public String getId() {
        // Falls back to the selection's id when there is no participant.
        return mParticipant == null ? mSelection.getId() : mParticipant.getId();
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.HORSE_RACING_SELECTION_PARTICIPANT_ITEM;
    }

    static class Holder extends RecyclerItemHorseRacingSelectionWithDescription.Holder {

        public Holder(View itemView) {
            super(itemView);
        }

        @Override
        public void setupParticipantInfo(String raceState, Selection selection, Participant participant, int priceAmount) {
            super.setupParticipantInfo(raceState, selection, participant, priceAmount);

            boolean isQuickResult = raceState.equals("QUICK_RESULT");
            boolean isGameOver = raceState.equals("GAME_OVER");
            posText.setVisibility(isQuickResult || isGameOver ? View.VISIBLE : View.GONE);
            details2.setVisibility(isQuickResult ? View.GONE : View.VISIBLE);
            details3.setVisibility(isQuickResult ? View.GONE : View.VISIBLE);

        }

        @Override
        public void setupName(Selection selection, Participant participant) {
            // Uses only the participant's name and ignores the selection; the text is emptied when
            // there is no participant.
            selectionName.setText(participant != null ? participant.getName() : "");
        }

        @Override
        public boolean showOddsLine() {
            return false;
        }

        @Override
        public void bindCollapseButton(boolean isWithdrawn, String raceState) {
            if (raceState.equals("GAME_OVER") || raceState.equals("QUICK_RESULT")) {
                collapseButtonTouchArea.setVisibility(View.GONE);
                collapseButton.setVisibility(View.GONE);
            } else if (raceState.equals("RACE_OFF")) {
                collapseButtonTouchArea.setVisibility(View.VISIBLE);
                collapseButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void bindExpandedDetails(String raceState, String silkUrl) {
            // After the base binding, both result states hide every form and detail section.
            super.bindExpandedDetails(raceState, silkUrl);

            if (raceState.equals("GAME_OVER") || raceState.equals("QUICK_RESULT")) {
                description.setVisibility(View.GONE);
                commonInfoContainer.setVisibility(View.GONE);
                lastRun.setVisibility(View.GONE);
                distanceWinner.setVisibility(View.GONE);
                pedigree.setVisibility(View.GONE);

                detailsSectionHorizontalScroll.setVisibility(View.GONE);
                scrolledDataContainer.setVisibility(View.GONE);
            }
        }
    }
}
