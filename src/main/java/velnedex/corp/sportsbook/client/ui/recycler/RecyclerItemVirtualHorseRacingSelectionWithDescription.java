/*
 * Shows a virtual-race version of the horse racing selection-with-description row. It takes the
 * same data as its parent but reports its own item type and hides the collapse control. Its Holder
 * runs the parent's binding first and then adjusts the result. It sizes the jersey icon from
 * virtual-race dimensions and hides both detail lines. It also turns off the odds line and its
 * number-icon repositioning, and picks the jersey drawable by name from the participant's jersey
 * number.
 */
package velnedex.corp.sportsbook.client.ui.recycler;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemHorseRacingSelection;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemHorseRacingSelectionWithDescription;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.Participant;
import velnedex.corp.sportsbook.core.bean.Selection;

public class RecyclerItemVirtualHorseRacingSelectionWithDescription extends RecyclerItemHorseRacingSelectionWithDescription {

    public RecyclerItemVirtualHorseRacingSelectionWithDescription(Event event, Market market, Selection selection, Participant participant, boolean highlighted, RecyclerItemHorseRacingSelection.Listener listener, RecyclerItemHorseRacingSelectionWithDescription.DetailsListener detailsListener) {
        super(event, market, selection, participant, highlighted, listener, detailsListener);
    }

    @Override
    public RecyclerItemType getType() {
        return RecyclerItemType.VIRTUAL_HORSE_RACING_SELECTION_WITH_DESCRIPTION_ITEM;
    }

    @Override
    protected void setupCollapseButton(RecyclerItemHorseRacingSelectionWithDescription.Holder holder) {
        // The button is hidden and its touch area's listener is cleared, so taps there do nothing.
        holder.collapseButton.setVisibility(View.GONE);
        holder.collapseButtonTouchArea.setOnClickListener(null);
    }

    public static class Holder extends RecyclerItemHorseRacingSelectionWithDescription.Holder {

        public Holder(View view) {
            super(view);
        }

        /**
         * Each of the three size overrides reads its dimension from resources on every call.
         */
        @Override
        protected int getJerseyIconHeight() {
            return itemView.getResources().getDimensionPixelSize(R.dimen.virtual_horse_racing_jersey_icon_height);
        }

        @Override
        protected int getJerseyIconWidth() {
            return itemView.getResources().getDimensionPixelSize(R.dimen.virtual_horse_racing_jersey_icon_width);
        }

        @Override
        protected int getJerseyIconLeftMargin() {
            return itemView.getResources().getDimensionPixelSize(R.dimen.virtual_horse_racing_jersey_icon_margin_left);
        }

        @Override
        public void bind(int selectionsCount, boolean isSelectionsExpandable, String marketId, Selection selection, Participant participant) {
            super.bind(selectionsCount, isSelectionsExpandable, marketId, selection, participant);
            // showOddsLine returns false in this holder, so unless a subclass overrides it, this
            // branch runs after every parent bind. It changes the odds view's bottom margin in
            // place.
            if (!showOddsLine()) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.odds.getLayoutParams();
                layoutParams.bottomMargin = this.odds.getResources().getDimensionPixelSize(R.dimen.virtual_horse_racing_selection_margin_bottom);
            }
        }

        @Override
        public void setupParticipantInfo(String title, Selection selection, Participant participant, int selectionsCount) {
            super.setupParticipantInfo(title, selection, participant, selectionsCount);
            // The parent fills in the participant info first, and then both detail lines are
            // hidden in every case.
            details1.setVisibility(View.GONE);
            details2.setVisibility(View.GONE);
        }

        /**
         * Left empty, so the parent's repositioning of the number icon does not happen for this
         * row.
         */
        @Override
        protected void updateNumberIconPosition(View numberIcon) {

        }

        @Override
        public boolean showOddsLine() {
            return false;
        }

        @Override
        public void displayJerseyIcon(int height, Selection selection, Participant participant) {
            Resources res = itemView.getResources();
            // The id stays 0 when the participant or its horse data is missing. getIdentifier also
            // returns 0 when no drawable has that name. For jersey number 5, the lookup is for the
            // drawable named ic_horse_racing_jersey_5.
            int jerseyResId = 0;
            if (participant != null && participant.getHorseData() != null) {
                jerseyIcon.setImageResource(jerseyResId = res.getIdentifier(
                        "ic_horse_racing_jersey_" + participant.getHorseData().getJerseyNumber(),
                        "drawable", itemView.getContext().getPackageName()));
            }
            // This applies the id again. When the id is 0, it clears any image left from an
            // earlier bind of this recycled view.
            jerseyIcon.setImageResource(jerseyResId);
            // This removes any color filter and restores full opacity (255 on the 0–255 alpha
            // scale), so earlier styling of the view does not carry over.
            jerseyIcon.setColorFilter(null);
            jerseyIcon.setImageAlpha(255);
        }
    }
}
