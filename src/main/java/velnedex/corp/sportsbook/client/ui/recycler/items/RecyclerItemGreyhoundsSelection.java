/*
 * Lays out and binds a greyhound selection row. The holder's constructor resizes the odds view and
 * trap icon and re-anchors the position label once. Each bind then picks a trap drawable from the
 * participant's track, shows the form line only when there is a last-positions string, moves the
 * name up when that line is hidden, and shows a finishing position in result periods. setupName
 * reads the visibility that setupParticipantInfo gives details3, so the name's margin matches only
 * when the info is set up first.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.Participant;
import velnedex.corp.sportsbook.core.bean.Selection;

import java.util.HashMap;
import java.util.Map;

public class RecyclerItemGreyhoundsSelection extends RecyclerItemHorseRacingSelection<RecyclerItemGreyhoundsSelection.GreyhoundSelectionHolder> {

    public RecyclerItemGreyhoundsSelection(@NonNull Event event, @NonNull Market market, @NonNull Selection selection, @Nullable Participant participant, Listener listener) {
        super(event, market, selection, participant, listener);
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.GREYHOUNDS_SELECTION_ITEM;
    }

    public static class GreyhoundSelectionHolder extends AnimalRacingHomeEventSummary.SelectionHolder {
        /**
         * Static, so it is shared by every holder in the process. It is keyed by track and filled
         * only with drawables that were found, so a track without a resource is looked up again on
         * each bind.
         */
        private final static Map<String, Drawable> sTrapIconsCached = new HashMap<>();

        /**
         * The name's top margin as inflated, saved before any bind changes it so setupName can
         * restore it.
         */
        private final int titleTopMargin;

        GreyhoundSelectionHolder(@NonNull View itemView, RecyclerItemType type) {
            super(itemView, type);
            // Odds view: 36dp tall, with 7dp above and below and no right margin. The cast needs
            // margin-capable layout params.
            ViewGroup.MarginLayoutParams animalMarginParams = (ViewGroup.MarginLayoutParams) odds.getLayoutParams();
            animalMarginParams.height = UiTools.getPixelForDp(itemView.getContext(), 36);
            animalMarginParams.topMargin = animalMarginParams.bottomMargin = UiTools.getPixelForDp(itemView.getContext(), 7);
            animalMarginParams.rightMargin = 0;
            odds.requestLayout();

            ViewGroup.MarginLayoutParams trapMarginParams = (ViewGroup.MarginLayoutParams) jerseyIcon.getLayoutParams();
            // The trap icon becomes a 30dp square with no left margin.
            trapMarginParams.height = trapMarginParams.width = UiTools.getPixelForDp(itemView.getContext(), 30);
            trapMarginParams.leftMargin = UiTools.getPixelForDp(itemView.getContext(), 0);
            jerseyIcon.requestLayout();

            titleTopMargin = ((ViewGroup.MarginLayoutParams) selectionName.getLayoutParams()).topMargin;

            ConstraintLayout.LayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams) posText.getLayoutParams();
            // The position label drops its baseline anchor and is centred vertically in the
            // parent.
            constraintLayoutParams.baselineToBaseline = ConstraintLayout.LayoutParams.UNSET;
            constraintLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            constraintLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        }

        @Override
        protected void displayJerseyIcon(int bestPlace, Selection selection, Participant participant) {
            // With no participant or horse data the drawable stays null, which clears any icon
            // left on a recycled view.
            Drawable trapDrawable = null;
            if (participant != null && participant.getHorseData() != null) {
                final String track = participant.getHorseData().getTrack();
                trapDrawable = sTrapIconsCached.get(track);
                if (trapDrawable == null) {
                    trapDrawable = getIcon(itemView.getContext(), track);
                    if (trapDrawable != null) {
                        sTrapIconsCached.put(track, trapDrawable);
                    }
                }
            }
            jerseyIcon.setImageDrawable(trapDrawable);
        }

        @Nullable
        Drawable getIcon(@NonNull Context context, @NonNull String track) {
            // Resolves a drawable by name: for example, track "3" gives ic_greyhound_trap_3.
            // getIdentifier returns 0 when no such resource exists, and then null is returned.
            final int resId = context.getResources().getIdentifier("ic_greyhound_trap_" + track, "drawable", context.getPackageName());
            Drawable trapDrawable = null;
            if (resId != 0) {
                trapDrawable = AppCompatResources.getDrawable(context, resId);
            }
            return trapDrawable;
        }

        @Override
        public void setupName(@Nullable Selection selection, @Nullable Participant participant) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) selectionName.getLayoutParams();
            // A hidden details3 means there is no second line, so the name loses its top margin;
            // otherwise the saved margin is restored. The parent sets the name afterwards.
            if (details3.getVisibility() == View.GONE) {
                params.topMargin = 0;
                selectionName.requestLayout();
                selectionName.setTextColor(ContextCompat.getColor(selectionName.getContext(), R.color.sb_colour3));
            } else {
                params.topMargin = titleTopMargin;
                selectionName.setTextColor(ContextCompat.getColor(selectionName.getContext(), R.color.sb_colour3));
            }
            super.setupName(selection, participant);
        }

        @Override
        public void setupOdds(@NonNull Selection selection, @Nullable Participant participant, boolean incrementGlobalFavorite) {
            // Visibility is set before the parent call, so any visibility the parent sets wins.
            odds.setVisibility(View.VISIBLE);
            super.setupOdds(selection, participant, incrementGlobalFavorite);
        }

        @Override
        public void setupParticipantInfo(@NonNull String periodCode, @Nullable Selection selection, @Nullable Participant participant, int bestPlace) {
            String lastPosition = null;
            // The parent's participant info runs only when there is a non-empty last-positions
            // string. With no selection, participant or horse data, or no form string, details3 is
            // just hidden.
            if (selection != null && participant != null && participant.getHorseData() != null) {
                Participant.HorseData horseData = participant.getHorseData();
                lastPosition = horseData != null ? horseData.getLastRacesPositionsString() : null;
                if (Strings.isNullOrEmpty(lastPosition)) {
                    details3.setVisibility(View.GONE);
                } else {
                    details3.setVisibility(View.VISIBLE);
                    super.setupParticipantInfo(periodCode, selection, participant, bestPlace);
                }
            } else {
                details3.setVisibility(View.GONE);
            }
            boolean quickResult = periodCode.equals("QUICK_RESULT");
            boolean gameOver = periodCode.equals("GAME_OVER");
            posText.setVisibility(quickResult || gameOver ? View.VISIBLE : View.GONE);
            // The text is cleared first so a recycled row without horse data does not keep a
            // previous position. The label is shown only in QUICK_RESULT or GAME_OVER periods.
            posText.setText(null);
            if (participant != null) {
                Participant.HorseData horseData = participant.getHorseData();
                if (horseData != null) {
                    posText.setText(RecyclerItemMyBetRaceParticipant.getPositionString(posText.getContext(), horseData.getResultingPosition()));
                }
            }
        }
    }
}
