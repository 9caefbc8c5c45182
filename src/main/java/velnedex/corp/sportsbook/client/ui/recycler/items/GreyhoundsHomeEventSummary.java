/*
 * Fills the greyhound home summary card with six trap rows by matching each trap number to the
 * runner whose track value names that trap. A matched row binds its selection, and its odds and
 * row taps go through notifyListener. A trap with no matching runner shows as vacant with a
 * greyed-out trap icon. Greyed icons are kept in a static map shared by every instance, so each
 * trap's icon is built at most once and then reused.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.Participant;
import velnedex.corp.sportsbook.core.bean.Selection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GreyhoundsHomeEventSummary extends AnimalRacingHomeEventSummary<GreyhoundsHomeEventSummary.Holder, AnimalRacingHomeEventSummary.Listener> {

    /**
     * Cache of desaturated trap icons keyed by trap number 1 to 6. An entry is added only when the
     * icon resource resolves, so a missing icon is looked up again on each bind.
     */
    private final static Map<Integer, Drawable> sTrapIconsGreyedOutCached = new HashMap<>();

    GreyhoundsHomeEventSummary(Event event, Listener listener, RecyclerItemHorseRacingSummary.SummaryListener summaryListener) {
        super(event, listener, summaryListener);
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.GREYHOUNDS_HOME_EVENT_SUMMARY;
    }

    @Override
    void buildMarketSelections(Holder holder, List<Selection> selections) {
        for (int i = 0; i < holder.getSelectionsCount(); ++i) {
            // Trap numbers are one-based: row index 0 is trap 1, and index 5 is trap 6.
            int trapNumber = i + 1;
            // When selections is null, no row is rebound or marked vacant.
            if (selections != null) {
                Market market = mEvent.getFirstMarket();
                RecyclerItemGreyhoundsSelection.GreyhoundSelectionHolder selectionHolder = holder.selectionHolders.get(i);
                boolean isVacant = true;
                // Scans the selections for one whose running participant is in this trap. The
                // break keeps the first match, so a later runner with the same track value is
                // ignored.
                for (Selection selection : selections) {
                    if (!selection.isNonRunner()) {
                        Participant participant = mEvent.getParticipant(selection.getParticipantId());
                        if (participant != null && !participant.nonRunner()) {
                            // The track is compared as text, so trap 3 matches a track of "3" but
                            // not "03".
                            if (participant.getHorseData() != null && String.valueOf(trapNumber).equalsIgnoreCase(participant.getHorseData().getTrack())) {
                                selectionHolder.odds.setVisibility(View.VISIBLE);
                                isVacant = false;
                                // The row shows as suspended if the selection, the event or the
                                // first market is suspended, or if the event has no first market.
                                selectionHolder.bind(trapNumber, selection.isSuspended() || market == null || market.isSuspended() || mEvent.isSuspended(), mEvent.getRacePeriodId(), selection, participant);
                                selectionHolder.setOnOddsClickedListener(v -> notifyListener(listener -> listener.onAnimalRacingOddsClicked(mEvent, market, selection, mBetSource)));
                                selectionHolder.setOnSelectionClickedListener(v -> notifyListener(listener -> listener.onSelectionClicked(mEvent, market, selection)));
                                break;
                            }
                        }
                    }
                }
                if (isVacant) {
                    final Context context = selectionHolder.itemView.getContext();
                    Drawable vacantIcon = sTrapIconsGreyedOutCached.get(trapNumber);
                    if (vacantIcon == null) {
                        // The icon is resolved by name at runtime; trap 4, for example, looks up
                        // ic_greyhound_trap_4. An id of 0 means no such drawable exists, and the
                        // icon stays null.
                        int resourceId = context.getResources().getIdentifier("ic_greyhound_trap_" + trapNumber, "drawable", context.getPackageName());
                        if (resourceId != 0) {
                            vacantIcon = AppCompatResources.getDrawable(context, resourceId);
                        }
                        if (vacantIcon != null) {
                            final ColorMatrix colorMatrix = new ColorMatrix();
                            colorMatrix.setSaturation(0f);
                            final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
                            // mutate gives this drawable its own state, so the grey filter and
                            // alpha do not spread to other users of the same resource.
                            vacantIcon = vacantIcon.mutate();
                            vacantIcon.setColorFilter(filter);
                            // Alpha 120 out of 255 draws the icon at about 47 percent opacity.
                            vacantIcon.setAlpha(120);
                            sTrapIconsGreyedOutCached.put(trapNumber, vacantIcon);
                        }
                    }
                    selectionHolder.jerseyIcon.setImageDrawable(vacantIcon);
                    selectionHolder.selectionName.setText(R.string.greyhounds_racing_vacant_trap);
                    selectionHolder.selectionName.setTextColor(ContextCompat.getColor(context, R.color.sb_colour5));
                    // INVISIBLE keeps the odds column's space so vacant rows line up with filled
                    // ones; a later match sets it back to VISIBLE.
                    selectionHolder.odds.setVisibility(View.INVISIBLE);
                    selectionHolder.details3.setVisibility(View.GONE);
                    // Clearing the row listener stops taps on a vacant trap from reporting a
                    // selection bound to this recycled holder earlier.
                    selectionHolder.setOnSelectionClickedListener(null);
                }
            }
        }
    }

    public static class Holder extends AnimalRacingHomeEventSummary.Holder<RecyclerItemGreyhoundsSelection.GreyhoundSelectionHolder> {

        public Holder(View itemView, RecyclerItemType type) {
            super(itemView, type);
        }

        @Override
        int getSelectionsCount() {
            // One selection row is built per trap, six in all.
            return 6;
        }

        @Override
        RecyclerItemGreyhoundsSelection.GreyhoundSelectionHolder createSelectionHolder(View itemView) {
            return new RecyclerItemGreyhoundsSelection.GreyhoundSelectionHolder(itemView, RecyclerItemType.GREYHOUNDS_SELECTION_ITEM);
        }

        @Override
        void onCreateHeader(LayoutInflater inflater, ViewGroup view) {
            // Inflating with the parent but without attaching gives the header the parent's layout
            // params, which the MarginLayoutParams cast below depends on.
            View itemView = inflater.inflate(R.layout.list_item_horse_racing_summary, view, false);
            headerHolder = new RecyclerItemHorseRacingMEVSummary.Holder(itemView) {
                View raceOff = itemView.findViewById(R.id.horse_racing_summary_race_off);

                @Override
                protected void updateRaceOffStatus(boolean isRaceOff) {
                    if (isRaceOff) {
                        racePeriodTitle.setVisibility(View.GONE);
                    }
                    raceOff.setVisibility(isRaceOff ? View.VISIBLE : View.GONE);
                }
            };
            view.addView(itemView);
            headerHolder.shortDescription.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) headerHolder.itemView.getLayoutParams();
            lp.bottomMargin = UiTools.getPixelForDp(this.itemView.getContext(), 6);
            // The margin is changed on the existing params object, so requestLayout is needed for
            // the change to take effect.
            headerHolder.itemView.requestLayout();
        }
    }
}
